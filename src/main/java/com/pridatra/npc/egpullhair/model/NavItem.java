/*
 * Serializable navigation entry with an int type, type and title names, openId, a link URL and an
 * isSelf flag.
 */
package com.pridatra.npc.egpullhair.model;

import java.io.Serializable;

public class NavItem implements Serializable {
    public int type;
    public String typename;
    public String titleName;
    public String openId;
    public String link_url;
    public boolean isSelf;
}
