/*
 * Serializable text value with an int color and an arbitrary Object tag.
 */
package com.pridatra.npc.egpullhair.model;

import java.io.Serializable;

public class ColoredText implements Serializable {
    private static final long serialVersionUID = 1L;
    public String Txt;
    public int color;
    public Object tag;
}
