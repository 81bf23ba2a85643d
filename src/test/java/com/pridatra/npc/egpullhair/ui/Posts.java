/*
 * Test helpers that read posts, comments and replies from the backend's list endpoints, post forms
 * as another user, Base64-encode text as the app does, and make WeChat present under Robolectric.
 * Each list call opens its URL, parses the body as a ListResponse and then parses that response's
 * J_data string again as a list of the requested type. installWeChat must run before a screen
 * shares, because it puts the package and its settings provider in place.
 */
package com.pridatra.npc.egpullhair.ui;

import com.alibaba.fastjson.JSON;
import com.pridatra.npc.egpullhair.model.Comment;
import com.pridatra.npc.egpullhair.model.ListResponse;
import com.pridatra.npc.egpullhair.model.VideoInfo;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** WeChat's presence, and posts and comments as the app's lists receive them from the stand-in backend (what their callers hand on). */
final class Posts {

    private Posts() {
    }

    /**
     * Parsing takes two steps: first the outer envelope, then its J_data field, which holds the
     * list as a JSON string.
     */
    private static <T> List<T> list(String url, Class<T> type) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ListResponse r = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), ListResponse.class);
            return JSON.parseArray(r.J_data, type);
        }
    }

    /** WeChat as its SDK finds it: the package com.tencent.mm signed with WeChat's certificate. */
    static void installWeChat() throws Exception {
        // The signature is read by reflection from the SDK's own field, so the installed package
        // is signed with exactly what the SDK compares against.
        java.lang.reflect.Field cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        cert.setAccessible(true);
        android.content.pm.PackageInfo wechat = new android.content.pm.PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new android.content.pm.Signature[]{new android.content.pm.Signature((String) cert.get(null))};
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        // Registering under this authority lets the SDK's settings queries reach WeChatSettings.
        org.robolectric.Robolectric.buildContentProvider(WeChatSettings.class).create("com.tencent.mm.sdk.plugin.provider");
    }

    /** WeChat's settings provider, which the SDK asks for the WeChat build (a current one: mini programs supported). */
    public static class WeChatSettings extends android.content.ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query returns one row whose key is the first selection argument, so any key
            // gets the same value; args must hold at least one element or args[0] throws.
            android.database.MatrixCursor row = new android.database.MatrixCursor(new String[]{"_id", "key", "type", "value"});
            row.addRow(new Object[]{1, args[0], 1, "638058496"});
            return row;
        }
    }

    /** Posts a form as another user of the backend would (to make a list longer than a page). */
    static void send(String url, String form) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new URL(url).openConnection();
        // setDoOutput makes the connection send a body, so the request goes out as a POST.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // Any status other than 200 stops the test with the URL and code, so a failed setup does
        // not surface later as a wrong count.
        if (c.getResponseCode() != 200) {
            throw new IllegalStateException(url + " -> " + c.getResponseCode());
        }
        c.getInputStream().close();
    }

    /** Text for the backend as the app sends it (Base64). */
    static String base64(String text) {
        // The Base64 text is URL-encoded too, so +, / and = survive inside the form body; for
        // example "a" becomes YQ== and then YQ%3D%3D.
        return java.net.URLEncoder.encode(java.util.Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
    }

    static VideoInfo post(String id) throws Exception {
        // The endpoint answers with a list and the post is its first entry; an unknown id gives an
        // empty list, and get(0) throws.
        return list("http://app.example//egpull/getResInfo.php?id=" + id, VideoInfo.class).get(0);
    }

    static List<Comment> comments(String postId) throws Exception {
        return list("http://api.example//egpull/getComments.php?id=" + postId + "&page=0", Comment.class);
    }

    static List<Comment> replies(String postId, String commentId) throws Exception {
        return list("http://app.example//egpull/getCommentReplys.php?id=" + postId + "&commentid=" + commentId + "&page=0", Comment.class);
    }
}
