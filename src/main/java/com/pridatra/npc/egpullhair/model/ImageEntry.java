/*
 * Serializable holder for one image path string, listed inside ImageGroup.arr.
 */
package com.pridatra.npc.egpullhair.model;

import java.io.Serializable;

public class ImageEntry implements Serializable {
    public String imgPath;
}
