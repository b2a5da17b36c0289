/*
 * Recomputes TiketuxSignedUrl signatures independently and compares them with what the class
 * produces. sign builds the base string from the method, the encoded URL and the encoded query,
 * joined by "&". It then takes HMAC-SHA1 of that with the fixed key, Base64-encodes the result and
 * percent-encodes it. The last test checks HttpParams' query-string rules directly.
 */
package com.veltanix.android.xtrans.networks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class TiketuxSignedUrlTest {

    private static final String URL = "https://api.travel-service.example/v2/jadwal.json";

    /** RFC 3986 encoding done by the test itself. */
    private static String enc(String s) throws Exception {
        // URLEncoder form-encodes, so the replacements give RFC 3986 output: "BDG 1" becomes
        // "BDG%201", "*" becomes "%2A", and "~" stays literal.
        return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    private static String sign(String method, String query) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec("YOUR_CLIENT_ID&YOUR_CLIENT_SECRET".getBytes("UTF-8"), "HmacSHA1"));
        byte[] raw = mac.doFinal((method + "&" + enc(URL) + "&" + enc(query)).getBytes("UTF-8"));
        return enc(java.util.Base64.getEncoder().encodeToString(raw));
    }

    @Test
    public void signedUrlIsSortedAndVerifies() throws Exception {
        TiketuxSignedUrl signed = new TiketuxSignedUrl(RuntimeEnvironment.getApplication(), URL);
        signed.addParam("tanggal", "2026-12-20");
        signed.addParam("asal", "BDG 1");
        String url = signed.getSignedUrl(TiketuxSignedUrl.AUTH_LEVEL_1);

        // The +1 skips the single separator after URL.
        String query = url.substring(URL.length() + 1);
        int at = query.indexOf("&auth_signature=");
        // auth_signature is appended last, so everything before it is the part that was signed.
        String signedPart = query.substring(0, at);
        List<String> keys = new ArrayList<>();
        for (String pair : signedPart.split("&")) keys.add(pair.substring(0, pair.indexOf('=')));
        // Keys come out sorted alphabetically, with the auth parameters mixed in among the
        // caller's.
        assertEquals(Arrays.asList("asal", "auth_client_id", "auth_nonce", "auth_timestamp", "tanggal"), keys);
        assertTrue(signedPart.contains("asal=BDG%201"));
        // The nonce is 40 characters long.
        assertEquals(40, Uri.parse(url).getQueryParameter("auth_nonce").length());
        assertEquals(sign("GET", signedPart), query.substring(at + "&auth_signature=".length()));
    }

    @Test
    public void signedPostIsTheBodyOnly() throws Exception {
        TiketuxSignedUrl signed = new TiketuxSignedUrl(RuntimeEnvironment.getApplication(), URL);
        signed.addParam("kode", "X1");
        String body = signed.getSignedPost(TiketuxSignedUrl.AUTH_LEVEL_1);
        int at = body.indexOf("&auth_signature=");
        // The body starts with auth_client_id because that key sorts before "kode".
        assertTrue(body.startsWith("auth_client_id=YOUR_CLIENT_ID&"));
        assertEquals(sign("POST", body.substring(0, at)), body.substring(at + "&auth_signature=".length()));
    }

    @Test
    public void firstValueWinsAndUnsafeCharsAreEncoded() {
        HttpParams params = new HttpParams();
        params.put("b", new HttpValues("x y&z"));
        params.put("b", new HttpValues("later"));
        params.put("a", new HttpValues(null));
        // The second put on "b" is ignored, so the first value wins; null becomes empty; keys are
        // sorted; space and "&" are encoded as %20 and %26.
        assertEquals("a=&b=x%20y%26z", params.getQueryString());
    }
}
