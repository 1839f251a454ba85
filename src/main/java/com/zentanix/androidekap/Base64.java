package com.zentanix.androidekap;

/**
 * Basic yetkilendirme basligi icin Base64 kodlama.
 */
public class Base64 {

    public static String encodeBytes(byte[] source) {
        return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
    }
}
