/*
 * Computes the MD5 of a byte array and writes each of its 16 bytes as two lower-case hex
 * characters, giving a 32-character string.
 */
package com.pridatra.npc.egpullhair.net;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as lower-case hex strings (used for WeChat Pay nonces and signatures).
 */
public class DigestUtil {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static String digest(byte[] data) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(data);
            char[] out = new char[md5.length * 2];
            for (int i = 0; i < md5.length; i++) {
                // Masking after the shift drops sign extension: byte 0xA7 gives index 0xa, then
                // 0x7, so the output is "a7".
                out[i * 2] = HEX[(md5[i] >> 4) & 0x0f];
                out[i * 2 + 1] = HEX[md5[i] & 0x0f];
            }
            return new String(out);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
