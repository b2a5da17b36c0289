package com.veltanix.android.xtrans.networks;

public class Base64 {

    /**
     * Standard Base64 with padding and no line breaks.
     */
    public static String encodeBytes(byte[] source) {
        return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
    }
}
