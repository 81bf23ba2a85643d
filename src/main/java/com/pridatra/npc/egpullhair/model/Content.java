/*
 * Serializable list of ImageResource entries with title, lable and openId. Its type field defaults
 * to "0".
 */
package com.pridatra.npc.egpullhair.model;

import java.io.Serializable;
import java.util.List;

public class Content implements Serializable {
    public List<ImageResource> jsonContent;
    public String title;
    public String lable;
    public String openId;
    public String  type="0";
}
