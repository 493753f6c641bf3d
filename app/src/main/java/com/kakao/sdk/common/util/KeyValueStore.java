/*
 * Declares a store of string and long values keyed by strings. The put, remove, apply and commit
 * methods each return a KeyValueStore so calls can be chained, and both getters take a default
 * argument.
 */
package com.kakao.sdk.common.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Key-value storage interface
 */
public interface KeyValueStore {
  @NotNull
  KeyValueStore putString(@NotNull String key, @NotNull String value);

  @Nullable
  String getString(@NotNull String key, @Nullable String defValue);

  @NotNull
  KeyValueStore putLong(@NotNull String key, long value);

  long getLong(@NotNull String key, long defValue);

  @NotNull
  KeyValueStore remove(@NotNull String key);

  @NotNull
  KeyValueStore apply();

  @NotNull
  KeyValueStore commit();
}
