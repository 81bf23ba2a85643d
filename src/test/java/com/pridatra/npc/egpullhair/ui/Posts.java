package com.pridatra.npc.egpullhair.ui;

import com.alibaba.fastjson.JSON;
import com.pridatra.npc.egpullhair.model.Comment;
import com.pridatra.npc.egpullhair.model.ListResponse;
import com.pridatra.npc.egpullhair.model.VideoInfo;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** Posts and comments as the app's lists receive them from the stand-in backend (what their callers hand on). */
final class Posts {

    private Posts() {
    }

    private static <T> List<T> list(String url, Class<T> type) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ListResponse r = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), ListResponse.class);
            return JSON.parseArray(r.J_data, type);
        }
    }

    static VideoInfo post(String id) throws Exception {
        return list("http://app.example//egpull/getResInfo.php?id=" + id, VideoInfo.class).get(0);
    }

    static List<Comment> comments(String postId) throws Exception {
        return list("http://api.example//egpull/getComments.php?id=" + postId + "&page=0", Comment.class);
    }

    static List<Comment> replies(String postId, String commentId) throws Exception {
        return list("http://app.example//egpull/getCommentReplys.php?id=" + postId + "&commentid=" + commentId + "&page=0", Comment.class);
    }
}
