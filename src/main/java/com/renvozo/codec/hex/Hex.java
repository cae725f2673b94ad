/*
 * Wraps a shared HexEncoder in static helpers that collect the codec's output in a
 * ByteArrayOutputStream and return those bytes. Any IOException from the codec is rethrown as a
 * RuntimeException carrying its text. decode takes a string, while encode passes the whole array
 * length to encodeRange.
 */
package com.renvozo.codec.hex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class Hex {

    private static final HexEncoder codec = new DefaultHexEncoder();

    public static byte[] decode(String data) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            codec.decode(data, stream);
        } catch (IOException error) {
            throw new RuntimeException("exception decoding Hex string: " + error);
        }
        return stream.toByteArray();
    }

    public static byte[] encode(byte[] data) {
        return encodeRange(data, data.length);
    }

    private static byte[] encodeRange(byte[] data, int length) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            codec.encode(data, length, stream);
        } catch (IOException error) {
            throw new RuntimeException("exception encoding Hex string: " + error);
        }
        return stream.toByteArray();
    }
}
