/*
 * Holds shared literals as static fields: numeric codes kept as strings, action fragments, key
 * names, .ctl names, timeouts and intervals. Most fields are final compile-time constants that
 * other classes inline when compiled. A handful of timing and default fields are plain static, can
 * be reassigned while the process runs, and are read at run time. Several names share one value,
 * such as HTTP_OK_CODE and OK_CODE_STRING; each field is separate, so changing one leaves its twin
 * unchanged.
 */
package com.client.push.library.common;

/**
 * Keeps lint from asking for narrower visibility on these public members.
 */
@SuppressWarnings("WeakerAccess")
public class PushConstants {

    /**
     * Int codes 0 to 2; the TYPE_, OPTION_ and STATE_ string fields below hold the same digits as
     * text, so the two kinds compare only after a conversion such as Integer.parseInt.
     */
    public static class StatusCodes {

        public static final int ZERO_STATE = 0;
        public static final int ONE_STATE = 1;
        public static final int TWO_STATE = 2;
    }

    /**
     * Digits kept as strings must be compared with equals; OPTION_ZERO and TYPE_ZERO, for example,
     * are equal strings under different names.
     */
    public static final String TYPE_ZERO = "0";
    public static final String TYPE_ONE = "1";
    public static final String TYPE_TWO = "2";
    public static final String TYPE_THREE = "3";
    public static final String TYPE_FOUR_STRING = "4";
    public static final String TYPE_FIVE_STRING = "5";

    public static final String OPTION_ZERO = "0";
    public static final String OPTION_ONE = "1";
    public static final String OPTION_TWO = "2";

    /**
     * HTTP_OK_CODE and OK_CODE_STRING are both 200, and SERVER_ERROR_CODE matches
     * HTTP_INTERNAL_ERROR further down, so changing one of a pair does not move the other.
     */
    public static final String HTTP_OK_CODE = "200";
    public static final String OK_CODE_STRING = "200";
    public static final String REDIRECT_CODE = "300";
    public static final String BAD_REQUEST_CODE = "400";
    public static final String SERVER_ERROR_CODE = "500";
    public static final String GATEWAY_TIMEOUT_CODE = "600";
    public static final String RESULT_CODE_40100 = "40100";

    /**
     * Not final, so unlike its neighbours it is read at run time, and any assignment to it changes
     * what later readers get.
     */
    public static String DEFAULT_EMPTY_STRING = "";
    public static final String DEFAULT_ZERO_STRING = "0";
    public static final String ZERO_STRING_VALUE = "0";
    /**
     * ONE_VALUE is an int, unlike the zero strings above it.
     */
    public static final int ONE_VALUE = 1;

    public static final String LIB_VERSION = "5.1.2.10";
    public static final String BUILD_DATE = "2024.05.14";
    public static final String VERSION_4_0 = "4.0";
    public static final String CHARSET_UTF8 = "UTF-8";
    public static final String AGENT_TAG = "agent";

    /*********************************** Server Path ***************************/
    public static final String PURCHASE_PATH = "mobile/purchase";
    public static final String LAST_SESSION_PATH = "mobile/last-session";
    /*********************************** Push Action ***************************/

    public static final String START_PUSHSERVICE_ACTION = ".START_PUSHSERVICE";
    /**
     * Like START_PUSHSERVICE_ACTION above, these begin with a dot as the PushActions values do,
     * while the ACTION_ values further down are whole strings without one.
     */
    public static final String RESTART_PUSHSERVICE_ACTION = ".RESTART_PUSHSERVICE";
    public static final String STOP_PUSHSERVICE_ACTION = ".STOP_PUSHSERVICE";
    public static final String FOREGROUND_STOP_ACTION = ".ACTION_FOREGROUND_STOP";
    public static final String KEEPALIVE_PUSHSERVICE_ACTION = ".KEEPALIVE_PUSHSERVICE";

    public static final String SEND_MSG_ACTION_NAME = "SENDMSG";

