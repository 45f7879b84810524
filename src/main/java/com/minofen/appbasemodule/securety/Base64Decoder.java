/*
 * Decodes Base64 text held as bytes into raw bytes. It trims trailing whitespace and '=' padding,
 * maps each character to its 6-bit value, and packs every four values into three bytes. A padded
 * last group then yields one or two more bytes. Any character outside the alphabet, other than
 * whitespace, makes it return null.
 */
package com.minofen.appbasemodule.securety;

import com.minofen.appbasemodule.utils.ZALog;

/**
 * Decodes Base-64 data.
 */
public final class Base64Decoder {
    private static final byte[] BASE64_ALPHABET = {
            (byte) 'A', (byte) 'B', (byte) 'C', (byte) 'D', (byte) 'E',
            (byte) 'F', (byte) 'G', (byte) 'H', (byte) 'I', (byte) 'J',
            (byte) 'K', (byte) 'L', (byte) 'M', (byte) 'N', (byte) 'O',
            (byte) 'P', (byte) 'Q', (byte) 'R', (byte) 'S', (byte) 'T',
            (byte) 'U', (byte) 'V', (byte) 'W', (byte) 'X', (byte) 'Y',
            (byte) 'Z', (byte) 'a', (byte) 'b', (byte) 'c', (byte) 'd',
            (byte) 'e', (byte) 'f', (byte) 'g', (byte) 'h', (byte) 'i',
            (byte) 'j', (byte) 'k', (byte) 'l', (byte) 'm', (byte) 'n',
            (byte) 'o', (byte) 'p', (byte) 'q', (byte) 'r', (byte) 's',
            (byte) 't', (byte) 'u', (byte) 'v', (byte) 'w', (byte) 'x',
            (byte) 'y', (byte) 'z', (byte) '0', (byte) '1', (byte) '2',
            (byte) '3', (byte) '4', (byte) '5', (byte) '6', (byte) '7',
            (byte) '8', (byte) '9', (byte) '+', (byte) '/'
    };

    public static byte[] decode(byte[] in) {
        ZALog.d("decode thread id = " + Thread.currentThread().getId());
        return decodeWithLength(in, in.length);
    }

    public static byte[] decodeWithLength(byte[] in, int len) {
        // The buffer is sized from the untrimmed length at 3 bytes per 4 input bytes; input
        // shorter than 4 bytes returns an empty array.
        int numGroups = len / 4;
        byte origLen = 3;
        int numDecodedBytes = numGroups * origLen;

        if (numGroups == 0) {
            return new byte[0];
        }
        byte[] decodedBytes = new byte[numDecodedBytes];
        int outIndex = 0, inIndex = 0;
        int ch = 0, shiftCount = 0, padding = 0, inCount = 0;

        // Strips trailing blanks and '=' and counts each '=' as padding; for "TWE=", len drops
        // from 4 to 3 and padding becomes 1.
        while (len > 0 && (in[len - 1] == '\n' || in[len - 1] == '\r' || in[len - 1] == ' ' || in[len - 1] == '\t' || in[len - 1] == '=')) {
            if (in[len - 1] == '=') padding++;
            len--;
        }

        for (inIndex = 0; inIndex < len; inIndex++) {
            ch = in[inIndex];
            if (ch == '\n' || ch == '\r' || ch == ' ' || ch == '\t')
                continue;

            // A–Z (65–90) become 0–25, a–z minus 71 become 26–51, digits plus 4 become 52–61, and
            // '+' and '/' become 62 and 63.
            if (ch >= 65 && ch <= 90) {
                ch -= 65;
            } else if (ch >= 97 && ch <= 122) {
                ch -= 71;
            } else if (ch >= 48 && ch <= 57) {
                ch += 4;
            } else if (ch == 43) {
                ch = 62;
            } else if (ch == 47) {
                ch = 63;
            } else {
                return null;
            }
            // Each character shifts 6 more bits in. Only bits 0–23 are read when bytes are
            // written, so bits from earlier groups are dropped by the byte casts.
            shiftCount = (shiftCount << 6) | (byte) ch;
            // Every fourth decoded character completes a 24-bit group, which is written as three
            // bytes, high byte first.
            if ((inCount % 4) == 3) {
                decodedBytes[outIndex++] = (byte) (shiftCount >> 16);
                decodedBytes[outIndex++] = (byte) (shiftCount >> 8);
                decodedBytes[outIndex++] = (byte) shiftCount;
            }
            inCount++;
        }

        // For "TWE=" three characters give 18 bits (19, 22, 4). Shifting by 6 fills 24 bits, and
        // padding 1 emits two bytes while padding 2 emits one; one or two trailing characters
        // without padding produce no bytes.
        if (padding > 0) {
            shiftCount = shiftCount << (padding * 6);
            decodedBytes[outIndex++] = (byte) (shiftCount >> 16);
            if (padding == 1) {
                decodedBytes[outIndex++] = (byte) (shiftCount >> 8);
            }
        }

        // Copies out only the bytes actually written, which is fewer than the buffer size when
        // padding or embedded whitespace was present.
        byte[] ret = new byte[outIndex];
        System.arraycopy(decodedBytes, 0, ret, 0, outIndex);
        return ret;
    }
}
