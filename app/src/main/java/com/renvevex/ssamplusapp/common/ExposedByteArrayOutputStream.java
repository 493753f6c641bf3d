/*
 * Returns the live internal buffer, uncopied and possibly longer than size().
 */
package com.renvevex.ssamplusapp.common;

import java.io.ByteArrayOutputStream;

public class ExposedByteArrayOutputStream extends ByteArrayOutputStream {

    public synchronized byte[] toByteArray() {
        return this.buf;
    }
}
