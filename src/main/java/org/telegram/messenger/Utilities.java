/*
 * Small text helpers: pulling the first number out of a string, as in server error codes, and
 * writing bytes as uppercase hex.
 */
package org.telegram.messenger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utilities {

    /**
     * Minus signs join the run. "X-5" gives -5, while a run such as "-" or "1-2", or one beyond
     * int range, fails to parse and yields 0.
     */
    private static final Pattern NUMBER = Pattern.compile("[\\-0-9]+");
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /** The first run of digits in value (FLOOD_WAIT_30 gives 30); 0 when there is none. */
    public static Integer parseInt(String value) {
        if (value == null) {
            return 0;
        }
        int val = 0;
        try {
            Matcher matcher = NUMBER.matcher(value);
            if (matcher.find()) {
                val = Integer.parseInt(matcher.group(0));
            }
        } catch (Exception ignore) {
        }
        return val;
    }

    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Masking with 0xFF turns a negative byte into 0..255, so -1 becomes FF instead of a
            // negative table index.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX[v >>> 4];
            hexChars[j * 2 + 1] = HEX[v & 0x0F];
        }
        return new String(hexChars);
    }
}
