/*
 * Serializable holder for one path string, as listed in ImageAlbum.imageList.
 */
package com.pridatra.npc.egpullhair.model;

import java.io.Serializable;

public class ImagePath implements Serializable {
    public String path;
}
