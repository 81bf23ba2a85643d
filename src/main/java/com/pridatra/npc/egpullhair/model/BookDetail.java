/*
 * Collects what the scraping tasks read from a page. It holds introduction text, chapter content,
 * three chapter lists, two recommendation lists, previous, next and start links, and a status
 * string. The link and title strings default to empty.
 */
package com.pridatra.npc.egpullhair.model;

import java.io.Serializable;
import java.util.List;

public class BookDetail implements Serializable {
    public String indroduction;//简介
    public String jcontent;       //内容
    public List<BookChapter> jcontent1;
    public List<BookChapter> jcontent2;
    public List<BookChapter> jcontent3;

    public List<BookChapter> j_frecomed;
    public List<BookChapter> j_srecomed;
    public String jstarthtml="";
    public String jtitle="";
    public String uphtml="";//上一章
    public String downhtml="";//下一章
    public String stutas;
}
