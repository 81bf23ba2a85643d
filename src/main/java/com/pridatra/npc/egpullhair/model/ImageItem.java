/*
 * Serializable image entry filled by the image scraping tasks. It carries thumbnail and full image
 * URLs, a type link and text, naming and index fields, and an ad flag that selects its list view
 * type.
 */
package com.pridatra.npc.egpullhair.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;

public class ImageItem implements Serializable,MultiItemEntity{
    public String id;
    public String name;
    public String thoumlimage;
    public String bigimage;
    public String empteyimage;
    public String imgType,imgNumber,imgpath;
    public int index;
    public String imgTypeUrl;

    public ImageGroup imgName;

    public boolean isAdview;



    /**
     * Returns view type 1 for ad entries and 0 for all others.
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
