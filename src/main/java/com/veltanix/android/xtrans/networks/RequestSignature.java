/*
 * Builds HMAC-SHA1 request signatures: a random hex nonce, a base string joining method, URL and
 * parameters, and the signed, encoded result.
 */
package com.veltanix.android.xtrans.networks;

import com.veltanix.android.xtrans.utils.Debug;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class RequestSignature {

  public final static String MAC_NAME = "HmacSHA1";

  public String createNonce() {
    String nonce = "";
    try {
      // A random int as decimal text is hashed with SHA-1 into 20 bytes, giving 40 hex characters.
      // Any failure returns "".
      SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
      String randomInt = new Integer(sr.nextInt()).toString();
      MessageDigest md = MessageDigest.getInstance("SHA-1");
      byte[] digestInt = md.digest(randomInt.getBytes());
      nonce = hexEncode(digestInt);
    } catch (Exception e) {
      // do nothing
    }
    return nonce;
  }

  public String createSignatureBase(String method, String url, String params) {
    StringBuffer buf = new StringBuffer();
    buf.append(method);
    buf.append("&");
    buf.append(URIUtil.encode(url));
    buf.append("&");
    // The already joined query string is encoded again as a whole.
    buf.append(URIUtil.encode(params));
    Debug.e("Signature base",buf.toString());
    return buf.toString();
  }

  public String createRequestSignature(String signatureBase, String oauthConsumerSecretKey,
      String oauthTokenSecret) throws Exception {

    try {
      // The key is both secrets encoded and joined by "&"; an empty token secret leaves a trailing
      // "&".
      byte[] keyBytes =
          (URIUtil.encode(oauthConsumerSecretKey) + "&" + URIUtil.encode(oauthTokenSecret))
              .getBytes("UTF-8");
      SecretKeySpec key = new SecretKeySpec(keyBytes, MAC_NAME);
      Mac mac = Mac.getInstance(MAC_NAME);
      mac.init(key);
      byte[] text = signatureBase.getBytes("UTF-8");
      byte[] signatureBytes = mac.doFinal(text);
      // The 20-byte HMAC is Base64-encoded, trimmed, then URI-encoded.
      return URIUtil.encode(Base64.encodeBytes(signatureBytes).trim());
    } catch (GeneralSecurityException e) {
      // Both catches rethrow unchanged, as do all other exceptions.
      throw e;
    } catch (UnsupportedEncodingException e) {
      throw e;
    }
  }

  private String hexEncode(byte[] aInput) {
    StringBuilder result = new StringBuilder();
    char[] digits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e',
        'f'};
    for (int idx = 0; idx < aInput.length; ++idx) {
      byte b = aInput[idx];
      // The byte is widened with its sign, but the mask keeps 0..240, so the shift gives 0..15;
      // for example 0xA7 gives "a7".
      result.append(digits[(b & 0xf0) >> 4]);
      result.append(digits[b & 0x0f]);
    }
    return result.toString();
  }

}