    public static final String UPNS_START_ACTION_NAME = "ACTION_UPNS_START";
    public static final String UPNS_RECONNECT_ACTION = "ACTION_UPNS_RECONNECT";
    public static final String UPNS_KEEPALIVE_ACTION = "ACTION_UPNS_KEEPALIVE";
    public static final String UPNS_STOP_ACTION_NAME = "ACTION_UPNS_STOP";
    public static final String SUBSCRIBE_ACTION = "ACTION_SUBSCRIBE";
    public static final String RECEIVE_ACK_ACTION = "ACTION_RECEIVE_ACK";
    public static final String REALLOCATE_SERVERINFO_ACTION = "ACTION_REALLOCATE_SERVERINFO";

    public static final String RESTART_INTERVAL_KEY = "RESTART_INTERVAL";
    public static final String KEEPALIVE_INTERVAL_KEY = "KEEPALIVE_INTERVAL";

    /**
     * PUSH_CONFIG_SUFFIX's value is a prefix of the _40 and _NORMAL values, so a startsWith test
     * on it also matches those two.
     */
    public static final String PUSH_CONFIG_SUFFIX = ".PUSH_CONFIG";
    public static final String PUSH_CONFIG_40_SUFFIX = ".PUSH_CONFIG_40";
    public static final String PUSH_CONFIG_NORMAL_SUFFIX = ".PUSH_CONFIG_NORMAL";
    public static final String USER_PUSH_CONFIG_SUFFIX = ".USER_PUSH_CONFIG";

    public static final String MPUSH_PERMISSION_SUFFIX = ".permission.MPUSH_PERMISSION";

    public static final String REGIST_PUSH_INFO_NAME = "regist_push_info";
    public static final String SEND_MSG_INFO_NAME = "send_msg_info";
    public static final String READ_MSG_INFO_NAME = "read_msg_info";
    public static final String RECEIVE_MSG_INFO_NAME = "receive_msg_info";
    public static final String PUSH_CONFIG_INFO_NAME = "push_config_info";
    public static final String GROUP_INFO_NAME = "group_info";
    public static final String UPNS_CHECKON_INFO_NAME = "upns_checkon_info";
    public static final String BADGE_INFO_NAME = "badge_info";
    public static final String APP_ALIVE_INFO_NAME = "app_alive_info";

    /**
     * 10 * 1000 = 10,000 ms and 60 * 1000 = 60,000 ms, both computed as int, the first then
     * widened to long; neither is final, so code elsewhere may change them at run time.
     */
    public static long DEFAULT_TIMEOUT_MS = 10 * 1000;
    public static int DEFAULT_INTERVAL_MS = 60 * 1000;

    /**
     * MQTT keep-alive in seconds until the server's configuration sets one.
     */
    public static final long DEFAULT_KEEPALIVE_INTERVAL = 180L;

    /**
     * Attempts of a service-and-user registration that fails on the network: "auto" retries until
     * it succeeds, a number gives that many attempts.
     */
    public static final String RETRY_REGIST_COUNT = "auto";

    /**
     * ACK_TIMEOUT_MS and READ_TIMEOUT_MS are 10,000 ms longs, the intervals after them are 60,000
     * ms ints and DEFAULT_DELAY_MS is 3,000 ms; none of these is final.
     */
    public static long ACK_TIMEOUT_MS = 10 * 1000;

    public static long READ_TIMEOUT_MS = 10 * 1000;

    public static int CHECK_INTERVAL_MS = 60 * 1000;

    public static int ALIVE_INTERVAL_MS = 60 * 1000;

    public static int BADGE_INTERVAL_MS = 60 * 1000;

    public static int DEFAULT_DELAY_MS = 3000;

    /**
     * Same 60,000 ms as the interval fields above, but final and a long.
     */
    public static final long ONE_MINUTE_MS = 60 * 1000; // One minute

    /**
     * All operands are int literals, so 24*60*60*1000*2 = 172,800,000 is computed as int and then
     * widened; one day is 86,400,000 ms, so a factor of 25 or more would pass Integer.MAX_VALUE
     * (2,147,483,647) and wrap before widening unless an operand such as 1000L is a long.
     */
    public static final long TWO_DAYS_MS = 24 * 60 * 60 * 1000 * 2;// 2 Days

    public static final long ONE_DAY_MS = 24 * 60 * 60 * 1000;// 1 Day

