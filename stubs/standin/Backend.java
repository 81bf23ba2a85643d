/*
 * Stand-in for the app's own backend (app.example, api.example, server.example, api.service.example,
 * app.backend.example, emoji-server.example, app.musicres.example): one handler that dispatches on the
 * requested script name and answers from state kept in memory, seeded from stubs/standin/seed.json. It covers
 * sign-in (user_load), user info, follows and fans, posts and their lists, comments and replies, like/boo/share
 * counters, emoji categories and templates, SVGA stickers, videos (list, own, publish), the ad switch, the update
 * check, the music list and the web pages the app opens. Lists are paged by the page parameter (0-based,
 * 20 a page unless size says otherwise); every write shows in the next read.
 */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

final class Backend implements StandInServer.Handler {

    static final String[] HOSTS = {"app.example", "api.example", "server.example", "api.service.example",
            "app.backend.example", "emoji-server.example", "app.musicres.example"};

    private final JSONObject seed;
    private final Media media;
    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    private final Map<String, JSONObject> labels = new LinkedHashMap<>();
    private final List<JSONObject> follows = new ArrayList<>();
    private final List<JSONObject> posts = new ArrayList<>();
    private final List<JSONObject> comments = new ArrayList<>();
    private final List<JSONObject> replies = new ArrayList<>();
    private final List<JSONObject> templates = new ArrayList<>();
    private final List<JSONObject> stickers = new ArrayList<>();
    private final List<JSONObject> videos = new ArrayList<>();
    private int nextId = 10000;

    Backend(JSONObject seed, Media media) {
        this.seed = seed;
        this.media = media;
        for (JSONObject u : list("users")) {
            users.put(u.getString("openId"), u);
        }
        for (JSONObject l : list("labels")) {
            labels.put(l.getString("lableid"), l);
        }
        for (Object o : seed.getJSONArray("follows")) {
            JSONArray f = (JSONArray) o;
            follows.add(Json.obj("id", String.valueOf(nextId++), "f", f.getString(0), "t", f.getString(1), "time", f.getLongValue(2)));
        }
        posts.addAll(list("posts"));
        comments.addAll(list("comments"));
        replies.addAll(list("replies"));
        templates.addAll(list("templates"));
        stickers.addAll(list("stickers"));
        videos.addAll(list("videos"));
    }

