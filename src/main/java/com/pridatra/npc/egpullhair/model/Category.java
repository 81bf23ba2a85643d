/*
 * Serializable holder of a name, id, title, image path and an untyped data list.
 */
package com.pridatra.npc.egpullhair.model;

import java.io.Serializable;
import java.util.List;

public class Category implements Serializable {
    public String name;
    public List<?> data;
    public String id;
    public String title;
    public String imgpath;
}