    /**
     * KIND_ONE is int 1, the same number as ONE_VALUE and StatusCodes.ONE_STATE.
     */
    public static final int KIND_ONE = 1;

    /**
     * The same count of 10 is kept as an int and as a short, so either type is available without a
     * cast.
     */
    public static final int RETRY_COUNT = 10;

    public static final short SHORT_RETRY_COUNT = 10;

    /**
     * 180 seconds, the same span as THREE_MINUTES_MS (3 * 60 * 1000 = 180,000 ms) and
     * DEFAULT_KEEPALIVE_INTERVAL; a short holds it since its range reaches 32,767.
     */
    public static final short TIMEOUT_SECONDS = 180;

    public static final int THREE_MINUTES_MS = 3 * 60 * 1000; // 3분

    public static final int HOURS_IN_DAY = 24;

    /**
     * Not final and held as a string, so it is compared with equals and may be reassigned at run
     * time.
     */
    public static String DEFAULT_VERSION = "2";

    public static final String ACTION_KEY = "ACTION";

    /**
     * Another name ending in .ctl, kept apart from the group at REALLOCATE_UPNS_CTL and sharing no
     * value with it.
     */
    public static final String ASKING_AUTHORIZATION_CTL = "asking_authorization.ctl";

    public static final String REALLOCATE_PUSHSERVICE_ACTION = ".REALLOCATE_PUSHSERVICE";


    // Server URL KEY Start

    public static final String CUSTOM_RECEIVER_SERVER_URL_KEY = "CUSTOM_RECEIVER_SERVER_URL";
    /**
     * Each CUSTOM_ key has a plain counterpart further down, for example
     * CUSTOM_RECEIVER_SERVER_URL beside RECEIVER_SERVER_URL; the values differ, so the two are
     * separate entries wherever they are looked up.
     */
    public static final String CUSTOM_UPNS_SERVER_URL_KEY = "CUSTOM_UPNS_SERVER_URL";
    public static final String CUSTOM_LOG_SERVER_URL_KEY = "CUSTOM_LOG_SERVER_URL";
    public static final String CUSTOM_UMPC_SERVER_URL_KEY = "CUSTOM_UMPC_SERVER_URL";

    // Server URL KEY End

    public static final String SERVICE_CODE_KEY = "SERVICECODE";
    /**
     * VERSION_NAME_KEY here and VERSION_KEY further down are the same string, VERSION.
     */
    public static final String AUTH_KEY = "AUTHKEY";
    public static final String MESSAGE_ID_KEY = "MESSAGEID";
    public static final String GROUP_SEQ_KEY = "GROUPSEQ";
    public static final String MESSAGE_TYPE = "MESSAGE";
    public static final String ALARM_TYPE = "ALARM";
    public static final String JSON_FORMAT = "JSON";
    public static final String JSON_DATA_KEY = "JSON_DATA";
    public static final String CALLBACK_KEY = "CALLBACK";
    public static final String VERSION_NAME_KEY = "VERSION";
    public static final String SENDER_CODE_KEY = "SENDERCODE";
    public static final String PRIORITY_KEY = "PRIORITY";
    public static final String BADGE_NO_KEY = "BADGENO";
    public static final String SOUND_FILE_KEY = "SOUNDFILE";
    public static final String SERVICE_PATH_KEY = "SERVICE_PATH";
    public static final String SERVICE_NAME_KEY = "SERVICE_NAME";
    public static final String PACKAGE_NAME_KEY = "PACKAGE_NAME";
    public static final String CNAME_KEY = "CNAME";
    public static final String PACKAGE_NAME_REPLACE_KEY = "PACKAGE_NAME_REPLACE";
    public static final String IS_PUBLIC_PUSH_KEY = "ISPUBLICPUSH";
    public static final String MESSAGE_UNIQUE_KEY = "MESSAGEUNIQUEKEY";
    public static final String RESERVE_DATE_KEY = "RESERVEDATE";
    public static final String SEND_DATE_KEY = "SENDDATE";
    public static final String CUID_LIST_KEY = "CUID_LIST";
    /**
     * CUID_LIST_KEY and CUID_KEY differ only by _LIST, so a prefix test on CUID matches both.
     */
    public static final String CUID_KEY = "CUID";
    /**
     * EXT_TAG is lower-case while EXT_KEY further down is upper-case; equals is case-sensitive, so
     * the two do not match.
     */
    public static final String EXT_TAG = "ext";
    public static final String INAPP_TAG = "inapp";
    public static final String STB_ID_KEY = "STB_ID";
    public static final String IS_REGISTER_KEY = "ISREGISTER";
    public static final String PORT_KEY = "PORT";
    public static final String HEADER_KEY = "HEADER";
    public static final String BODY_KEY = "BODY";
    public static final String RESULT_CODE_KEY = "RESULT_CODE";
    public static final String RESULT_MSG_KEY = "RESULT_MSG";
    public static final String RESULT_BODY_KEY = "RESULT_BODY";

