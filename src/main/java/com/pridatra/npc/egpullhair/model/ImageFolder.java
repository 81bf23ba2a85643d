/*
 * Serializable folder entry with a name, paths, a check flag and its list of ImageRecord entries.
 */
package com.pridatra.npc.egpullhair.model;

import java.io.Serializable;
import java.util.List;

public class ImageFolder implements Serializable {
    public String filename;
    public String imagepath;
    public String path;
    public boolean isCheck;

    public List<ImageRecord> drawImageBeenlist;
}
