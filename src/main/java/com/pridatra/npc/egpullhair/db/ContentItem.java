/*
 * Serializable data record with public String fields and one int field, mark. It has no methods,
 * so values are set and read directly. ItemsResult carries a list of these records.
 */
package com.pridatra.npc.egpullhair.db;

import java.io.Serializable;

public class ContentItem implements Serializable
{
    public String content;
    public String faceType;

    public String options;
    public String chat;
    public String name;
    public String nickname;
    public String id;
    public String title;
    public String time;
    public String image;
    public String url;
    public String openId;
    public String thumbimage;
    public String musicpath;
    public String videopath;
    public String imagepath;
    public String gifpath;

    public String type;
    public String points;

    public String points_v2;
    public String time_size;
    public String icon;
    public String sex;
    public String image_url;
    public String activity;
    public String ip;
    public String ipstr;
    public String body_path_tag;

    public String master_path_tag;
    public String face_2_path_tag;
    public String face_path_tag;
    public String start;
    public String end;

    public String start_id;
    public String end_id;

    /**
     * mark is the only non-String field, so it defaults to 0 when not set.
     */
    public int mark;
}
