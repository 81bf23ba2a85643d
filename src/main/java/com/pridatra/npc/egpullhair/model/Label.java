/*
 * Serializable label made of a lableid and a lablename string.
 */
package com.pridatra.npc.egpullhair.model;

import java.io.Serializable;

public class Label implements Serializable {
    public String lableid;
    public String lablename;
}
