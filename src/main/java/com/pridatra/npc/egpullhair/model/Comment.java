/*
 * Serializable record of one comment: ids, text, several type strings, a reply count, the posting
 * UserProfile, review and pay status ints, IP strings and a flag for UI selection.
 */
package com.pridatra.npc.egpullhair.model;

import java.io.Serializable;

public class Comment implements Serializable{
    public String id;
    public String monye;
    public String _time;
    public String tablename;
    public String content;
    public String type;
    public String contentType;
    public String toppic_title;
    public String topic_id;
    public int replynum;
    public UserProfile user;
    public int reviewStatus;
    public int paystatus;
    public String reviewMsg;
    public String ip,ipstr;

    public boolean isSelected;

}