    public static final String PUBLIC_TYPE = "PUBLIC";
    public static final String APP_VERSION_KEY = "APP_VER";
    public static final String OS_VERSION_KEY = "OS_VER";
    public static final String SEQNO_TAG = "seqno";
    public static final String ENC_TAG = "enc";
    public static final String PUBLIC_KEY_TAG = "PBK";
    public static final String PRIVATE_KEY_TAG = "PVK";
    public static final String PNS_ID_KEY = "PNSID";
    public static final String DEVICE_ID_KEY = "DEVICE_ID";
    public static final String DEVICE_MODEL_KEY = "DEVICE_MD";
    public static final String TYPE_KEY = "TYPE";
    public static final String RESULT_KEY = "RESULT";
    public static final String UMPC_CAMPAIGN_IDS_KEY = "UMPC_CAMPAIN_IDS";
    public static final String SEQNO_KEY = "SEQNO";
    /**
     * INVALID_ID is the text -1; comparing it with an int needs Integer.parseInt, which returns -1
     * for it.
     */
    public static final String INVALID_ID = "-1";


    public static final String TITLE_KEY = "TITLE";
    public static final String EXT_KEY = "EXT";
    public static final String DEVICE_TYPE_KEY = "DEVICE_TYPE";
    public static final String DUMMY_KEY = "KEY_DUMY";
    public static final String USE_DUMMY_KEY = "USE_DUMY";
    public static final String MESSAGE_ENCRYPT_KEY = "message_encrypt";
    public static final String MESSAGE_KEY = "MSGKEY";
    public static final String PUSH_TYPE_KEY = "PUSH_TYPE";
    public static final String EDIT_PUSH_TYPE_KEY = "EDIT_PUSH_TYPE";
    public static final String CONFIG_TYPE_KEY = "CONFIG_TYPE";
    public static final String USE_CHANNEL_KEY = "KEY_USE_CHANNEL";
    public static final String STATUS_KIND_KEY = "STATUS_KIND";
    public static final String DB_IN_KEY = "DB_IN";
    public static final String SERVICE_STOP_KEY = "SERVICE_STOP";
    public static final String UPNS_STOP_KEY = "UPNS_STOP";
    public static final String ENCRYPT_VERSION_KEY = "ENCRYPT_VERSION";
    public static final String SEND_ACK_SSL_KEY = "SEND_ACK_SSL";
    public static final String LOCAL_BROADCAST_KEY = "LOCAL_BROADCAST";

    /**
     * SUCCESS_RESULT and SUCCESS_CODE further down are the same string, SUCCESS.
     */
    public static final String SUCCESS_RESULT = "SUCCESS";

    public static final String FAIL_RESULT = "FAIL";

    public static final String PROCESSING_STATUS = "PROCESSING";

    public static final String START_STATUS = "START";
    public static final String ACTIVE_STATUS = "ACTIVE";
    public static final String BACKGROUND_STATUS = "BACKGROUND";

    /**
     * STATE_ZERO to STATE_TWO repeat the int values of StatusCodes, and the _STRING fields repeat
     * them as text; TYPE_THREE_STRING equals TYPE_THREE.
     */
    public static final int STATE_ZERO = 0;
    public static final int STATE_ONE = 1;
    public static final int STATE_TWO = 2;
    public static final String STATE_ONE_STRING = "1";
    public static final String STATE_TWO_STRING = "2";
    public static final String TYPE_THREE_STRING = "3";

