package com.lanritia.czservice.util;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * The form in which the "user" prefs keep a password: PBKDF2 of it, salted with the phone number,
 * in hex, so the password itself is never stored.
 */
public class PasswordUtil {
    public static String hash(String phone, String password) {
        try {
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), ("czservice:" + phone).getBytes(StandardCharsets.UTF_8), 10000, 256);
            byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
            return String.format("%064x", new BigInteger(1, key));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
