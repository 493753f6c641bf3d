package net.jalvovia;

/**
 * 결과 문자열을 전달받기 위한 콜백 인터페이스
 */
public interface ResultCallback {
    /**
     * Receives the outcome as one string; no separate error callback exists.
     */
    void onResult(String result);
}
