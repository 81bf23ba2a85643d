/*
 * Serializable image record with an int id, an image path and a datatime string.
 */
package com.pridatra.npc.egpullhair.model;

import java.io.Serializable;

public class ImageRecord implements Serializable {
    public int mRawid;
    public String imagepath;
    public String datatime;
}
