/*
 * Scrambles and unscrambles strings with a reversible byte transform. encode XORs each byte with
 * the original byte after it, flips the low two bits of the last byte, then Base64-encodes without
 * padding or line breaks and reverses the text. decode undoes these steps in reverse order. For
 * "ab", the bytes 0x61 0x62 become 0x03 0x61 before Base64.
 */
package com.baidu.androidstore.utils;

import android.text.TextUtils;
import android.util.Base64;

public class StringCodec {

    private static final char[] keyTableA = {'0', '0', '0', '0', '0', '0', '0', '0', '0', '0'};

    private static final char[] keyTableB = {'0', '0', '0', '0', '0', '0', '0', '0', '0', '0'};

    private static final char[] keyTableC = {'0', '0', '0', '0', '0', '0', '0', '0', '0', '0'};

    // XOR each byte with its successor, Base64 the result and reverse it
    public static String encode(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }

        System.currentTimeMillis();

        byte[] buf = url.getBytes();
        // Runs forward, so buf[i + 1] is still the original byte when it is used.
        for (int i = 0; i < buf.length - 1; i++) {
            buf[i] ^= buf[i + 1];
        }
        buf[buf.length - 1] ^= (byte) 3;

        String base64Str = Base64.encodeToString(buf, Base64.NO_PADDING | Base64.NO_WRAP);

        StringBuilder resultStr = new StringBuilder(base64Str);
        String result = resultStr.reverse().toString();

        return result;
    }

    public static String decode(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }

        System.currentTimeMillis();

        StringBuilder srcStr = new StringBuilder(str);
        String base64Str = srcStr.reverse().toString();

        // Reversing first restores the Base64 text that encode produced before decoding it.
        byte[] buf = Base64.decode(base64Str, Base64.NO_PADDING | Base64.NO_WRAP);

        buf[buf.length - 1] ^= 3;
        // Runs backward, so buf[i + 1] has already been restored when it is used: 0x61 becomes
        // 0x62, then 0x03 becomes 0x61.
        for (int i = buf.length - 2; i >= 0; i--) {
            buf[i] ^= buf[i + 1];
        }

        String result = new String(buf);

        return result;
    }
}
