/*
 * Fixed retry, timeout and batch-size values, shared as compile-time interface constants.
 */
package client.push.library.network;

/**
 * 一些基本的网络参数
 */
public interface NetworkConstants {
    int MAX_RETRIES = 5;
    int TIMEOUT_MS = 50;
    int BATCH_SIZE = 10;
}
