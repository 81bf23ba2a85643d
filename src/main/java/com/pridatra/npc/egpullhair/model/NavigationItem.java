/*
 * Serializable navigation entry with title, content, image, id, type and url strings. Its navtype
 * picks among text, URL, phone and ad kinds and defaults to Text_Type, so an unset entry is
 * treated as text.
 */
package com.pridatra.npc.egpullhair.model;

import java.io.Serializable;

public class NavigationItem implements Serializable {
    public enum NavType {
        Text_Type,
        Url_Type,
        Phone_Type,
        AD_Type
    }
    public String title;
    public String content;
    public String imgpath;
    public String id;
    public String type;
    public String url;
    public NavType navtype=NavType.Text_Type;
}
