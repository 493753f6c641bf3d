package client.push.library.service;

/**
 * FCM entry point; all handling is inherited from {@link PushMessagingService}.
 */
public class FCMIntentService extends PushMessagingService {}
