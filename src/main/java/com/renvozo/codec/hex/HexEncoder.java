/*
 * Declares the two operations Hex relies on: encoding a byte range and decoding a string, each
 * writing to a stream.
 */
package com.renvozo.codec.hex;

import java.io.IOException;
import java.io.OutputStream;

public interface HexEncoder
{
    public int encode(byte[] data, int length, OutputStream out) throws IOException;

    public int decode(String data, OutputStream out) throws IOException;
}
