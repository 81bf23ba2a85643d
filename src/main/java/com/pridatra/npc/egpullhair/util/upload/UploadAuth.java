package com.pridatra.npc.egpullhair.util.upload;

import com.qiniu.android.utils.UrlSafeBase64;

import org.json.JSONObject;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Makes Qiniu upload tokens from an access key / secret key pair:
 * "accessKey:urlsafe_base64(hmac_sha1(secretKey, encodedPolicy)):encodedPolicy", where
 * encodedPolicy is the url-safe Base64 of the put policy {"scope":bucket,"deadline":unixSeconds}.
 */
public class UploadAuth {

    /** How long a token stays valid, in seconds. */
    private static final long EXPIRES = 3600;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final String accessKey;
    private final byte[] secretKey;

    private UploadAuth(String accessKey, String secretKey) {
        this.accessKey = accessKey;
        this.secretKey = secretKey.getBytes(UTF8);
    }

    public static UploadAuth create(String accessKey, String secretKey) {
        return new UploadAuth(accessKey, secretKey);
    }

    /**
     * Upload token for the whole bucket (any key), valid for one hour.
     */
    public String uploadToken(String bucket) {
        long deadline = System.currentTimeMillis() / 1000 + EXPIRES;
        String policy = "{\"scope\":" + JSONObject.quote(bucket) + ",\"deadline\":" + deadline + "}";
        String encodedPolicy = UrlSafeBase64.encodeToString(policy.getBytes(UTF8));
        String sign = UrlSafeBase64.encodeToString(hmacSha1(secretKey, encodedPolicy.getBytes(UTF8)));
        return accessKey + ":" + sign + ":" + encodedPolicy;
    }

    /**
     * Same token as {@link #uploadToken(String)}.
     */
    public String createToken(String bucket) {
        return uploadToken(bucket);
    }

    /**
     * HMAC-SHA1 (RFC 2104) written over MessageDigest, so that an empty key (which
     * javax.crypto's SecretKeySpec refuses) still gives a signature.
     */
    private static byte[] hmacSha1(byte[] key, byte[] data) {
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            final int block = 64;
            if (key.length > block) {
                key = sha1.digest(key);
            }
            byte[] ipad = new byte[block];
            byte[] opad = new byte[block];
            for (int i = 0; i < block; i++) {
                byte k = i < key.length ? key[i] : 0;
                ipad[i] = (byte) (k ^ 0x36);
                opad[i] = (byte) (k ^ 0x5c);
            }
            sha1.reset();
            sha1.update(ipad);
            sha1.update(data);
            byte[] inner = sha1.digest();
            sha1.reset();
            sha1.update(opad);
            sha1.update(inner);
            return sha1.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
