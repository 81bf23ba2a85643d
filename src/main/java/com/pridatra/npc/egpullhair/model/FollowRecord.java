/*
 * Serializable record tying an id and _time to a UserProfile and a follow flag.
 */
package com.pridatra.npc.egpullhair.model;

import java.io.Serializable;

public class FollowRecord implements Serializable {
    public String id,_time;
    public UserProfile user;
    public boolean isFollow;
}
