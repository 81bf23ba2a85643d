/*
 * Serializable wrapper around a list of ImageResource entries, held by VideoInfo.resInfos.
 */
package com.pridatra.npc.egpullhair.model;

import java.io.Serializable;
import java.util.List;

public class ResInfo implements Serializable {
    public List<ImageResource> arrlist;
}
