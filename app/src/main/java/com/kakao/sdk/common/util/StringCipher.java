package com.kakao.sdk.common.util;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import org.jetbrains.annotations.NotNull;

/**
 * Interface for [encrypt] and [decrypt]
 */
public interface StringCipher {
    // encrypt
    @NotNull
    String encrypt(@NotNull String plainText);
    // decrypt
    @NotNull
    String decrypt(@NotNull String cipherText) throws BadPaddingException, IllegalBlockSizeException;
}
