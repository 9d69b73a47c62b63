/*
 * Turns a text into its RC4 cipher as hex, and turns hex back into text, using the same key and
 * charset both ways. Both directions share one keystream routine, since XOR with the same stream
 * undoes itself.
 */
package com.jaltalor.common;

import java.io.UnsupportedEncodingException;

/**
 * RC4 over the bytes of a text in the given charset; the cipher travels as lower-case hex.
 */
public class RC4Util {
    public static final String KEY1 = "jaltalor-adapi";

    /**
     * Each cipher byte becomes two lower-case hex digits. The & 0xff drops the sign, so byte -1
     * gives "ff", not a negative number.
     */
    public static String encryRC4String(String data, String key, String charset) throws UnsupportedEncodingException {
        byte[] out = rc4(data.getBytes(charset), key.getBytes(charset));
        StringBuilder hex = new StringBuilder();
        for (byte b : out) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /**
     * Reads the text two digits at a time. length / 2 rounds down, so an odd trailing digit is
     * ignored.
     */
    public static String decryRC4(String hex, String key, String charset) throws UnsupportedEncodingException {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(rc4(data, key.getBytes(charset)), charset);
    }

    /**
     * Rebuilds the state table on every call, so calls never share keystream. The first loop mixes
     * the key into the table, and the second draws one keystream byte per data byte and XORs it
     * in.
     */
    private static byte[] rc4(byte[] data, byte[] key) {
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + (key[i % key.length] & 0xff)) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
        }
        byte[] out = new byte[data.length];
        for (int k = 0, i = 0, j = 0; k < data.length; k++) {
            i = (i + 1) & 0xff;
            j = (j + s[i]) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
            out[k] = (byte) (data[k] ^ s[(s[i] + s[j]) & 0xff]);
        }
        return out;
    }
}
