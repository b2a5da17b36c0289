package com.veltanix.android.xtrans.networks;

import com.veltanix.android.xtrans.utils.Debug;

import java.io.UnsupportedEncodingException;
import java.util.BitSet;

import org.apache.commons.codec.net.URLCodec;

public class EncodeUtil {
  protected static final BitSet empty = new BitSet(1);

  /**
   * Each unsafe char is encoded alone as UTF-8 with an empty safe set, so every byte becomes %XX;
   * a surrogate pair is encoded as the one character it makes. For example, a space gives "%20"
   * and "é" gives "%C3%A9". A char whose encoding throws is left out of the result.
   */
  public static String encode(String string) {
    StringBuilder s = new StringBuilder();
    char[] charChecks = string.toCharArray();
    for (int i = 0; i < charChecks.length; i++) {
      char ch = charChecks[i];
      if (isUnSafe(ch)) {
        int codePoint = Character.codePointAt(charChecks, i);
        i += Character.charCount(codePoint) - 1;
        try {
          s.append(encodeAll(new String(Character.toChars(codePoint)), "UTF-8"));
        } catch (Exception e) {
          e.printStackTrace();
        }
      } else {
        s.append(ch);
      }
    }

    return s.toString();
  }

  public static String encodeAll(String text, String charset) throws Exception {
    return encode(text, empty, charset);
  }

  public static String encode(String text, BitSet safe, String charset) throws Exception {
    return getAsciiString(URLCodec.encodeUrl(safe, getBytes(text, charset)));
  }

  public static String getAsciiString(byte[] data) {
    return URIUtil.getAsciiString(data, 0, data.length);
  }

  /**
   * If the named charset is unsupported, the platform default charset is used.
   */
  public static byte[] getBytes(final String data, final String charset) {

    if (data == null) {
      throw new IllegalArgumentException("data may not be null");
    }
    if (charset == null || charset.length() == 0) {
      throw new IllegalArgumentException("charset may not be null or empty");
    }

    try {
      return data.getBytes(charset);
    } catch (UnsupportedEncodingException e) {
      Debug.i("Unsupported encoding: " + charset + ". System encoding used.");
      return data.getBytes();
    }
  }

  /**
   * Chars above 128 and the listed ASCII punctuation count as unsafe. Letters, digits and other
   * ASCII pass through unchanged.
   */
  private static boolean isUnSafe(char checkChar) {
    if ((checkChar > 128) || (checkChar < 0))
      return true;
    return " !*'();:@&=+$,/?%#[]'".indexOf(checkChar) < 0 ? false : true;
  }
}