    private List<JSONObject> list(String name) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : seed.getJSONArray(name)) {
            out.add((JSONObject) ((JSONObject) o).clone());
        }
        return out;
    }

    @Override
    public synchronized StandInServer.Response handle(StandInServer.Request r) throws IOException {
        String name = r.path.substring(r.path.lastIndexOf('/') + 1);
        int page = r.intParam("page", 0);
        int size = r.intParam("size", 20);
        switch (name) {
            case "user_load.php": return userLoad(r);
            case "user_getinfo.php":
            case "getUserInfo.php": return userInfo(r.param("openId"));
            case "user_postinfo.php": return userPostInfo(r);
            case "get_follows.php": return followList(r.param("openId"), true, page);
            case "get_fans.php": return followList(r.param("openId"), false, page);
            case "add_follow.php": return addFollow(r.param("f_Id"), r.param("t_Id"));
            case "deletle_follow.php": return deleteFollow(r.param("f_Id"), r.param("t_Id"));
            case "getHotResData.php": return hotPosts(r, page);
            case "getFollowResData.php": return followPosts(r.param("userid"), page);
            case "getUserResData.php": return userPosts(r.param("userid"), r.intParam("type", -1), page);
            case "getResInfo.php": return postInfo(r.param("id"), r.param("userid"));
            case "getHotUserData.php": return hotUsers(page);
            case "getNavigationData.php": return Json.wrap(true, seed.getJSONArray("navigation"));
            case "getComments.php": return postComments(r.param("id"), page);
            case "getCommentReplys.php": return commentReplies(r.param("commentid"), page);
            case "getUserComment.php": return userComments(r.param("uid"), page);
            case "add_comment.php": return addComment(r, false);
            case "add_reply.php": return addComment(r, true);
            case "add_res.php": return addPost(r);
            case "add_good.php": return count(r.param("ResId"), "good");
            case "add_bad.php": return count(r.param("ResId"), "bad");
            case "add_share.php": return count(r.param("ResId"), "share");
            case "getegpullType.php": return emojiTypes();
            case "getegpullTypeEmoje.php":
            case "getegpullTypeEmoje_V2.php": return emojiPage(t -> unquote(r.param("type")).equals(t.getString("type")), page, size);
            case "getSearchEgpullEmoje_V2.php": return emojiSearch(r.param("temp").replace(" ", ""), page, size);
            case "get_egpull_ls.php": return emojiPage(t -> true, page, size);
            case "getMoreEmojeSvgaRes.php": return stickers(page);
            case "addMoreEmojeSvgaRes.php": return useSticker(r.param("ResId"));
            case "getVideos.php": return videoPage(v -> true, page);
            case "video_getselfvideo.php": return videoPage(v -> r.param("openId").equals(v.getString("openId")), page);
            case "videos_isPublish.php": return videoIsPublished(r.param("openId"), r.param("name"));
            case "videos_inserVideoinfo.php": return insertVideo(r);
            case "getapp_adview_isdisplay.php": return adSwitch(r.param("app_stroe"));
            case "updataApp.php": return updateCheck(r.intParam("versioncode", 0));
            case "getmusic_data.php": return music(page, size);
            case "privacy_policy.html": return page("privacy");
            case "about_egpull_rule.html": return page("rule");
            case "about_egpull_us.html": return page("about");
            default:
                if (name.contains(".") && !name.endsWith(".php") && !name.endsWith(".html")) {
                    return media.handle(r);
                }
                return null;
        }
    }

    // ---- users and follows ----

    private JSONObject userView(String openId, String viewer) {
        JSONObject u = users.get(openId);
        JSONObject v = new JSONObject(true);
        v.put("openId", openId);
        v.put("nickname", u == null ? "" : u.getString("nickname"));
        v.put("image", u == null ? "" : u.getString("image"));
        v.put("sex", u == null ? "" : u.getString("sex"));
        if (u != null) {
            for (String k : new String[]{"monye", "king", "weixin", "qq", "douyin", "kuaishou"}) {
                v.put(k, u.getString(k) == null ? "" : u.getString(k));
            }
        }
        v.put("follow", countFollows(f -> openId.equals(f.getString("f"))));
        v.put("fans", countFollows(f -> openId.equals(f.getString("t"))));
        v.put("isFollow", follows(viewer, openId));
        return v;
    }

    private int countFollows(Predicate<JSONObject> p) {
        int n = 0;
        for (JSONObject f : follows) {
            if (p.test(f)) {
                n++;
            }
        }
        return n;
    }

    private boolean follows(String from, String to) {
        return from != null && countFollows(f -> from.equals(f.getString("f")) && to.equals(f.getString("t"))) > 0;
    }

    private StandInServer.Response userLoad(StandInServer.Request r) {
        String openId = r.param("openId");
        JSONObject reply = new JSONObject(true);
        if (openId.isEmpty()) {
            reply.put("J_return", false);
            reply.put("code", 0);
            reply.put("J_data", Json.result(0, "登录失败：缺少账号"));
            return Json.of(reply);
        }
        JSONObject u = users.get(openId);
        if (u == null) {
            u = Json.obj("openId", openId, "nickname", "", "image", "", "sex", "", "monye", "0", "king", "0",
                    "weixin", "", "qq", "", "douyin", "", "kuaishou", "");
            users.put(openId, u);
        }
        if (!r.param("nickname").isEmpty()) {
            u.put("nickname", r.param("nickname"));
        }
        if (!r.param("image").isEmpty()) {
            u.put("image", r.param("image"));
        }
        String sex = r.param("sex");
        if (!sex.isEmpty()) {
            u.put("sex", sex);
        }
        JSONObject data = Json.result(1, "登录成功");
        data.put("user", userView(openId, openId));
        reply.put("J_return", true);
        reply.put("code", 1);
        reply.put("J_data", data);
        return Json.of(reply);
    }

    private StandInServer.Response userInfo(String openId) {
        if (!users.containsKey(openId)) {
            return Json.fail("用户不存在");
        }
        JSONObject data = Json.result(1, "");
        JSONObject user = userView(openId, openId);
        data.put("user", user);
        data.put("fansNum", user.getIntValue("fans"));
        data.put("followNum", user.getIntValue("follow"));
        return Json.wrap(true, data);
    }

    private StandInServer.Response userPostInfo(StandInServer.Request r) {
        JSONObject u = users.get(r.param("openId"));
        if (u == null) {
            return Json.fail("用户不存在");
        }
        for (String k : new String[]{"weixin", "qq", "douyin", "kuaishou"}) {
            if (r.params.containsKey(k)) {
                u.put(k, r.param(k));
            }
        }
        JSONObject data = Json.result(1, "保存成功");
        data.put("user", userView(r.param("openId"), r.param("openId")));
        return Json.wrap(true, data);
    }

    /** FollowRecord rows, newest first: whom openId follows (isFollow: they follow back) or who follows openId. */
    private StandInServer.Response followList(String openId, boolean following, int page) {
        if (!users.containsKey(openId)) {
            return Json.fail("请先登录");
        }
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject f : follows) {
            if (openId.equals(f.getString(following ? "f" : "t"))) {
                String other = f.getString(following ? "t" : "f");
                rows.add(Json.obj("id", f.getString("id"), "_time", String.valueOf(f.getLongValue("time")),
                        "isFollow", following ? follows(other, openId) : follows(openId, other),
                        "user", userView(other, openId)));
            }
        }
        rows.sort(Comparator.comparing((JSONObject o) -> Long.parseLong(o.getString("_time"))).reversed());
        return Json.wrap(true, Json.array(Json.page(rows, page, 20)));
    }

    private StandInServer.Response addFollow(String from, String to) {
        if (!users.containsKey(from)) {
            return Json.fail("请先登录");
        }
        if (!users.containsKey(to) || from.equals(to)) {
            return Json.fail(from.equals(to) ? "不能关注自己" : "用户不存在");
        }
        if (!follows(from, to)) {
            follows.add(Json.obj("id", String.valueOf(nextId++), "f", from, "t", to, "time", Json.now()));
        }
        return Json.wrap(true, Json.result(1, "已关注"));
    }

    private StandInServer.Response deleteFollow(String from, String to) {
        boolean removed = follows.removeIf(f -> from.equals(f.getString("f")) && to.equals(f.getString("t")));
        return removed ? Json.wrap(true, Json.result(1, "取消成功")) : Json.fail("未关注该用户");
    }

    // ---- posts ----

    private JSONObject videoInfo(JSONObject p, String viewer) {
        String id = p.getString("videoid");
        String author = p.getString("openId");
        JSONArray arr = new JSONArray();
        if ("2".equals(p.getString("type"))) {
            String cover = p.getJSONArray("images").isEmpty() ? "" : p.getJSONArray("images").getString(0);
            arr.add(Json.obj("imgPath", cover, "resPath", p.getString("video")));
        } else {
            for (Object img : p.getJSONArray("images")) {
                arr.add(Json.obj("imgPath", img, "resPath", img));
            }
        }
        JSONObject v = new JSONObject(true);
        v.put("videoid", id);
        v.put("type", p.getString("type"));
        v.put("title", Json.base64(p.getString("title")));
        v.put("_time", Json.time(p.getLongValue("time")));
        v.put("lable", labels.get(p.getString("lableid")));
        v.put("user", userView(author, viewer));
        v.put("good", String.valueOf(p.getIntValue("good")));
        v.put("bad", String.valueOf(p.getIntValue("bad")));
        v.put("share", String.valueOf(p.getIntValue("share")));
        v.put("msgNum", countComments(c -> id.equals(c.getString("topic_id"))));
        v.put("isFollow", follows(viewer, author));
        v.put("errmsg", p.getString("errmsg"));
        v.put("path", p.getString("video"));
        v.put("fanNum", countFollows(f -> author.equals(f.getString("t"))));
        v.put("resInfos", Json.obj("arrlist", arr));
        return v;
    }

    private int countComments(Predicate<JSONObject> p) {
        int n = 0;
        for (JSONObject c : comments) {
            if (p.test(c)) {
                n++;
            }
        }
        for (JSONObject c : replies) {
            if (p.test(c)) {
                n++;
            }
        }
        return n;
    }

    private StandInServer.Response postPage(Predicate<JSONObject> filter, String viewer, int page) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject p : posts) {
            if (filter.test(p)) {
                rows.add(p);
            }
        }
        rows.sort(Comparator.comparingLong((JSONObject p) -> p.getLongValue("time")).reversed());
        JSONArray out = new JSONArray();
        for (JSONObject p : Json.page(rows, page, 20)) {
            out.add(videoInfo(p, viewer));
        }
        return Json.wrap(true, out);
    }

    private static boolean published(JSONObject p) {
        return p.getString("errmsg") == null || p.getString("errmsg").isEmpty();
    }

    /** Recommended (-1) or one type (0 text, 1 images, 2 video); isDis=1 leaves videos out. */
    private StandInServer.Response hotPosts(StandInServer.Request r, int page) {
        int type = r.intParam("type", -1);
        boolean noVideo = "1".equals(r.param("isDis"));
        return postPage(p -> published(p) && (type < 0 || String.valueOf(type).equals(p.getString("type")))
                && !(noVideo && "2".equals(p.getString("type"))), r.param("userid"), page);
    }

    private StandInServer.Response followPosts(String userid, int page) {
        if (!users.containsKey(userid)) {
            return Json.fail("登录后才能看到关注的人的动态");
        }
        return postPage(p -> published(p) && follows(userid, p.getString("openId")), userid, page);
    }

    /** A user's own posts: -1 all, -2 those the review turned down (errmsg set), 0/1/2 one type. */
    private StandInServer.Response userPosts(String userid, int type, int page) {
        return postPage(p -> userid.equals(p.getString("openId"))
                && (type == -1 || (type == -2 ? !published(p) : published(p) && String.valueOf(type).equals(p.getString("type")))),
                userid, page);
    }

    private StandInServer.Response postInfo(String id, String viewer) {
        JSONObject p = post(id);
        if (p == null) {
            return Json.fail("内容不存在或已删除");
        }
        JSONArray out = new JSONArray();
        out.add(videoInfo(p, viewer));
        return Json.wrap(true, out);
    }

    private JSONObject post(String id) {
        for (JSONObject p : posts) {
            if (p.getString("videoid").equals(id)) {
                return p;
            }
        }
        return null;
    }

    /** Users by fans, each as a VideoInfo (its user, fanNum and the user's latest post). */
    private StandInServer.Response hotUsers(int page) {
        List<String> ids = new ArrayList<>(users.keySet());
        ids.sort(Comparator.comparingInt((String id) -> countFollows(f -> id.equals(f.getString("t")))).reversed());
        JSONArray out = new JSONArray();
        for (String id : Json.page(ids, page, 20)) {
            JSONObject latest = null;
            for (JSONObject p : posts) {
                if (id.equals(p.getString("openId")) && published(p)
                        && (latest == null || p.getLongValue("time") > latest.getLongValue("time"))) {
                    latest = p;
                }
            }
            JSONObject v = latest != null ? videoInfo(latest, null)
                    : Json.obj("user", userView(id, null), "fanNum", countFollows(f -> id.equals(f.getString("t"))));
            out.add(v);
        }
        return Json.wrap(true, out);
    }

    private StandInServer.Response count(String resId, String field) {
        JSONObject p = post(resId);
        if (p == null) {
            return Json.fail("内容不存在");
        }
        p.put(field, p.getIntValue(field) + 1);
        JSONObject data = Json.result(1, "");
        data.put(field, p.getIntValue(field));
        return Json.wrap(true, data);
    }

    // ---- comments ----

    private JSONObject commentView(JSONObject c) {
        JSONObject p = post(c.getString("topic_id"));
        String id = c.getString("id");
        JSONObject v = new JSONObject(true);
        v.put("id", id);
        v.put("_time", Json.time(c.getLongValue("time")));
        v.put("contentType", c.getString("contentType"));
        v.put("content", "0".equals(c.getString("contentType")) ? Json.base64(c.getString("content")) : c.getString("content"));
        v.put("type", p == null ? "0" : p.getString("type"));
        v.put("toppic_title", Json.base64(p == null ? "" : p.getString("title")));
        v.put("topic_id", c.getString("topic_id"));
        v.put("replynum", c.containsKey("comment_id") ? 0 : countReplies(id));
        v.put("user", userView(c.getString("openId"), null));
        v.put("ip", c.getString("ip"));
        v.put("ipstr", c.getString("ipstr"));
        return v;
    }

    private int countReplies(String commentId) {
        int n = 0;
        for (JSONObject r : replies) {
            if (commentId.equals(r.getString("comment_id"))) {
                n++;
            }
        }
        return n;
    }

    private StandInServer.Response commentPage(List<JSONObject> source, Predicate<JSONObject> filter, boolean newestFirst, int page) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject c : source) {
            if (filter.test(c)) {
                rows.add(c);
            }
        }
        Comparator<JSONObject> byTime = Comparator.comparingLong(c -> c.getLongValue("time"));
        rows.sort(newestFirst ? byTime.reversed() : byTime);
        JSONArray out = new JSONArray();
        for (JSONObject c : Json.page(rows, page, 20)) {
            out.add(commentView(c));
        }
        return Json.wrap(true, out);
    }

    private StandInServer.Response postComments(String postId, int page) {
        if (post(postId) == null) {
            return Json.fail("内容不存在");
        }
        return commentPage(comments, c -> postId.equals(c.getString("topic_id")), true, page);
    }

    private StandInServer.Response commentReplies(String commentId, int page) {
        return commentPage(replies, c -> commentId.equals(c.getString("comment_id")), false, page);
    }

    private StandInServer.Response userComments(String uid, int page) {
        if (!users.containsKey(uid)) {
            return Json.fail("未登录");
        }
        List<JSONObject> all = new ArrayList<>(comments);
        all.addAll(replies);
        return commentPage(all, c -> uid.equals(c.getString("openId")), true, page);
    }

    /** A new post from PublishResActivity: Base64 title, comma-joined upload keys; label 1 until reviewed. */
    private StandInServer.Response addPost(StandInServer.Request r) {
        String openId = r.param("userid");
        if (!users.containsKey(openId)) {
            return Json.fail("请先登录");
        }
        JSONArray images = new JSONArray();
        for (String key : r.param("images").split(",")) {
            if (!key.isEmpty()) {
                images.add(media.urlOf(key));
            }
        }
        posts.add(Json.obj("videoid", String.valueOf(nextId++), "openId", openId, "type", r.param("type"),
                "title", Json.unbase64(r.param("title")), "time", Json.now(), "lableid", "1", "good", 0, "bad", 0,
                "share", 0, "errmsg", "", "images", images, "video", ""));
        return Json.wrap(true, Json.result(1, "发布成功"));
    }

    private StandInServer.Response addComment(StandInServer.Request r, boolean reply) {
        String from = r.param("from_uid");
        if (!users.containsKey(from)) {
            return Json.fail("请先登录");
        }
        JSONObject p = post(r.param("topic_id"));
        if (p == null) {
            return Json.fail("内容不存在");
        }
        String type = r.param("content_type").isEmpty() ? "0" : r.param("content_type");
        String content = "0".equals(type) ? Json.unbase64(r.param("content")) : media.urlOf(r.param("content"));
        if (content.trim().isEmpty()) {
            return Json.wrap(true, Json.result(0, "内容不能为空"));
        }
        JSONObject c = Json.obj("id", String.valueOf(nextId++), "topic_id", p.getString("videoid"), "openId", from,
                "contentType", type, "content", content, "time", Json.now(), "ip", "127.0.0.1", "ipstr", "本机");
        if (reply) {
            String commentId = r.param("comment_id");
            boolean found = false;
            for (JSONObject x : comments) {
                found |= x.getString("id").equals(commentId);
            }
            if (!found) {
                return Json.fail("评论不存在");
            }
            c.put("comment_id", commentId);
            c.put("to", r.param("to_uid"));
            replies.add(c);
        } else {
            comments.add(c);
        }
        return Json.wrap(true, Json.result(1, reply ? "回复成功" : "评论成功"));
    }

    // ---- emoji templates and stickers ----

    private static String unquote(String s) {
        String t = s.trim();
        while (t.length() > 0 && (t.charAt(0) == '\'' || t.charAt(0) == '"')) {
            t = t.substring(1);
        }
        while (t.length() > 0 && (t.endsWith("'") || t.endsWith("\""))) {
            t = t.substring(0, t.length() - 1);
        }
        return t;
    }

    private StandInServer.Response emojiTypes() {
        JSONArray out = new JSONArray();
        int i = 0;
        for (Object o : seed.getJSONArray("emojiTypes")) {
            String type = (String) o;
            JSONObject first = null;
            int n = 0;
            for (JSONObject t : templates) {
                if (type.equals(t.getString("type"))) {
                    first = first == null ? t : first;
                    n++;
                }
            }
            out.add(Json.obj("id", String.valueOf(++i), "name", type, "type", type,
                    "image", first == null ? "" : first.getString("image"), "mark", n));
        }
        return Json.wrap(true, out);
    }

    private StandInServer.Response emojiPage(Predicate<JSONObject> filter, int page, int size) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject t : templates) {
            if (filter.test(t)) {
                JSONObject item = (JSONObject) t.clone();
                item.put("title", t.getString("name"));
                rows.add(item);
            }
        }
        rows.sort(Comparator.comparing((JSONObject t) -> t.getString("time")).reversed());
        return Json.wrap(true, Json.array(Json.page(rows, page, size)));
    }

    private StandInServer.Response emojiSearch(String keyword, int page, int size) {
        if (keyword.isEmpty()) {
            return Json.wrap(false, new JSONArray());
        }
        String k = keyword.toLowerCase(Locale.ROOT);
        return emojiPage(t -> t.getString("name").toLowerCase(Locale.ROOT).contains(k) || t.getString("type").contains(keyword), page, size);
    }

    /**
     * ListResponse with the sticker list in "data" (ImageItem: imgName.arr holds the .svga frames), most used first.
     * isRequest tells the app this reply is the list to show (both sticker screens only take data when it is set).
     */
    private StandInServer.Response stickers(int page) {
        List<JSONObject> rows = new ArrayList<>(stickers);
        rows.sort(Comparator.comparingInt((JSONObject s) -> s.getIntValue("used")).reversed());
        JSONArray data = new JSONArray();
        int index = page * 20;
        for (JSONObject s : Json.page(rows, page, 20)) {
            JSONArray arr = new JSONArray();
            for (Object path : s.getJSONArray("arr")) {
                arr.add(Json.obj("imgPath", path));
            }
            data.add(Json.obj("id", s.getString("id"), "name", s.getString("name"), "imgpath", s.getString("imgpath"),
                    "thoumlimage", s.getString("imgpath"), "bigimage", s.getString("imgpath"), "imgType", s.getString("imgType"),
                    "imgNumber", String.valueOf(s.getIntValue("used")), "index", index++, "isAdview", false,
                    "imgName", Json.obj("arr", arr)));
        }
        JSONObject reply = new JSONObject(true);
        reply.put("J_return", true);
        reply.put("J_data", "");
        reply.put("isRequest", true);
        reply.put("data", data);
        return Json.of(reply);
    }

    private StandInServer.Response useSticker(String id) {
        for (JSONObject s : stickers) {
            if (s.getString("id").equals(id)) {
                s.put("used", s.getIntValue("used") + 1);
                return Json.wrap(true, Json.result(1, ""));
            }
        }
        return Json.fail("贴纸不存在");
    }

    // ---- videos ----

    private StandInServer.Response videoPage(Predicate<JSONObject> filter, int page) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject v : videos) {
            if (filter.test(v)) {
                rows.add(v);
            }
        }
        rows.sort(Comparator.comparingLong((JSONObject v) -> v.getLongValue("time")).reversed());
        JSONArray out = new JSONArray();
        for (JSONObject v : Json.page(rows, page, 20)) {
            JSONObject u = users.get(v.getString("openId"));
            JSONObject item = (JSONObject) v.clone();
            item.put("nickname", u == null ? "" : u.getString("nickname"));
            item.put("image", u == null ? "" : u.getString("image"));
            item.put("title", v.getString("name"));
            item.put("time", Json.time(v.getLongValue("time")));
            out.add(item);
        }
        return Json.wrap(true, out);
    }

    private boolean hasVideo(String openId, String key) {
        String url = media.urlOf(key);
        for (JSONObject v : videos) {
            if (v.getString("openId").equals(openId) && url.equals(v.getString("videopath"))) {
                return true;
            }
        }
        return false;
    }

    /** {code:1} when this user has not published a video under that name yet, {code:0} when it is there. */
    private StandInServer.Response videoIsPublished(String openId, String name) {
        if (!users.containsKey(openId) || name.isEmpty()) {
            return Json.of(Json.result(-1, "请先登录"));
        }
        return Json.of(hasVideo(openId, name) ? Json.result(0, "当前视频已经在服务器上") : Json.result(1, "可以发布"));
    }

    private StandInServer.Response insertVideo(StandInServer.Request r) {
        String openId = r.param("openId");
        if (!users.containsKey(openId) || r.param("path").isEmpty()) {
            return Json.of(Json.result(0, "发布失败"));
        }
        if (hasVideo(openId, r.param("path"))) {
            return Json.of(Json.result(0, "当前视频已经在服务器上"));
        }
        videos.add(Json.obj("id", String.valueOf(nextId++), "openId", openId, "name", r.param("name"),
                "content", r.param("content"), "type", r.param("type"), "videopath", media.urlOf(r.param("path")),
                "imagepath", media.urlOf(r.param("imagepath")), "time", Json.now()));
        return Json.of(Json.result(1, "发布成功"));
    }

    /** The background-music list: ContentItem {id, name, time_size (seconds), musicpath}. */
    private StandInServer.Response music(int page, int size) {
        JSONArray out = new JSONArray();
        for (JSONObject m : Json.page(list("music"), page, size)) {
            out.add(Json.obj("id", m.getString("id"), "name", m.getString("name"), "time_size", m.getString("time_size"),
                    "musicpath", m.getString("musicpath")));
        }
        return Json.wrap(true, out);
    }

    // ---- app switches and pages ----

    /** J_return true tells the app to hide ads: only the stores listed in app.adStores show them. */
    private StandInServer.Response adSwitch(String store) {
        boolean adsShown = seed.getJSONObject("app").getJSONArray("adStores").contains(store);
        return Json.wrap(!adsShown, new JSONArray());
    }

    private StandInServer.Response updateCheck(int versionCode) {
        JSONObject app = seed.getJSONObject("app");
        if (versionCode >= app.getIntValue("latestVersionCode")) {
            return Json.wrap(false, Json.result(0, "已经是最新版本了"));
        }
        return Json.wrap(true, Json.obj("comment", app.getString("updateNote"), "version", app.getString("latestVersionName"),
                "upcode", versionCode < app.getIntValue("forcedBelow") ? "1" : "0", "url", app.getString("apkUrl")));
    }

    private StandInServer.Response page(String name) {
        return Sites.article(seed.getJSONObject("pages").getJSONObject(name));
    }
}
