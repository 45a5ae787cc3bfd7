/*
 * Converts lock-pattern cell lists into compact byte arrays, Base64 strings and SHA-1 hashes, and
 * back. Each cell becomes one byte, row * gridSize + column, and the single-argument overloads
 * assume a 3-wide grid. toEncodedString and toCells(String) undo each other when given the same
 * grid size. toHashString is one-way, yielding a string for comparing a drawn pattern against a
 * stored hash.
 */
package com.zalvilor.android.browser.view.patternlocker;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import me.zhanghai.android.patternlock.PatternView;

public class PatternUtils {

    private PatternUtils() {
    }

    private static String encode(byte[] bytes) {
        // NO_WRAP produces a single line with no breaks; decode's DEFAULT flag accepts that form.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    private static byte[] decode(String s) {
        return Base64.decode(s, Base64.DEFAULT);
    }

    /**
     * @param pattern a pattern
     * @return array of bytes that represent the pattern
     */
    public static byte[] toBytes(List<PatternView.Cell> pattern, int gridSize) {
        int size = pattern.size();
        byte[] res = new byte[size];
        for (int i = 0; i < size; i++) {
            PatternView.Cell cell = pattern.get(i);
            // Row-major index: on a 3-wide grid, row 2 column 1 becomes 2 * 3 + 1 = 7. Every index
            // must fit in a signed byte, that is at most 127.
            res[i] = (byte) (cell.getRow() * gridSize + cell.getColumn());
        }
        return res;
    }

    public static byte[] toBytes(List<PatternView.Cell> pattern) {
        return toBytes(pattern, 3);
    }

    /**
     * @param bytes an array of bytes representing a pattern
     * @return list of Cells
     */
    public static List<PatternView.Cell> toCells(byte[] bytes, int gridSize) {
        List<PatternView.Cell> res = new ArrayList<PatternView.Cell>();
        for (byte b : bytes) {
            // Reverses the packing: 7 / 3 = 2 is the row and 7 % 3 = 1 the column, so the same
            // gridSize must be used in both directions.
            res.add(PatternView.Cell.of(b / gridSize, b % gridSize));
        }
        return res;
    }

    public static List<PatternView.Cell> toCells(byte[] bytes) {
        return toCells(bytes, 3);
    }

    public static String toEncodedString(List<PatternView.Cell> pattern, int gridSize) {
        return encode(toBytes(pattern, gridSize));
    }

    public static String toEncodedString(List<PatternView.Cell> pattern) {
        return toEncodedString(pattern, 3);
    }

    public static List<PatternView.Cell> toCells(String encoded, int gridSize) {
        return toCells(decode(encoded), gridSize);
    }

    public static List<PatternView.Cell> toCells(String encoded) {
        return toCells(encoded, 3);
    }

    private static byte[] sha1(byte[] input) {
        try {
            final MessageDigest md = MessageDigest.getInstance("SHA-1");
            return md.digest(input);
        } catch (NoSuchAlgorithmException ex) {
            // Rethrows unchecked so callers need no checked-exception handling.
            throw new RuntimeException(ex);
        }
    }

    public static byte[] sha1(List<PatternView.Cell> pattern, int gridSize) {
        return sha1(toBytes(pattern, gridSize));
    }

    public static byte[] sha1(List<PatternView.Cell> pattern) {
        return sha1(pattern, 3);
    }

    public static String toHashString(List<PatternView.Cell> pattern, int gridSize) {
        // SHA-1 gives 20 bytes, which Base64 encodes as a 28-character string.
        return encode(sha1(pattern, gridSize));
    }

    public static String toHashString(List<PatternView.Cell> pattern) {
        return toHashString(pattern, 3);
    }

}
