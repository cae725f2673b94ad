package com.renvozo.authenticator;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.view.View;
import android.widget.Button;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

/**
 * KeyHelper
 * Static helpers for the biometric key kept in the Android keystore
 * and for the fingerprint dialog.
 */
public class KeyHelper
{
    public static final String TAG = KeyHelper.class.getSimpleName();
    private static KeyPairGenerator keyPairGenerator;
    private static KeyStore keyStore;
    private static Cipher cipher;
    static Activity activity;
    static Dialog dialog;

    /**
     * Initialize the cipher for the given mode:
     * ENCRYPT_MODE uses the public key, DECRYPT_MODE the private key.
     */
    public static Cipher initCipher(int opmode ){
        try {
            // Only API 23 and later create the cipher. On older releases the static cipher is not
            // replaced.
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                cipher = Cipher.getInstance( "RSA/ECB/OAEPWithSHA-256AndMGF1Padding" );
            }
        }
        catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            throw new RuntimeException( "InvalidCipher", e );
        }
        try {
            KeyStore.getInstance("AndroidKeyStore").load(null);
			if (opmode == Cipher.ENCRYPT_MODE) {
				PublicKey publicKey = getPublicKey();
                cipher.init(opmode, publicKey, cipher.getParameters());
            }
			else if (opmode == Cipher.DECRYPT_MODE) {
				PrivateKey privateKey = getPrivateKey();
                cipher.init(opmode, privateKey, cipher.getParameters());
            }
        } catch (RuntimeException | InvalidKeyException e) {
            // Key lookup failures from getPublicKey or getPrivateKey arrive as RuntimeException
            // and leave with the same "InvalidKey" message as a rejected key.
            throw new RuntimeException( "InvalidKey", e );
        } catch (KeyStoreException | CertificateException | IOException | NoSuchAlgorithmException e) {
            throw new RuntimeException( "InvalidCipher", e );
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
            throw new RuntimeException( "InvalidCipher", e );
        }
        return cipher;
    }

    /**
     * Create an RSA key pair in the Android keystore, usable for encryption
     * and decryption with OAEP padding and SHA-256 / SHA-512 digests.
     * Every use of the key requires user authentication.
     */
    public static void createKey() {
        try {
            // Each call generates under the fixed alias "renvozo_biokey", the alias the key getters
            // read back.
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
        } catch (Exception e) {
            throw new RuntimeException("Failed to get KeyStore instance", e);
        }
        try {
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
                keyPairGenerator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore");
            }
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            throw new RuntimeException("Failed to get KeyGenerator instance", e);
        }
        try {
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
                // The two purposes are distinct bit flags, so adding them gives the same value as
                // OR-ing them.
                keyPairGenerator.initialize(new KeyGenParameterSpec.Builder("renvozo_biokey", KeyProperties.PURPOSE_DECRYPT+ KeyProperties.PURPOSE_ENCRYPT)
                        .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512 )
                        .setEncryptionPaddings("OAEPPadding")
                        .setUserAuthenticationRequired(true)
                        .setUserAuthenticationValidityDurationSeconds(-1)
                        .build());
                // Only API 23 and later generate a key. Below that the method returns without one.
                keyPairGenerator.generateKeyPair();
            }
        }
        catch (InvalidAlgorithmParameterException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Get the signedBioKey stored in the preferences, Base64-decoded.
     */
    public static byte[] getSignedBioKey(Activity activity) {
        SharedPreferences user_params = PreferencesHelper.getPreferences(activity);
        String persistedSignedKey = user_params.getString("signedBioKey", "");
        // Decoded with NO_WRAP, the same Base64 flag the stored value is read under.
        return Base64.decode( persistedSignedKey, Base64.NO_WRAP);
    }

    public static Dialog showFingerprintDialog(Activity activity) {
        // The activity and dialog are kept in static fields so FingerprintCancelListener can reach
        // them. Only the latest dialog is tracked.
        KeyHelper.activity = activity;
        dialog = new Dialog( activity );
        dialog .setContentView( R.layout.custom_fingerprint_dialog );
        dialog .setCanceledOnTouchOutside( false );
        Button cancelButton = (Button) dialog.findViewById( R.id.fingerprint_dialog_cancel_button );
        cancelButton.setOnClickListener( new FingerprintCancelListener() );
        dialog .show();
        // The failure indicators start hidden each time the dialog opens.
        dialog .findViewById( R.id.text_fingerprint_image_auth_fail ).setVisibility( View.INVISIBLE );
        dialog .findViewById( R.id.fingerprint_image_auth_fail ).setVisibility( View.INVISIBLE );
        return dialog;
    }

    /** Generates a random string from 130 random bits, written in base 32.
     * @return the generated string
     */
    public static String generateRandomString() {
        SecureRandom randomGenerator = new SecureRandom();
        // 130 bits in base 32 give at most 26 digits (130 / 5 = 26). Leading zero digits are
        // dropped, so the string can be shorter.
        return new BigInteger(130, randomGenerator).toString(32);
    }

    /*
     * get the public key of the keystore
     */
    private static PublicKey getPublicKey() {
        PublicKey publicKey = null;
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            // getCertificate returns null for an unknown alias, so a missing key fails here with a
            // NullPointerException rather than one of the caught exceptions.
            publicKey = keyStore.getCertificate("renvozo_biokey").getPublicKey();
        } catch (IOException | NoSuchAlgorithmException | CertificateException | KeyStoreException e) {
            e.printStackTrace();
            throw new RuntimeException("InvalidKey", e );
        }
        return publicKey;
    }

    /*
     * get the private key of the keystore
     */
    private static PrivateKey getPrivateKey() {
        PrivateKey privateKey = null;
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            // The Android keystore takes no key password, hence null.
            privateKey = (PrivateKey) keyStore.getKey("renvozo_biokey",null);
        } catch (IOException | NoSuchAlgorithmException | CertificateException | KeyStoreException | UnrecoverableEntryException e) {
            e.printStackTrace();
            throw new RuntimeException("InvalidKey", e );
        }
        return privateKey;
    }
}
