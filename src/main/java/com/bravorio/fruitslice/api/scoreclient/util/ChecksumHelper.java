/*
 * Static helpers that turn a string into a fixed-width numeric code and build an MD5 checksum over
 * an app id, user id and score. hashString chains hash, valueOfInt and valueOfString, while
 * checksum digests two salted forms of its input and then digests their joined hex strings, with
 * byte2HexStr rendering each digest.
 */
package com.bravorio.fruitslice.api.scoreclient.util;

import java.security.MessageDigest;
import java.util.Arrays;

public class ChecksumHelper {

    private static final int PRIME1 = 37;
    private static final int PRIME2 = 37;
    private static final int ITEM_LENGTH = 8;

    public static String hashString(String value) {
        return valueOfInt(hash(value), ITEM_LENGTH);
    }
    /**
     * Folds each char as h = 37*h + 37*c, letting int overflow wrap, then masks off the sign bit
     * so the result is never negative; "A" (65) gives 2405, so hashString returns "00002405".
     */
    public static int hash(String string) {
        int h = 0;
        for (int i = 0; i < string.length(); i++) {
            h = PRIME1 * h + PRIME2 * string.charAt(i);
        }
        return 0x7FFFFFFF & h;
    }

    public static String valueOfInt(int value, int len) {
        return valueOfString(String.valueOf(value), len);
    }

    /**
     * Keeps the last len characters or left-pads with '0' up to len: "123456789" with 8 gives
     * "23456789", and "42" gives "00000042".
     */
    public static String valueOfString(String value, int len) {

        int actualLen = value.length();
        if(actualLen >= len) {
            value = value.substring(actualLen - len);
        } else {
            char[] zeros = new char[len - actualLen];
            Arrays.fill(zeros, '0');
            StringBuilder paddedValue = new StringBuilder();
            paddedValue.append(zeros);
            paddedValue.append(value);
            value = paddedValue.toString();
        }

        return value;
    }

    /**
     * The double score is appended as text, so 120 contributes "120.0"; if the digest or the UTF-8
     * encoding throws, the empty initial result is returned.
     */
    public static String checksum(String appUID, String userId, double score) {

        String result = "";
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            String beforeStr = "!@#$%" + appUID + userId + score;
            String afterStr = appUID + userId + score + "^&*()";
            String beforeCheckString = byte2HexStr(md5.digest(beforeStr.getBytes("UTF-8")));
            String afterCheckString = byte2HexStr(md5.digest(afterStr.getBytes("UTF-8")));
            result = byte2HexStr(md5.digest((beforeCheckString + afterCheckString).getBytes("UTF-8")));
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Masking with 0xFF and padding give two hex digits per byte, so -1 becomes "ff", 10 becomes
     * "0a", and an MD5 digest becomes 32 characters.
     */
    public static String byte2HexStr(byte[] b) {
        String stmp = "";
        StringBuilder sb = new StringBuilder("");
        for (int n = 0; n < b.length; n++) {
            stmp = Integer.toHexString(b[n] & 0xFF);
            sb.append(((stmp.length() == 1) ? "0" + stmp : stmp));
        }
        return sb.toString().toLowerCase();
    }

}
