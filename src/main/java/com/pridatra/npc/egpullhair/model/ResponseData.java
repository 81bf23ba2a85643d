/*
 * Serializable payload with an int code, a message, a UserProfile, an Order, fan and follow
 * counts, and good and bad counts.
 */
package com.pridatra.npc.egpullhair.model;

import java.io.Serializable;

public class ResponseData implements Serializable{
    public int code;
    public String msg;
    public UserProfile user;
    public Order order;

    public int fansNum;//粉丝数
    public int followNum;//关注数

    public int good;//好评
    public int bad;//坏评
}
