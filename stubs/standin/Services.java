/*
 * Stand-in for the two outside services the app signs in and uploads with: WeChat's OAuth API
 * (api.weixin.qq.com sns/oauth2/access_token and sns/userinfo: a sign-in code is exchanged once for an access
 * token bound to the code's account, the seed's "wechat" accounts or one derived from the code) and Qiniu
 * cloud storage as the served qiniu-android-sdk 7.3.15 uses it (the zone query at uc.qbox.me /v2/query, then
 * a multipart form POST of token, key and file to the zone's up host). An upload with a well-formed,
 * unexpired token whose scope is the known bucket is stored under its key and served by Media at
 * media.example/<key>.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.CRC32;

final class Services implements StandInServer.Handler {

    static final String WECHAT_HOST = "api.weixin.qq.com";
    static final String ZONE_HOST = "uc.qbox.me";
    /** The up hosts the SDK's FixedZone/AutoZone may name; the zone query answers with the first two. */
    static final String[] UP_HOSTS = {"upload.qiniup.com", "up.qiniup.com", "upload.qbox.me", "up.qbox.me",
            "upload-z1.qiniup.com", "up-z1.qiniup.com", "upload-z2.qiniup.com", "up-z2.qiniup.com",
            "upload-na0.qiniup.com", "up-na0.qiniup.com", "upload-as0.qiniup.com", "up-as0.qiniup.com"};

    private final JSONObject seed;
    private final Media media;
    private final Map<String, JSONObject> tokens = new LinkedHashMap<>();
    private final Set<String> usedCodes = new HashSet<>();

    Services(JSONObject seed, Media media) {
        this.seed = seed;
        this.media = media;
    }

    @Override
    public synchronized StandInServer.Response handle(StandInServer.Request r) throws IOException {
        if (WECHAT_HOST.equals(r.host)) {
            if (r.path.endsWith("/sns/oauth2/access_token")) {
                return accessToken(r);
            }
            if (r.path.endsWith("/sns/userinfo")) {
                return userInfo(r);
            }
            return wxError(40066, "invalid url");
        }
        if (ZONE_HOST.equals(r.host)) {
            return r.path.endsWith("/query") ? zone(r) : null;
        }
        return "POST".equals(r.method) ? upload(r) : qiniuError(405, "only form upload (POST) is served");
    }

    // ---- WeChat ----

    private static StandInServer.Response wxError(int code, String msg) {
        return Json.of(Json.obj("errcode", code, "errmsg", msg));
    }

    private JSONObject account(String code) {
        for (Object o : seed.getJSONArray("wechat")) {
            JSONObject a = (JSONObject) o;
            if (code.equals(a.getString("code"))) {
                return a;
            }
        }
        String id = "wxo_" + hex(sha1(code.getBytes(StandardCharsets.UTF_8))).substring(0, 16);
        return Json.obj("openid", id, "nickname", "微信用户" + id.substring(id.length() - 4), "sex", 0,
                "headimgurl", "http://thirdwx.qlogo.cn/mmopen/" + id + "/132");
    }

    private StandInServer.Response accessToken(StandInServer.Request r) {
        String code = r.param("code");
        // Only the presence of appid and secret is checked here, whereas WeChat rejects an appid
        // or secret that does not belong to a registered app.
        if (r.param("appid").isEmpty() || r.param("secret").isEmpty()) {
            return wxError(40013, "invalid appid");
        }
        if (!"authorization_code".equals(r.param("grant_type"))) {
            return wxError(40002, "invalid grant_type");
        }
        if (code.isEmpty()) {
            return wxError(40029, "invalid code");
        }
        // Any non-empty, unused code is accepted here and mapped to an account derived from its
        // SHA-1, whereas WeChat answers a code it never issued with errcode 40029.
        if (!usedCodes.add(code)) {
            return wxError(40163, "code been used");
        }
        JSONObject account = account(code);
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, account);
        // The 7200-second expires_in is only reported, and tokens stored here never lapse, unlike
        // WeChat access tokens, which stop working once that time has passed.
        return Json.of(Json.obj("access_token", token, "expires_in", 7200, "refresh_token", UUID.randomUUID().toString().replace("-", ""),
                "openid", account.getString("openid"), "scope", "snsapi_userinfo"));
    }

    private StandInServer.Response userInfo(StandInServer.Request r) {
        JSONObject account = tokens.get(r.param("access_token"));
        if (account == null || !account.getString("openid").equals(r.param("openid"))) {
            return wxError(40001, "invalid credential, access_token is invalid or not latest");
        }
        // unionid here just repeats the openid, whereas WeChat issues a unionid that is distinct
        // from the per-app openid.
        return Json.of(Json.obj("openid", account.getString("openid"), "nickname", account.getString("nickname"),
                "sex", account.getIntValue("sex"), "province", "", "city", "", "country", "CN",
                "headimgurl", account.getString("headimgurl"), "privilege", new JSONArray(), "unionid", account.getString("openid")));
    }

    // ---- Qiniu ----

    private static StandInServer.Response qiniuError(int status, String msg) {
        StandInServer.Response res = Json.of(Json.obj("error", msg));
        res.status = status;
        res.headers.put("X-Reqid", UUID.randomUUID().toString());
        return res;
    }

    /** AutoZone's query: where this bucket uploads ({ttl, up:{acc,src,old_acc,old_src:{main,backup}}}). */
    private StandInServer.Response zone(StandInServer.Request r) {
        if (r.param("bucket").isEmpty()) {
            return qiniuError(400, "bucket required");
        }
        // The same two hosts are returned for every bucket, and the query's access key is ignored,
        // while Qiniu answers with the up hosts of the bucket's own region.
        JSONObject hosts = Json.obj("main", Json.array(java.util.Collections.singletonList(UP_HOSTS[0])),
                "backup", Json.array(java.util.Collections.singletonList(UP_HOSTS[1])));
        JSONObject up = Json.obj("acc", hosts, "src", hosts, "old_acc", hosts, "old_src", hosts);
        StandInServer.Response res = Json.of(Json.obj("ttl", 86400, "up", up));
        res.headers.put("X-Reqid", UUID.randomUUID().toString());
        return res;
    }

    private StandInServer.Response upload(StandInServer.Request r) {
        String type = r.headers.getOrDefault("content-type", "");
        int b = type.indexOf("boundary=");
        if (!type.startsWith("multipart/form-data") || b < 0) {
            return qiniuError(400, "multipart form expected");
        }
        String boundary = type.substring(b + 9).replace("\"", "").split(";")[0].trim();
        Map<String, byte[]> parts = multipart(r.body, boundary);
        String token = parts.containsKey("token") ? new String(parts.get("token"), StandardCharsets.UTF_8) : "";
        byte[] file = parts.get("file");
        if (file == null) {
            return qiniuError(400, "file is empty");
        }
        String[] t = token.split(":");
        JSONObject policy;
        try {
            // Only the policy part of the token is decoded, and the access key and HMAC-SHA1
            // signature in the other parts are never verified, unlike Qiniu, which rejects a token
            // whose signature does not match.
            policy = JSON.parseObject(new String(Base64.getUrlDecoder().decode(t[t.length - 1].replace("=", "")), StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            return qiniuError(401, "bad token");
        }
        if (t.length != 3 || policy == null || policy.getString("scope") == null) {
            return qiniuError(401, "bad token");
        }
        if (policy.getLongValue("deadline") != 0 && policy.getLongValue("deadline") < Json.now()) {
            return qiniuError(401, "expired token");
        }
        String[] scope = policy.getString("scope").split(":", 2);
        if (!"emojevideo".equals(scope[0])) {
            return qiniuError(631, "no such bucket");
        }
        if (parts.containsKey("crc32")) {
            CRC32 crc = new CRC32();
            crc.update(file);
            if (!String.valueOf(crc.getValue()).equals(new String(parts.get("crc32"), StandardCharsets.UTF_8).trim())) {
                return qiniuError(406, "crc32 not match");
            }
        }
        // This hash is URL-safe Base64 of the bare SHA-1 digest, while Qiniu's etag for a file of
        // up to 4 MB puts the byte 0x16 before the digest before encoding.
        String hash = Base64.getUrlEncoder().encodeToString(sha1(file));
        String key = parts.containsKey("key") ? new String(parts.get("key"), StandardCharsets.UTF_8)
                : scope.length > 1 ? scope[1] : hash;
        if (scope.length > 1 && !scope[1].equals(key)) {
            return qiniuError(403, "key doesn't match with scope");
        }
        if (media.stored(key) && scope.length == 1) {
            return qiniuError(614, "file exists");
        }
        media.store(key, file);
        StandInServer.Response res = Json.of(Json.obj("hash", hash, "key", key));
        res.headers.put("X-Reqid", UUID.randomUUID().toString());
        return res;
    }

    /** The named parts of a multipart/form-data body. */
    private static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), start);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            int n = headers.indexOf("name=\"");
            if (n >= 0) {
                String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
                byte[] value = new byte[next - headersEnd - 4];
                System.arraycopy(body, headersEnd + 4, value, 0, value.length);
                parts.put(name, value);
            }
            pos = next + 2;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] sha1(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-1").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] data) {
        StringBuilder b = new StringBuilder();
        for (byte x : data) {
            b.append(String.format("%02x", x));
        }
        return b.toString();
    }
}
