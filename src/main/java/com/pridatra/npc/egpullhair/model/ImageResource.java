/*
 * Serializable pair of image path and resource path strings, listed in ResInfo and Content.
 */
package com.pridatra.npc.egpullhair.model;

import java.io.Serializable;

public class ImageResource implements Serializable {
    public String imgPath;
    public String resPath;
}
