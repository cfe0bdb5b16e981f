/*
 * Encrypts and decrypts short strings with AES in GCM mode, using a key derived from a fixed
 * passphrase and a fresh random salt for each value. encrypt stores salt, nonce and cipher text
 * together, in that order, as one Base64 string. decrypt splits that string at the same offsets
 * and rebuilds the same key from the stored salt. Both go through cipher(), so the key settings
 * there must match for old values to stay readable.
 */
package com.zalroro.util;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reversible encryption of the passwords kept in saved settings. Each value gets its own random
 * salt and nonce, which are stored in front of the cipher text; the whole is Base64 text.
 */
public class Encryptor {
    /**
     * The passphrase is mixed with each value's own salt, so each encrypted value gets a different
     * key.
     */
    private static final char[] PASSPHRASE = "saved-settings".toCharArray();
    private static final int SALT_LENGTH = 16;
    private static final int IV_LENGTH = 12;
    /**
     * One generator for each Encryptor; it supplies both the salt and the nonce on every call.
     */
    private final SecureRandom random = new SecureRandom();

    /**
     * Encrypts the text; null stays null.
     */
    public String encrypt(String plainText) {
        if (null == plainText) { return null; }
        try {
            byte[] salt = new byte[SALT_LENGTH];
            byte[] iv = new byte[IV_LENGTH];
            random.nextBytes(salt);
            random.nextBytes(iv);
            // GCM output is the plain bytes plus a 16-byte tag, so 5 UTF-8 bytes give 21 bytes.
            byte[] cipherText = cipher(Cipher.ENCRYPT_MODE, salt, iv)
                .doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            // Layout is salt, then nonce, then cipher text: for 5 plain bytes that is 16 + 12 + 21
            // = 49 bytes, which is 68 Base64 characters.
            byte[] all = new byte[SALT_LENGTH + IV_LENGTH + cipherText.length];
            System.arraycopy(salt, 0, all, 0, SALT_LENGTH);
            System.arraycopy(iv, 0, all, SALT_LENGTH, IV_LENGTH);
            System.arraycopy(cipherText, 0, all, SALT_LENGTH + IV_LENGTH, cipherText.length);
            return Base64.getEncoder().encodeToString(all);
        } catch (Exception e) {
            throw new WrappedRuntimeException(e);
        }
    }

    /**
     * Decrypts text made by encrypt; null stays null.
     */
    public String decrypt(String encryptedText) {
        if (null == encryptedText) { return null; }
        try {
            // Bad Base64, a wrong layout or a failed tag check all throw here or in doFinal, and
            // come back as WrappedRuntimeException.
            byte[] all = Base64.getDecoder().decode(encryptedText);
            byte[] salt = Arrays.copyOfRange(all, 0, SALT_LENGTH);
            byte[] iv = Arrays.copyOfRange(all, SALT_LENGTH, SALT_LENGTH + IV_LENGTH);
            // Everything after the first 28 bytes is cipher text plus tag.
            byte[] plain = cipher(Cipher.DECRYPT_MODE, salt, iv)
                .doFinal(all, SALT_LENGTH + IV_LENGTH, all.length - SALT_LENGTH - IV_LENGTH);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new WrappedRuntimeException(e);
        }
    }

    /**
     * PBKDF2 with 10000 rounds gives a 128-bit AES key, and GCM checks a 128-bit tag; changing
     * either makes stored values fail to decrypt.
     */
    private Cipher cipher(int mode, byte[] salt, byte[] iv) throws Exception {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
        byte[] key = factory.generateSecret(new PBEKeySpec(PASSPHRASE, salt, 10000, 128)).getEncoded();
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        return cipher;
    }
}
