/*
 * Serializable video entry with fan and message counts, ad and follow flags, id, type, title and
 * time. It also holds a Label, a path, good, bad and share strings, an error message, a
 * UserProfile and a ResInfo with its resources.
 */
package com.pridatra.npc.egpullhair.model;

import java.io.Serializable;

public class VideoInfo implements Serializable {
    public int fanNum;
    public int msgNum;
    public boolean isAdView;
    public String videoid;
    public String type,title,_time;
    public boolean isFollow;

    public Label lable;
    public String path;
    public String good;
    public String bad;
    public String share;
    public String errmsg;

    public UserProfile user;

    public ResInfo resInfos;

}
