/*
 * Splits an int into its two low bytes and rejoins two bytes, sign-extending the high one.
 */
package com.minotia.Intelligentplant.service;

public class ByteUtils {
    public static byte lowByte(int i) {
        return (byte) (i & 0xFF);
    }
    public static byte highByte(int i) {
        return (byte)((i >>8) & 0xFF);
    }
    public static int combineBytes(byte hi, byte lo) {
        return (((int) hi) << 8) + (lo & 0xFF);
    }
}