    public static final String SUCCESS_CODE = "SUCCESS";

    public static final String MPS_SERVICE_TAG = "mps";
    public static final String UPNS_SERVICE_SCHEME = "upnspushservice://";
    public static final String UPNC_TAG = "UPNC";
    public static final String FCM_TAG = "FCM";
    public static final String FCM_TYPE = "FCM";
    public static final String UPNS_TYPE = "UPNS";
    public static final String GCM_TYPE = "GCM";
    public static final String LOCAL_TYPE = "LOCAL";
    public static final String ALL_TYPE = "ALL";

    public static final String REFRESH_TOKEN_REGIST_KEY = "KEY_REFRESH_TOKEN_REGIST";


    /**
     * PSID is a suffix of GCM_PSID and UPNS_PSID and a prefix of PSID_DELETED, so an endsWith or
     * startsWith test on it matches more than one key.
     */
    public static final String PSID_KEY = "PSID";
    public static final String GCM_PSID_KEY = "GCM_PSID";
    public static final String UPNS_PSID_KEY = "UPNS_PSID";
    public static final String BROADCAST_FCM_KEY = "KEY_BROADCAST_FCM";
    public static final String INSTALL_VERSION_KEY = "INSTALL_VERSION";
    public static final String UPDATE_VERSION_KEY = "UPDATE_VERSION";
    public static final String ORIGINAL_PAYLOAD_STRING_KEY = "ORIGINAL_PAYLOAD_STRING";
    public static final String ORIGINAL_PAYLOAD_BYTES_KEY = "ORIGINAL_PAYLOAD_BYTES";
    public static final String VERSION_KEY = "VERSION";
    public static final String API_TYPE_KEY = "API_TYPE";
    public static final String API_TYPE_ONE = "1";
    public static final String CBSID_KEY = "CBSID";
    public static final String GCM_APPALIVE_UPDATE_KEY = "GCM_APPALIVE_UPDATE";
    public static final String UPNS_APPALIVE_UPDATE_KEY = "UPNS_APPALIVE_UPDATE";
    public static final String UPNSIP_KEY = "UPNSIP";
    public static final String CBS_LAST_CONNECTION_INTERVAL_KEY = "CBS_LASTCONNECTION_INTERVAL";
    public static final String PRE_UPNSIP_KEY = "PRE_UPNSIP";
    public static final String PRE_PORT_KEY = "PRE_PORT";
    /**
     * APP_ID_KEY, APPID_KEY and APP_ID_PARAM_KEY are three different strings (app-id, APPID and
     * APP_ID); swapping one for another changes what is matched.
     */
    public static final String APP_ID_KEY = "app-id";
    public static final String PROJECT_ID_KEY = "project-id";
    public static final String APPID_KEY = "APPID";
    public static final String APP_ID_PARAM_KEY = "APP_ID";
    public static final String PSID_DELETED_KEY = "PSID_DELETED";

    public static final String HTTP_INTERNAL_ERROR = "500";

    public static final String IS_SECURITY_KEY = "KEY_IS_SECURITY";

    public static final String GCM_SERVICE_SCHEME = "gcmpushservice://";

    /**
     * Arrival actions start with a dot, in line with the PushActions values.
     */
    public static final String GCM_MESSAGE_ARRIVED_ACTION = ".GCM_MESSAGE_ARRIVED";

    public static final String UPNS_MESSAGE_ARRIVED_ACTION = ".UPNS_MESSAGE_ARRIVED";
    public static final String LOCAL_MESSAGE_ARRIVED_ACTION = ".LOCAL_MESSAGE_ARRIVED";

    public static final String RECEIVE_CONFIRM_TYPE_KEY = "KEY_RECEIVE_CONFIRM_TYPE";

    public static final String RECEIVER_SERVER_TIMEOUT_KEY = "KEY_RECEIVER_SERVER_TIMEOUT";

    public static final String MANIFEST_FILE_KEY = "KEY_MANIFEST_FILE";

