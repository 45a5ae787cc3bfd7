/*
 * Encodes bytes into Base64 text and decodes it back, working directly on byte arrays and a
 * 64-entry symbol table. Encoding turns each 3 input bytes into 4 symbols and pads a 1- or 2-byte
 * tail with '='. Decoding skips whitespace, counts trailing '=', rebuilds bytes from 6-bit groups,
 * and returns null on any byte outside the symbol set. The short wrappers add null handling and
 * charset conversion around the offset-based encode and decode.
 */
package com.briteria.framework.crypt;

import java.io.UnsupportedEncodingException;

public final class Base64 {
    /**
     * The output symbols, indexed by a 6-bit value. decode reverses this with range arithmetic
     * instead of a lookup.
     */
    private static final byte[] ALPHABET = {65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 97, 98, 99, 100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113, 114, 115, 116, 117, 118, 119, 120, 121, 122, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 43, 47};
    private static final byte[] EMPTY = new byte[0];

    private Base64() {
    }

    /**
     * A null input decodes to an empty array. A byte outside the symbol set makes the result null
     * rather than throwing.
     */
    public static byte[] decode(byte[] bytes) {
        if (bytes == null) {
            return EMPTY;
        }
        return decode(bytes, 0, bytes.length);
    }

    public static String decodeToString(byte[] bytes, String charsetName) throws UnsupportedEncodingException {
        if (bytes == null) {
            return "";
        }
        return decodeToString(bytes, 0, bytes.length, charsetName);
    }

    /**
     * Both a null result from a bad symbol and an empty result become an empty string.
     */
    public static String decodeToString(byte[] bytes, int off, int len, String charsetName) throws UnsupportedEncodingException {
        byte[] decoded = decode(bytes, off, len);
        if (decoded == null || decoded.length == 0) {
            return "";
        }
        return new String(decoded, 0, decoded.length, charsetName);
    }

    public static byte[] encodeToBytes(String input, String charsetName) throws UnsupportedEncodingException {
        return encode(input.getBytes(charsetName));
    }

    public static byte[] encode(byte[] bytes) {
        return encode(bytes, 0, bytes.length);
    }

    public static byte[] decode(byte[] data, int off, int len) {
        byte b;
        // Upper bound on the output: every 4 input bytes give at most 3. An input shorter than 4
        // returns EMPTY at once. Example: len 8 allocates 6 bytes.
        int outLength = (len / 4) * 3;
        if (outLength == 0) {
            return EMPTY;
        }
        byte[] out = new byte[outLength];
        int pad = 0;
        int end = len + off;
        // walk back over trailing whitespace, counting '=' padding
        while (true) {
            byte last = data[end - 1];
            if (last != 10 && last != 13 && last != 32 && last != 9) {
                if (last != 61) {
                    int count = 0;
                    int outBuff = 0;
                    int outIndex = 0;
                    // Only off up to end, which stops before the padding, is decoded. Bytes 65–90
                    // map to 0–25, 97–122 to 26–51, 48–57 to 52–61, 43 to 62 and 47 to 63.
                    for (int pEntry = off; pEntry < end; pEntry++) {
                        byte c = data[pEntry];
                        if (c != 10 && c != 13 && c != 32 && c != 9) {
                            if (c >= 65 && c <= 90) {
                                b = (byte) (c - 65);
                            } else if (c >= 97 && c <= 122) {
                                b = (byte) (c - 71);
                            } else if (c >= 48 && c <= 57) {
                                b = (byte) (c + 4);
                            } else if (c == 43) {
                                b = 62;
                            } else if (c != 47) {
                                return null;
                            } else {
                                b = 63;
                            }
                            // Each symbol adds 6 bits. Every fourth symbol completes 24 bits,
                            // which are written as three bytes, high byte first; higher leftover
                            // bits are cut off by the byte casts.
                            outBuff = (outBuff << 6) | b;
                            count++;
                            if (count % 4 == 0) {
                                out[outIndex++] = (byte) (outBuff >> 16);
                                out[outIndex++] = (byte) (outBuff >> 8);
                                out[outIndex++] = (byte) outBuff;
                            }
                        }
                    }
                    // With padding, the remaining symbols are shifted as if each '=' were zero.
                    // Example: pad 2 leaves 2 symbols, or 12 bits, and shifting by 12 fills 24
                    // bits of which only the top byte is real. Pad 1 leaves 18 bits and yields two
                    // bytes.
                    if (pad > 0) {
                        outBuff <<= pad * 6;
                        out[outIndex++] = (byte) (outBuff >> 16);
                        if (pad == 1) {
                            out[outIndex++] = (byte) (outBuff >> 8);
                        }
                    }
                    // out was sized from the raw length, including whitespace and padding, so it
                    // is cut to the bytes actually written.
                    byte[] ret = new byte[outIndex];
                    System.arraycopy(out, 0, ret, 0, outIndex);
                    return ret;
                }
                pad++;
            }
            end--;
        }
    }

