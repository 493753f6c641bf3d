/*
 * Carries the fields of one message to send through the receiver server. It is built once through
 * the constructor and then only read. It is Serializable so it can travel, for example, in Intent
 * extras.
 */
package com.client.push.library.common;

import java.io.Serializable;

/**
 * A message to send through the receiver server (rcv_register_message.ctl).
 */
public class PushMessage implements Serializable {

    /**
     * Fixed so that serialized forms stay readable while the field list is unchanged.
     */
    private static final long serialVersionUID = 1L;

    /**
     * All final, so an instance never changes after construction.
     */
    private final String receiverServerUrl, psid, pnsId, cuid, appId, message, soundFile, badgeNo, priority,
            reserveDate, type, ext, senderCode, publicPush, serviceCode;

    /**
     * Fifteen positional Strings; the order here must match each caller's, because the compiler
     * cannot catch two swapped arguments.
     */
    public PushMessage(String receiverServerUrl, String psid, String pnsId, String cuid, String appId, String message,
                       String soundFile, String badgeNo, String priority, String reserveDate, String type, String ext,
                       String senderCode, String publicPush, String serviceCode) {
        this.receiverServerUrl = receiverServerUrl;
        this.psid = psid;
        this.pnsId = pnsId;
        this.cuid = cuid;
        this.appId = appId;
        this.message = message;
        this.soundFile = soundFile;
        this.badgeNo = badgeNo;
        this.priority = priority;
        this.reserveDate = reserveDate;
        this.type = type;
        this.ext = ext;
        this.senderCode = senderCode;
        this.publicPush = publicPush;
        this.serviceCode = serviceCode;
    }

    public String getReceiverServerUrl() { return receiverServerUrl; }
    public String getPsid() { return psid; }
    public String getPnsId() { return pnsId; }
    public String getCuid() { return cuid; }
    public String getAppId() { return appId; }
    public String getMessage() { return message; }
    public String getSoundFile() { return soundFile; }
    public String getBadgeNo() { return badgeNo; }
    public String getPriority() { return priority; }
    public String getReserveDate() { return reserveDate; }
    public String getType() { return type; }
    public String getExt() { return ext; }
    public String getSenderCode() { return senderCode; }
    public String getPublicPush() { return publicPush; }
    public String getServiceCode() { return serviceCode; }
}
