package com.clj.fastble.d;

/**
 * Stand-in for FastBle's (com.clj.fastble) hex helper, under the short name its callers use.
 */
public class b_2 {
    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    /** "0a1B" gives {0x0a, 0x1b}. */
    public static byte[] a(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /** {0x0a, 0x1b} gives "0a1b". */
    public static char[] a(byte[] bytes) {
        char[] hex = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            hex[2 * i] = DIGITS[(bytes[i] >> 4) & 0xf];
            hex[2 * i + 1] = DIGITS[bytes[i] & 0xf];
        }
        return hex;
    }
}
