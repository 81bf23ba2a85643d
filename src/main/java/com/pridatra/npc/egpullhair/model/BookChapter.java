/*
 * Holds one scraped link entry. jtitle and jhtml default to empty strings, while jimageurl and the
 * rest stay null until set.
 */
package com.pridatra.npc.egpullhair.model;

import java.io.Serializable;

public class BookChapter implements Serializable {
    public String jtitle="";
    public String jhtml="";
    public String jcontent;
    public String jtype;
    public String jwriter;
    public String jimageurl;
}
