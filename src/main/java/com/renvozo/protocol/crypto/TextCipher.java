package com.renvozo.protocol.crypto;

import com.renvozo.codec.hex.Hex;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

/**
 * Text encryption between the client and the server (Kiw under Kfact, PIN, Kma, bio key and
 * service keys): AES-128-CBC with a random IV, written as hex(IV + ciphertext), so the result
 * needs no URL encoding.
 */
public final class TextCipher {
    private TextCipher() {
    }

    public static String encrypt(String plain, String key) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, BlockCipher.aesKey(key), new IvParameterSpec(iv));
            byte[] ct = c.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            byte[] out = Arrays.copyOf(iv, 16 + ct.length);
            System.arraycopy(ct, 0, out, 16, ct.length);
            return new String(Hex.encode(out));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** "" when data is not the output of encrypt under this key */
    public static String decrypt(String data, String key) {
        try {
            byte[] in = Hex.decode(data);
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, BlockCipher.aesKey(key), new IvParameterSpec(in, 0, 16));
            return new String(c.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
        } catch (RuntimeException | GeneralSecurityException e) {
            return "";
        }
    }

    public static String encryptPin(String pin, String key) {
        return encrypt(pin, key);
    }

    public static String encryptKey(String keyData, String key) {
        return encrypt(keyData, key);
    }
}
