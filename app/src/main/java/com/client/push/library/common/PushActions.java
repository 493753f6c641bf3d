/*
 * Defines action-name strings as compile-time constants: four top-level suffixes, then three
 * nested interfaces holding an unprefixed service set and parallel sets whose values add GCM_ or
 * UPNS_. Every action value starts with a dot and carries nothing before it, so whatever uses it
 * must supply that part. Checked value by value, no two action constants here share a value.
 */
package com.client.push.library.common;

public class PushActions {

    public static final String GCM_ACTION_SUFFIX = ".ACTION_GCM";
    public static final String UPNS_ACTION_SUFFIX = ".ACTION_UPNS";
    public static final String COMPLETED_ACTION_SUFFIX = ".ACTION_COMPLETED";
    public static final String DOZE_DUMMY_SUFFIX = ".DOZE_DUMMY_STRING";

    /**
     * DEFAULT_STATE is an int, not a string, so it compares with == against ints rather than with
     * equals against the string constants.
     */
    public static final int DEFAULT_STATE = 0;

    /**
     * Unprefixed actions; GcmActions and UpnsActions repeat most of them with a prefix, and
     * NETWORK_CHECK_ACTION appears only here.
     */
    public interface ServiceActions {

        String REG_PUSHSERVICE_ACTION = ".REG_PUSHSERVICE";

        String REG_USER_ACTION = ".REG_USER";

        String UNREG_USER_ACTION = ".UNREG_USER";

        String UNREG_PUSHSERVICE_ACTION = ".UNREG_PUSHSERVICE";

        String SEND_MESSAGE_ACTION = ".SEND_MESSAGE";

        String READ_CONFIRM_ACTION = ".READ_CONFIRM";

        String RECEIVE_CONFIRM_ACTION = ".RECEIVE_CONFIRM";

        String REG_SERVICE_AND_USER_ACTION = ".REG_SERVICE_AND_USER";

        String REG_SERVICE_AND_USER_FOR_CHANGE_ACTION = ".REG_SERVICE_AND_USER_FOR_CHANGE";

        String IS_REGISTERED_SERVICE_ACTION = ".IS_REGISTERED_SERVICE";

        String UPDATE_PUSHSERVICE_DATE_ACTION = ".UPDATE_PUSHSERVICE_DATE";

        String INITBADGENO_ACTION = ".INITBADGENO";

        String REG_GROUP_ACTION = ".REG_GROUP";

        String UNREG_GROUP_ACTION = ".UNREG_GROUP";

        String NETWORK_CHECK_ACTION = ".NETWORK_CHECK";

    }

    /**
     * Mirrors ServiceActions with a GCM_ prefix, without NETWORK_CHECK and with
     * GCM_APPALIVE_ACTION added.
     */
    public interface GcmActions {

        String GCM_REG_SERVICE_AND_USER_ACTION = ".GCM_REG_SERVICE_AND_USER";

        String GCM_REG_SERVICE_AND_USER_FOR_CHANGE_ACTION = ".GCM_REG_SERVICE_AND_USER_FOR_CHANGE";

        String GCM_REG_PUSHSERVICE_ACTION = ".GCM_REG_PUSHSERVICE";

        String GCM_REG_USER_ACTION = ".GCM_REG_USER";

        String GCM_UNREG_USER_ACTION = ".GCM_UNREG_USER";

        String GCM_IS_REGISTERED_SERVICE_ACTION = ".GCM_IS_REGISTERED_SERVICE";

        String GCM_UNREG_PUSHSERVICE_ACTION = ".GCM_UNREG_PUSHSERVICE";

        String GCM_SEND_MESSAGE_ACTION = ".GCM_SEND_MESSAGE";

        String GCM_READ_CONFIRM_ACTION = ".GCM_READ_CONFIRM";

        String GCM_RECEIVE_CONFIRM_ACTION = ".GCM_RECEIVE_CONFIRM";

        String GCM_UPDATE_PUSHSERVICE_DATE_ACTION = ".GCM_UPDATE_PUSHSERVICE_DATE";

        String GCM_INITBADGENO_ACTION = ".GCM_INITBADGENO";

        String GCM_APPALIVE_ACTION = ".GCM_APPALIVE";

        String GCM_REG_GROUP_ACTION = ".GCM_REG_GROUP";

        String GCM_UNREG_GROUP_ACTION = ".GCM_UNREG_GROUP";
    }

    /**
     * Holds the whole GCM set with a UPNS_ prefix plus three entries of its own:
     * UNREG_PUSHSERVICE_FOR_CHANGE, SUBSCRIBE and ALARM_ON, the last with no UPNS_ in its value.
     */
    public interface UpnsActions {

        String UPNS_REG_SERVICE_AND_USER_ACTION = ".UPNS_REG_SERVICE_AND_USER";

        String UPNS_REG_SERVICE_AND_USER_FOR_CHANGE_ACTION = ".UPNS_REG_SERVICE_AND_USER_FOR_CHANGE";

        String UPNS_REG_PUSHSERVICE_ACTION = ".UPNS_REG_PUSHSERVICE";

        String UPNS_REG_USER_ACTION = ".UPNS_REG_USER";

        String UPNS_UNREG_USER_ACTION = ".UPNS_UNREG_USER";

        String UPNS_UNREG_PUSHSERVICE_FOR_CHANGE_ACTION = ".UPNS_UNREG_PUSHSERVICE_FOR_CHANGE";

        String UPNS_UNREG_PUSHSERVICE_ACTION = ".UPNS_UNREG_PUSHSERVICE";

        String UPNS_IS_REGISTERED_SERVICE_ACTION = ".UPNS_IS_REGISTERED_SERVICE";

        String UPNS_SEND_MESSAGE_ACTION = ".UPNS_SEND_MESSAGE";

        String UPNS_READ_CONFIRM_ACTION = ".UPNS_READ_CONFIRM";

        String UPNS_RECEIVE_CONFIRM_ACTION = ".UPNS_RECEIVE_CONFIRM";

        String UPNS_SUBSCRIBE_ACTION = ".UPNS_SUBSCRIBE";

        String UPNS_UPDATE_PUSHSERVICE_DATE_ACTION = ".UPNS_UPDATE_PUSHSERVICE_DATE";

        String UPNS_INITBADGENO_ACTION = ".UPNS_INITBADGENO";

        String UPNS_APPALIVE_ACTION = ".UPNS_APPALIVE";

        String ALARM_ON_ACTION = ".ALARM_ON";

        String UPNS_REG_GROUP_ACTION = ".UPNS_REG_GROUP";

        String UPNS_UNREG_GROUP_ACTION = ".UPNS_UNREG_GROUP";

    }

    /**
     * Unlike the action strings, this value has no leading dot.
     */
    public static final String BUNDLE_KEY = "BUNDLE";
}
