package com.renvozo.protocol.crypto;

import java.security.GeneralSecurityException;
import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 over 16-byte blocks, the key being the first 16 bytes of SHA-256(key). On one block
 * encrypt and decrypt are inverse permutations.
 */
public final class BlockCipher {
    private final SecretKeySpec key;

    public BlockCipher(String key) {
        this.key = aesKey(key);
    }

    static SecretKeySpec aesKey(String key) {
        return new SecretKeySpec(Arrays.copyOf(Crypto.sha256(key), 16), "AES");
    }

    /** Padded, so 16 bytes give 32, the first block being the plain AES block; null on error */
    public byte[] encrypt(byte[] data) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, key);
            return c.doFinal(data);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    /** Whole blocks in, as many bytes out */
    public byte[] decrypt(byte[] data) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/NoPadding");
            c.init(Cipher.DECRYPT_MODE, key);
            return c.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