    public static byte[] encode(byte[] data, int off, int len) {
        // Each started group of 3 bytes needs 4 symbols. Example: len 5 gives 8 symbols; d is 2,
        // so the loop encodes off..off+2 and the switch handles the last two bytes.
        int encodedLength = ((len + 2) / 3) * 4;
        byte[] out = new byte[encodedLength];
        int d = len % 3;
        int end = (off + len) - d;
        int outIndex = 0;
        int s = off;
        while (s < end) {
            // Three bytes split into four 6-bit values: the top 6 bits of the first; its low 2
            // with the top 4 of the second; the second's low 4 with the top 2 of the third; the
            // third's low 6.
            out[outIndex++] = ALPHABET[(data[s] & 255) >> 2];
            out[outIndex++] = ALPHABET[((data[s] & 3) << 4) | ((data[s + 1] & 255) >> 4)];
            out[outIndex++] = ALPHABET[((data[s + 1] & 0xf) << 2) | ((data[s + 2] & 255) >> 6)];
            out[outIndex++] = ALPHABET[data[s + 2] & 63];
            s += 3;
        }
        // A 1-byte tail gives 2 symbols plus two '=', and a 2-byte tail gives 3 symbols plus one
        // '='. When d is 0, nothing is added.
        switch (d) {
            case 1:
                out[outIndex++] = ALPHABET[(data[end] & 255) >> 2];
                out[outIndex++] = ALPHABET[(data[end] & 3) << 4];
                out[outIndex++] = 61;
                out[outIndex++] = 61;
                break;
            case 2:
                out[outIndex++] = ALPHABET[(data[end] & 255) >> 2];
                out[outIndex++] = ALPHABET[((data[end] & 3) << 4) | ((data[end + 1] & 255) >> 4)];
                out[outIndex++] = ALPHABET[(data[end + 1] & 0xf) << 2];
                out[outIndex++] = 61;
                break;
        }
        return out;
    }

    public static String encodeToString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        return encodeToString(bytes, 0, bytes.length);
    }

    public static String encodeString(String input, String charsetName) throws UnsupportedEncodingException {
        return encodeToString(input.getBytes(charsetName));
    }

    public static String encodeToString(byte[] data, int off, int len) {
        // This size is never below the encoded length but can exceed it; len 2 gives 5 slots for 4
        // symbols. That is why only outIndex bytes are turned into the string.
        byte[] out = new byte[(((len + 2) * 4) / 3)];
        int d = len % 3;
        int end = (off + len) - d;
        int outIndex = 0;
        int s = off;
        while (s < end) {
            out[outIndex++] = ALPHABET[(data[s] & 255) >> 2];
            out[outIndex++] = ALPHABET[((data[s] & 3) << 4) | ((data[s + 1] & 255) >> 4)];
            out[outIndex++] = ALPHABET[((data[s + 1] & 0xf) << 2) | ((data[s + 2] & 255) >> 6)];
            out[outIndex++] = ALPHABET[data[s + 2] & 63];
            s += 3;
        }
        switch (d) {
            case 1:
                out[outIndex++] = ALPHABET[(data[end] & 255) >> 2];
                out[outIndex++] = ALPHABET[(data[end] & 3) << 4];
                out[outIndex++] = 61;
                out[outIndex++] = 61;
                break;
            case 2:
                out[outIndex++] = ALPHABET[(data[end] & 255) >> 2];
                out[outIndex++] = ALPHABET[((data[end] & 3) << 4) | ((data[end + 1] & 255) >> 4)];
                out[outIndex++] = ALPHABET[(data[end + 1] & 0xf) << 2];
                out[outIndex++] = 61;
                break;
        }
        try {
            return new String(out, 0, outIndex, "US-ASCII");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }
}