    public static final String APS_SERVICE_TAG = "aps";
    public static final String ALERT_KEY = "alert";

    public static final String UPNS_MESSAGE_ID_KEY = "UPNSMESSAGEID";

    /**
     * NEW_RCV_REGISTER_SERVICE_AND_USER_CTL is the only name here with a new_ prefix, and none
     * shares a value with another.
     */
    public static final String REALLOCATE_UPNS_CTL = "reAllocateUpns.ctl";
    public static final String RCV_REGISTER_SERVICE_CTL = "rcv_register_service.ctl";
    public static final String RCV_REGISTER_USER_CTL = "rcv_register_user.ctl";
    public static final String RCV_REGISTER_SENT_ACK_CTL = "rcv_register_sent_ack.ctl";
    public static final String PUT_APP_LOG_CTL = "putAppLog.ctl";
    public static final String RCV_DELETE_SERVICE_CTL = "rcv_delete_service.ctl";
    public static final String RCV_DELETE_USER_CTL = "rcv_delete_user.ctl";
    public static final String RCV_GET_SERVICE_CTL = "rcv_get_service.ctl";
    public static final String RCV_REGISTER_USERGROUP_USER_CTL = "rcv_register_usergroup_user.ctl";
    public static final String RCV_INIT_BADGE_NO_CTL = "rcv_init_badgeNo.ctl";
    public static final String RCV_APP_ALIVE_CTL = "rcv_appAlive.ctl";
    public static final String RCV_DELETE_USERGROUP_USER_CTL = "rcv_delete_usergroup_user.ctl";
    public static final String RCV_REGISTER_MESSAGE_CTL = "rcv_register_message.ctl";
    public static final String RCV_REGISTER_SEND_RESULT_CTL = "rcv_register_send_result.ctl";
    public static final String RCV_COMM_CONFIGURATION_CTL = "rcv_comm_configuration.ctl";
    public static final String NEW_RCV_REGISTER_SERVICE_AND_USER_CTL = "new_rcv_register_service_and_user.ctl";

    /**
     * Plain server URL key names, each paired with a CUSTOM_ key near the top.
     */
    public static final String RECEIVER_SERVER_URL_KEY = "RECEIVER_SERVER_URL";
    public static final String UPNS_SERVER_URL_KEY = "UPNS_SERVER_URL";
    public static final String LOG_SERVER_URL_KEY = "LOG_SERVER_URL";
    public static final String UMPC_SERVER_URL_KEY = "UMPC_SERVER_URL";

    /**
     * KEEPALIVE_PERIOD_KEY and the MQTT_ keys below are different strings, so each is a separate
     * entry even where the names sound alike.
     */
    public static final String UPNS_CONFIG_KEY = "UPNS_CONFIG";
    public static final String KEEPALIVE_PERIOD_KEY = "KEEPALIVE_PERIOD";
    public static final String RECONNECT_PERIOD_KEY = "RECONNECT_PERIOD";
    public static final String UPNS_AUTH_KEY = "UPNS_AUTHKEY";
    public static final String GCM_AUTH_KEY = "GCM_AUTHKEY";
    public static final String UMPC_TIMEOUT_KEY = "UMPC_UMPC_TIMEOUT";
    public static final String CONNECT_IP_KEY = "CONNECT_IP";
    public static final String CONNECT_PORT_KEY = "CONNECT_PORT";
    public static final String UPNS_SEQNOS_KEY = "KEY_UPNS_SEQNOS";
    public static final String FCM_SEQNOS_KEY = "KEY_FCM_SEQNOS";
    public static final String FCM_ARRAY_SEQNOS_KEY = "KEY_FCM_ARRAY_SEQNOS";
    public static final String PUSH_KEY_KEY = "KEY_PUSH_KEY";
    public static final String MQTT_KEEPALIVE_INTERVAL_KEY = "KEY_MQTT_KEEPALIVE_INTERVAL";
    public static final String MQTT_KEEPALIVE_WAITSECS_KEY = "KEY_MQTT_KEEPALIVE_WAITSECS";
    public static final String MQTT_TIMEOUT_KEY = "KEY_MQTT_TIMEOUT";
}
