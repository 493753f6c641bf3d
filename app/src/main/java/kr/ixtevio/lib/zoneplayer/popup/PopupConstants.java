/*
 * Groups five public int constants; timeoutMs is written as 30 * 1000, which is 30000.
 */
package kr.ixtevio.lib.zoneplayer.popup;

public class PopupConstants {
    public static final int maxValue = 100;
    public static final int retryCount = 3;
    public static final int timeoutMs = 30 * 1000;
    public static final int hideDelayMs = 4000;
    public static final int animDurationMs = 500;
}
