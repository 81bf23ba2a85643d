/*
 * Serializable wrapper around a list of ImageEntry items. ImageItem.imgName holds one.
 */
package com.pridatra.npc.egpullhair.model;

import java.io.Serializable;
import java.util.List;

public class ImageGroup implements Serializable {
    public List<ImageEntry> arr;
}
