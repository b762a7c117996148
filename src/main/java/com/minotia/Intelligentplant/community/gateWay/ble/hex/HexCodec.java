/*
 * Converts between the text forms used to build a gateway's Wi-Fi setup frame: a packed IPv4 int
 * to dotted text, dotted text to hex, a string to comma-separated decimal character codes, and
 * those codes to hex. It also pads a hex count to two digits. Hex to and from byte arrays is
 * delegated to Aes.
 */
package com.minotia.Intelligentplant.community.gateWay.ble.hex;

import com.minotia.Intelligentplant.domain.Aes;

public class HexCodec {

    /**
     * Reads the lowest byte first, so the int's low byte becomes the first octet: 0x0100A8C0 gives
     * 192.168.0.1.
     */
    public static String ipIntToString(int ipInt) {
        return (ipInt & 0xFF) + "." + ((ipInt >> 8) & 0xFF) + "." + ((ipInt >> 16) & 0xFF) + "." + (ipInt >> 24 & 0xFF);
    }

    public static String ipToHex(String ip) {
        String result = "";
        String[] temp = ip.split("\\.");
        for (int i = 0; i < temp.length; i++) {
            if (Integer.toHexString(Integer.parseInt(temp[i])).length() < 2) {
                result = result + "0" + Integer.toHexString(Integer.parseInt(temp[i]));
            } else {
                result = result + Integer.toHexString(Integer.parseInt(temp[i]));
            }
        }
        return result;
    }

    /**
     * Writes each UTF-16 char as its decimal code, joined by commas with no trailing comma, so
     * "ab" gives "97,98".
     */
    public static String stringToCharCodes(String str) {
        StringBuffer sb = new StringBuffer();
        // 将字符串转为字符数组
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (i != chars.length - 1) {
                sb.append((int) chars[i]).append(",");
            } else {
                sb.append((int) chars[i]);
            }
        }
        return sb.toString();
    }

    /**
     * Adds no padding: "17" gives "11" but "5" gives "5", so callers wrap it in padToTwoDigits.
     */
    public static String decimalToHex(String decimal) {
        return Integer.toHexString(Integer.parseInt(decimal));
    }

    /**
     * Codes up to 255 give exactly two digits each, so "97,98" gives "6162". An empty input splits
     * into one empty part, and parseInt then throws.
     */
    public static String charCodesToHex(String charCodes) {
        String result = "";
        String[] temp = charCodes.split(",");
        for (int i = 0; i < temp.length; i++) {
            if (Integer.toHexString(Integer.parseInt(temp[i])).length() < 2) {
                result = result + "0" + Integer.toHexString(Integer.parseInt(temp[i]));
            } else {
                result = result + Integer.toHexString(Integer.parseInt(temp[i]));
            }
        }
        return result;
    }

    /**
     * Same steps and output as charCodesToHex.
     */
    public static String charCodesToHexAlt(String charCodes) {
        String result = "";
        String[] temp = charCodes.split(",");
        for (int i = 0; i < temp.length; i++) {
            if (Integer.toHexString(Integer.parseInt(temp[i])).length() < 2) {
                result = result + "0" + Integer.toHexString(Integer.parseInt(temp[i]));
            } else {
                result = result + Integer.toHexString(Integer.parseInt(temp[i]));
            }
        }
        return result;
    }

    /** "0a1B" gives {0x0a, 0x1b}: the bytes a BLE frame written as hex carries. */
    public static byte[] decodeHex(String hex) {
        return Aes.zh16(hex);
    }

    /** Lower-case hex of the bytes, two digits each. */
    public static String encodeHex(byte[] data) {
        return Aes.zhto16(data);
    }

    /**
     * "a" gives "0a"; two or more digits are returned unchanged.
     */
    public static String padToTwoDigits(String hex) {
        return hex.length() < 2 ? "0" + hex : hex;
    }
}
