/*
 * Gathers string constants in one interface, where every field is implicitly public, static and
 * final. The values mix upper-case strings starting with KEY_, hyphenated lower-case strings
 * ending in -path, and one upper-case string without KEY_. Other classes compile these literals
 * into themselves, so a changed value reaches them only when they are rebuilt.
 */
package com.client.push.library.common;

public interface ConfigKeys {

    String FOREGROUND_SERVICE_RUN_TIME_KEY = "KEY_FOREGROUND_SERVICE_RUN_TIME";
    String IS_LIB_SELF_STOP_KEY = "KEY_IS_LIB_SELF_STOP";
    String IS_PRIVATE_SSL_KEY = "KEY_IS_PRIVATE_SSL";
    String IS_UPNS_SSL_KEY = "KEY_IS_UPNS_SSL";
    String OPENSSL_HOSTNAME_KEY = "KEY_OPENSSL_HOSTNAME";
    String IS_DUMMY_RECONNECT_KEY = "KEY_IS_DUMMY_RECONNECT";
    String SSL_PORT_KEY = "KEY_SSL_PORT";
    String TCP_PORT_KEY = "KEY_TCP_PORT";
    String USE_SCREEN_LOCK_KEY = "KEY_USE_SCREEN_LOCK";
    String IS_MIGRATION_KEY = "KEY_IS_MIGRATION";
    String IS_TOKEN_ACQUIRE_INFO_KEY = "KEY_IS_TOKEN_ACQUIRE_INFO";
    String IS_DOZEMODE_DELAY_CONNECTION_KEY = "KEY_IS_DOZEMODE_DELAY_CONNECTION";
    String IS_ENCRYPTION_KEY = "KEY_IS_ENCRYPTION";
    String MESSAGE_RECEIVER_PATH = "message-receiver-path";
    String FCM_ACTION_RECEIVER_PATH = "fcm-action-receiver-path";
    String UPNS_ACTION_RECEIVER_PATH = "upns-action-receiver-path";
    String SERVICE_HANDLER_PATH = "service-handler-path";
    String LOCALBROADCAST_PATH = "localbroadcast-path";
    String IS_FOR_KIDS_KEY = "KEY_IS_FOR_KIDS";
    String PERMISSION_PASS_KEY = "PERMISSION_PASS";
}
