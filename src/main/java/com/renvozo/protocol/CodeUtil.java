/*
 * Static helpers for hex text, random keys, PIN checks, a CRC-based numeric id and hex-in, hex-out
 * encryption. The cipher helpers pass text through Hex.decode, run BlockCipher with the key and
 * return Hex.encode of the result, while toHex builds the text of a random key.
 */
package com.renvozo.protocol;

import com.renvozo.protocol.crypto.digest.Checksum;
import com.renvozo.protocol.crypto.digest.impl.Crc32Checksum;

public final class CodeUtil
{
    /**
     * Parses with Integer.parseInt, so null, empty, non-numeric or beyond-int text all give 0.
     */
    public static long parseLongOrZero(String s)
    {
        long value = 0L;
        if (s != null) {
            try {
                if (s.length() != 0)
                    value = Integer.parseInt(s);
            } catch (Throwable localThrowable) {
            }
        }
        return value;
    }

    public static String generateRandomKey(com.renvozo.protocol.crypto.Seed prng)
    {
        if (prng == null)
            prng = new com.renvozo.protocol.crypto.Seed();
        byte[] keyBytes = new byte[16];
        for (int i = 0; i < 16; i++) {
            // Each byte comes from prng.nextInt(256) shifted down by 128; toHex turns the 16 bytes
            // into 32 hex characters.
            keyBytes[i] = (byte)(prng.nextInt(256) - 128);
        }
        return toHex(keyBytes);
    }

    public static String decryptString(String data, String key) {
        String result;
        // Input must be a non-empty multiple of 32 characters; anything else gives "" without
        // calling the cipher.
        if ((data == null) || (data.length() == 0))
        {
            result = "";
        }
        else if (data.length() % 32 != 0) {
            result = "";
        } else {
            byte[] dataBytes = com.renvozo.codec.hex.Hex.decode(data);
            byte[] resultBytes = new com.renvozo.protocol.crypto.BlockCipher(key).decrypt(dataBytes);
            result = new String(com.renvozo.codec.hex.Hex.encode(resultBytes));
        }
        return result;
    }

    public static String toHex(byte[] bytes) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // Integer.toHexString sign-extends negative bytes, so only the last two characters are
            // kept: byte -1 gives "ffffffff" and then "ff", while byte 5 gives "5" and is padded
            // to "05".
            String hex = Integer.toHexString(bytes[i]);
            if (hex.length() > 2)
                hex = hex.substring(hex.length() - 2);
            else if (hex.length() < 2)
                hex = "0" + hex;
            buffer.append(hex);
        }
        return buffer.toString();
    }

    public static boolean isValidPin(TokenClient client, String pin)
    {
        // When TokenClient.isSupported() is true every PIN passes. Otherwise an empty PIN passes
        // only if tokenType is 0, and any other PIN needs 4 to 6 ASCII digits that are not all the
        // same, so "1121" passes while "1111", "123" and "12a4" fail. A null pin throws unless
        // isSupported() is true.
        if (!TokenClient.isSupported()) {
            if ((!pin.isEmpty()) || (client.tokenType != 0L))
                if ((pin.length() >= 4) && (pin.length() <= 6)) {
                    for (int i = 0; i < pin.length(); i++) {
                        if ((pin.charAt(i) < '0') || (pin.charAt(i) > '9')) {
                            return false;
                        }
                    }

                    for (int i = 1; i < pin.length(); i++) {
                        if (pin.charAt(i) != pin.charAt(0))
                            return true;
                    }
                    // A PIN made of one repeated digit is rejected
                    return false;
                }
                else {
                    return false;
                }
        }
        return true;
    }

    public static long hashToId(String key)
    {
        long sum = 0L;
        // getBytes uses the platform default charset, so non-ASCII keys depend on that charset.
        byte[] keyBytes = key.getBytes();

        Checksum checksum = new Crc32Checksum();
        checksum.reset();
        checksum.update(keyBytes, 0, keyBytes.length);
        byte[] result = new byte[checksum.getSize()];
        checksum.doFinal(result);

        long sum1 = 0L;
        // The first eight digest bytes are read as two big-endian unsigned 32-bit words.
        for (int i = 0; i < 4; i++) {
            int value = result[i] & 0xFF;
            sum1 <<= 8;
            sum1 += value;
        }

        long sum2 = 0L;
        for (int i = 0; i < 4; i++) {
            int value = result[(i + 4)] & 0xFF;
            sum2 <<= 8;
            sum2 += value;
        }

        // The id places the low 28 bits of the first word above the low 10 bits of the second, so
        // it lies in 0..2^38-1; words 0x12345678 and 0x000003FF give 0x2345678 shifted left by 10,
        // plus 1023.
        sum1 &= 268435455L;
        sum1 <<= 10;

        sum2 &= 1023L;

        sum = sum1 + sum2;

        return sum;
    }

    public static String encryptString(String data, String key) {
        String resultString;
        if ((data == null) || (data.length() == 0))
        {
            resultString = "";
        }
        else {
            byte[] dataBytes = com.renvozo.codec.hex.Hex.decode(data);
            byte[] resultBytes = new com.renvozo.protocol.crypto.BlockCipher(key).encrypt(dataBytes);
            if (resultBytes == null)
            {
                resultString = null;
            }
            else
            {
                resultString = new String(com.renvozo.codec.hex.Hex.encode(resultBytes));
                // Only the first 32 characters of the encoded result are kept; a null cipher
                // result gives null.
                resultString = resultString.substring(0, 32);
            }
        }
        return resultString;
    }
}
