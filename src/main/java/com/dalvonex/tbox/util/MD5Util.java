/*
 * Hashes a string with MD5 and writes the 16 digest bytes out as hex.
 */
package com.dalvonex.tbox.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

    private MD5Util() {
    }

    /** The MD5 of the string's UTF-8 bytes as 32 lower-case hex digits. */
    public static String MD5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // The mask turns the signed byte into an int from 0 to 255, and %02x pads it to
                // two digits, so 10 prints as 0a and -1 as ff.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide MD5, so this path is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
