/*
 * Turns a text into its MD5 digest, written as 32 lowercase hex characters, hashing the text's
 * UTF-8 bytes.
 */
package com.example.base;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {
    /** The text's MD5 digest as lowercase hex. */
    public static String encrypt(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x keeps a leading zero and prints a negative byte unsigned, so 0x0a gives
                // "0a" and -1 gives "ff".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
