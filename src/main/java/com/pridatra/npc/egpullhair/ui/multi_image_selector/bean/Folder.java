package com.pridatra.npc.egpullhair.ui.multi_image_selector.bean;

import android.text.TextUtils;

import java.util.List;

/**
 * A directory holding pictures: its name, its path, the picture shown as its cover and all its
 * pictures. Two folders are equal when their paths are.
 */
public class Folder {
    public String name;
    public String path;
    public Image cover;
    public List<Image> images;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Folder)) {
            return false;
        }
        return TextUtils.equals(path, ((Folder) o).path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
