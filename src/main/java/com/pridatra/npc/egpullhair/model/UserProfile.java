/*
 * Serializable user profile with openId, nickname, image, follow and fans counts, monye, a follow
 * flag, sex, four account strings and king.
 */
package com.pridatra.npc.egpullhair.model;

import java.io.Serializable;

public class UserProfile implements Serializable{
    public String openId;
    public String nickname;
    public String image;
    public int follow;//关注数
    public int fans;//粉丝数
    public String monye;
    public boolean isFollow;

    public String sex;
    public String qq,weixin,douyin,kuaishou;

    public String king;
}
