package com.renvozo.protocol.crypto.digest;

/**
 * A checksum of getSize() bytes, written by doFinal, which then starts over.
 */
public interface Checksum {
    void reset();

    void update(byte[] data, int offset, int length);

    int getSize();

    int doFinal(byte[] out);
}
