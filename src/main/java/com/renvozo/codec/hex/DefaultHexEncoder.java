package com.renvozo.codec.hex;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Lower-case hex out; either case in. An odd length or a non-hex character is an IOException.
 */
public class DefaultHexEncoder implements HexEncoder
{
    public int encode(byte[] data, int length, OutputStream out) throws IOException
    {
        for (int i = 0; i < length; i++) {
            out.write(Character.forDigit((data[i] >> 4) & 15, 16));
            out.write(Character.forDigit(data[i] & 15, 16));
        }
        return length * 2;
    }

    public int decode(String data, OutputStream out) throws IOException
    {
        if (data.length() % 2 != 0) {
            throw new IOException("odd length");
        }
        for (int i = 0; i < data.length(); i += 2) {
            int high = Character.digit(data.charAt(i), 16);
            int low = Character.digit(data.charAt(i + 1), 16);
            if (high < 0 || low < 0) {
                throw new IOException("not hex at " + i);
            }
            out.write(high << 4 | low);
        }
        return data.length() / 2;
    }
}
