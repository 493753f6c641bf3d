package com.kakao.sdk.common.util;

import org.jetbrains.annotations.NotNull;

/**
 * Log level definition
 */
public enum LogLevel {
  V(0, "[\uD83D\uDCAC]"),
  D(1, "[ℹ️]"),
  I(2, "[\uD83D\uDD2C]"),
  W(3, "[⚠️]"),
  E(4, "[‼️]");

  /**
   * Codes rise with severity from V at 0 to E at 4, so levels can be compared by code.
   */
  private final int code;
  @NotNull
  private final String emoji;

  LogLevel(int code, String emoji) {
    this.code = code;
    this.emoji = emoji;
  }

  /**
   * Return log level code
   * @return int
   */
  public final int getCode() {
    return code;
  }

  /**
   * Return log level emoji
   * @return String
   */
  @NotNull
  public final String getEmoji() {
    return emoji;
  }
}
