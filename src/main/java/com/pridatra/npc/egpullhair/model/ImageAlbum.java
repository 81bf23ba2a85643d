/*
 * Serializable album made of a list of ImagePath entries with a title and time, usable as a
 * multi-type list item.
 */
package com.pridatra.npc.egpullhair.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.ArrayList;

public class ImageAlbum implements Serializable,MultiItemEntity {
    public ArrayList<ImagePath> imageList;
    public String title,time;
    public boolean isAdview;

    /**
     * Maps isAdview to view type 1 and every other album to type 0, so a multi-type adapter can
     * choose a different layout for ads.
     */
    @Override
    public int getItemType() {
        if (isAdview){
            return 1;
        }else {
            return 0;
        }
    }
}
