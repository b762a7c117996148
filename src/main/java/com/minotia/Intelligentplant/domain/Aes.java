package com.minotia.Intelligentplant.domain;

import android.content.Context;

import com.clj.fastble.d.b_2;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Written for the missing class the first commit imports as domain.Aes: the AES block used by the
 * device protocol, the hex/binary conversions its frames are built with, and date helpers.
 * Hex strings come out in lower case without spaces.
 */
public class Aes {
    /**
     * API key of the signed-in user, set at login and restored at start.
     */
    public static String APIKEY = "";
    /**
     * Key of the advertisement block that every device broadcasts.
     */
    public static final String defaultkey = "334f7006aeaf65bb200c09b20e513a98";
    /**
     * Key that decrypts the TransKey the server hands out with each device.
     */
    public static final String TRANSKEY = "462e606d4cd9debf69ce968cdb4a87aa";

    /**
     * Encrypts one 16-byte block (32 hex characters) with a 16-byte hex key, AES/ECB without
     * padding.
     */
    public static String encrypt16(String key, String data) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(zh16(key), "AES"));
        return zhto16(cipher.doFinal(zh16(data)));
    }

    public static String decrypt16(String key, String data) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(zh16(key), "AES"));
        return zhto16(cipher.doFinal(zh16(data)));
    }

    /**
     * Hex string to bytes, two characters a byte.
     */
    public static byte[] zh16(String hex) {
        return b_2.a(hex);
    }

    public static String zhto16(byte[] bytes) {
        return new String(b_2.a(bytes));
    }

    /**
     * The value as big-endian hex, exactly len bytes wide (higher bytes are cut off).
     */
    public static String zhto16(long value, int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = len - 1; i >= 0; i--) {
            sb.append(String.format("%02x", (value >> (8 * i)) & 0xFF));
        }
        return sb.toString();
    }

    public static String zhto16(int value, int len) {
        return zhto16((long) value, len);
    }

    /**
     * The value in binary, len bytes (8 * len digits) wide, most significant bit first.
     */
    public static String zh10to2(int value, int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = 8 * len - 1; i >= 0; i--) {
            sb.append((value >> i) & 1);
        }
        return sb.toString();
    }

    /**
     * Swaps the byte order of a hex string: "12345678" becomes "78563412".
     */
    public static String tz16(String hex) {
        StringBuilder sb = new StringBuilder();
        for (int i = hex.length() - 2; i >= 0; i -= 2) {
            sb.append(hex, i, i + 2);
        }
        return sb.toString();
    }

    /**
     * Reverses the characters of a string, e.g. a string of day bits.
     */
    public static String tz(String s) {
        return new StringBuilder(s).reverse().toString();
    }

    /**
     * Pads a number to two digits: 5 becomes "05".
     */
    public static String intp0(int i) {
        return (i < 10 ? "0" : "") + i;
    }

    /**
     * A MAC stored without colons ("aabbccddeeff") in the form Bluetooth takes ("AA:BB:CC:DD:EE:FF").
     */
    public static String mac(String mac) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mac.length(); i += 2) {
            if (i > 0) {
                sb.append(':');
            }
            sb.append(mac, i, Math.min(i + 2, mac.length()));
        }
        return sb.toString().toUpperCase();
    }

    /**
     * The MAC as shown in the device list.
     */
    public static String mac1(String mac) {
        return mac(mac);
    }

    /**
     * Light in lux from a little-endian 2-byte hex field.
     */
    public static int getlight(String hex) {
        return Integer.parseInt(tz16(hex), 16);
    }

    /**
     * Whole days from start to end.
     */
    public static int getGapCount(Date startDate, Date endDate) {
        return (int) Math.round((dayStart(endDate) - dayStart(startDate)) / 86400000.0);
    }

    private static long dayStart(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * The date num days after day, both "MM/dd/yyyy".
     */
    public static String getDateStr(String day, int num) {
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(format.parse(day, new ParsePosition(0)));
        calendar.add(Calendar.DATE, num);
        return format.format(calendar.getTime());
    }

    /**
     * Epoch seconds of 2000-01-01 00:00 UTC, the base of the devices' time stamps.
     */
    public static long getutc2000() {
        return 946684800L;
    }

    /**
     * Milliseconds since 2000-01-01 00:00 on the phone's wall clock, with the offset in force now:
     * the time the app sets the devices' clocks to.
     */
    public static long wallMillisSince2000() {
        long now = new Date().getTime();
        return now + TimeZone.getDefault().getOffset(now) - getutc2000() * 1000;
    }

    /**
     * A device time stamp (seconds since 2000 on top of getutc2000()) as the wall time it holds: the
     * app sets the devices' clocks to the phone's local time, so it is formatted in GMT+0.
     */
    public static String utc2Local(long seconds, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        return format.format(new Date(seconds * 1000));
    }

    /**
     * Today's 00:00 in the phone's time zone, counted as utc2Local reads device time stamps.
     */
    public static long getTimesmorning() {
        long morning = dayStart(new Date());
        return (morning + TimeZone.getDefault().getOffset(morning)) / 1000;
    }

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
