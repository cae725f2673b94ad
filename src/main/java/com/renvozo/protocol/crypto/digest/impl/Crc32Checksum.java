package com.renvozo.protocol.crypto.digest.impl;

import com.renvozo.protocol.crypto.digest.Checksum;
import java.util.zip.Adler32;
import java.util.zip.CRC32;

/**
 * 8 bytes: the CRC-32 of the data, then its Adler-32, both big-endian.
 */
public final class Crc32Checksum implements Checksum {
    private final CRC32 crc = new CRC32();
    private final Adler32 adler = new Adler32();

    public void reset() {
        crc.reset();
        adler.reset();
    }

    public void update(byte[] data, int offset, int length) {
        crc.update(data, offset, length);
        adler.update(data, offset, length);
    }

    public int getSize() {
        return 8;
    }

    public int doFinal(byte[] out) {
        long c = crc.getValue();
        long a = adler.getValue();
        for (int i = 0; i < 4; i++) {
            out[i] = (byte) (c >> (24 - 8 * i));
            out[4 + i] = (byte) (a >> (24 - 8 * i));
        }
        reset();
        return 8;
    }
}
