/*
 * Converts between bytes and text for building requests: an ASCII reading of a byte range, and
 * percent-encoding of a value over its UTF-8 bytes.
 */
package com.veltanix.android.xtrans.networks;

import java.nio.charset.Charset;

public class URIUtil {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final Charset US_ASCII = Charset.forName("US-ASCII");
    private static final String HEX = "0123456789ABCDEF";

    public static String getAsciiString(byte[] data, int offset, int length) {
        return new String(data, offset, length, US_ASCII);
    }

    /**
     * OAuth 1.0 percent-encoding: A-Z a-z 0-9 - . _ ~ stay, every other UTF-8 byte becomes %XX.
     */
    public static String encode(String value) {
        StringBuilder sb = new StringBuilder();
        for (byte b : value.getBytes(UTF_8)) {
            // Masking turns Java's signed byte into 0 to 255, so any non-ASCII byte takes the
            // escape path and indexes HEX within range. For example, byte -61 gives 195, which is
            // written "%C3".
            char c = (char) (b & 0xff);
            if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')
                    || c == '-' || c == '.' || c == '_' || c == '~') {
                sb.append(c);
            } else {
                // The high nibble comes first, then the low one. A space (0x20) becomes "%20".
                sb.append('%').append(HEX.charAt(c >> 4)).append(HEX.charAt(c & 0x0f));
            }
        }
        return sb.toString();
    }
}
