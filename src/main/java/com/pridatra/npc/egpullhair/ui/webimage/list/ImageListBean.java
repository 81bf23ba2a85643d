/*
 * Holds one scraped page as Serializable data: tableBeanes is its list of entries, and
 * downPageBean is the following-page link, if one was found.
 */
package com.pridatra.npc.egpullhair.ui.webimage.list;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.List;

public class ImageListBean implements Serializable {

    public List<ImageItemBean> tableBeanes;
    public PageLinkBean downPageBean;



    public static class ImageItemBean implements MultiItemEntity, Serializable {

        public boolean isAdView;

        public String titleName;
        public String link_url;
        public String pic_url;

        @Override
        public int getItemType() {
            // Type 1 marks the inserted ad entry and type 0 an ordinary picture, so the multi-type
            // adapter can choose a layout.
            if (isAdView) {
               return 1;
            }
            return 0;
        }
    }

    public static class PageLinkBean {
        public String url;
    }

}
