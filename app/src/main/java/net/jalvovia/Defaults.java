package net.jalvovia;

/**
 * Implementing classes, including WebFetcher, inherit DEFAULT_VALUE as an unqualified constant.
 */
public interface Defaults {
    /** 기본값 상수 */
    String DEFAULT_VALUE = "1";
}
