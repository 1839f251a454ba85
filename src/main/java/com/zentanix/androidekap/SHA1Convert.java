package com.zentanix.androidekap;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** SHA-1 digest of a text (UTF-8) as lower-case hex, as the offer-key QR code carries it after "&". */
public class SHA1Convert {

    public static String getHash(String text) throws NoSuchAlgorithmException {
        byte[] ozet = MessageDigest.getInstance("SHA-1").digest(text.getBytes(Charset.forName("UTF-8")));
        StringBuilder sb = new StringBuilder();
        for (byte b : ozet)
            sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }
}
