package com.renvozo.protocol.crypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.CRC32;

/**
 * Hashes of the protocol, all SHA-256 over the UTF-8 bytes of the input.
 */
public final class Crypto {
    private Crypto() {
    }

    static byte[] sha256(String s) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 64 lower-case hex chars */
    public static String hash(String s) {
        StringBuilder sb = new StringBuilder();
        for (byte b : sha256(s)) {
            sb.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
        }
        return sb.toString();
    }

    /** The first 4 bytes of the hash, big-endian */
    public static int hashToInt(String s) {
        byte[] h = sha256(s);
        return (h[0] & 0xFF) << 24 | (h[1] & 0xFF) << 16 | (h[2] & 0xFF) << 8 | (h[3] & 0xFF);
    }

    /** A 16-byte key as 32 hex chars, the size that CodeUtil.encryptString keeps */
    public static String hashToString(String s) {
        return hash(s).substring(0, 32);
    }

    /** Derives the next K1 from the old one and the server's dK1; 32 hex chars */
    public static String derive(String s) {
        return hashToString(s);
    }

    /** CRC-32 of the UTF-8 bytes */
    public static long crc32(String s) {
        CRC32 crc = new CRC32();
        crc.update(s.getBytes(StandardCharsets.UTF_8));
        return crc.getValue();
    }
}
