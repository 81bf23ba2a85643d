/*
 * Fetches a book page with Jsoup on a background thread and builds a BookDetail from it. It reads
 * the introduction text, the status HTML, three chapter lists from the ul elements with ids
 * content1 to content3, and the reader start link. When the introduction is not empty, the detail
 * is turned into JSON with fastjson and stored through CacheUtil, keyed by the page URL, after any
 * earlier entry under that key is removed. onPostExecute then hands the detail to
 * BookListener.onBookDetail.
 */
package com.pridatra.npc.egpullhair.task;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.solmelix.uitl.CacheUtil;
import com.solmelix.uitl.DensityUtil;
import com.pridatra.npc.egpullhair.model.BookChapter;
import com.pridatra.npc.egpullhair.model.BookDetail;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.core.AsyncTask;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.select.Elements;

public class BookDetailTask extends AsyncTask<String, Integer, BookDetail> {

    private Context context;
    private BookListener listener;


    /**
     * context is used only as the CacheUtil argument. Without a listener the result is still
     * cached but not delivered.
     */
    public BookDetailTask(Context context, BookListener listener) {
        this.context = context;

        this.listener = listener;
    }

    /**
     * Expects the page URL as strings[0]. On IOException the stack trace is printed and the partly
     * filled detail is still returned. The three chapter lists are assigned together after all
     * loops, so a failure before that point leaves jcontent1 to jcontent3 null.
     */
    @Override
    protected BookDetail doInBackground(String... strings) {
        BookDetail detail=new BookDetail();

        try {
            Document document = Jsoup.connect(strings[0]).get();

            // Elements.text() joins the text of every matching div, so several matches end up in
            // one string.
            Elements introductions = document.select("div[id=waa]");
            detail.indroduction=introductions.text();

            Elements status = document.select("div[class=bookDetail]");
            // html() keeps the inner markup of the status div rather than plain text.
            detail.stutas =status.html();

            Elements uls = document.select("ul[id=content1]");
            List<BookChapter> list1=new ArrayList<>();
            // Every li under every ul with this id becomes one chapter, in document order.
            for (Element content : uls) {
                Elements lis = content.select("li");
                for (Element li : lis) {
                    BookChapter chapter=new BookChapter();
                    chapter.jtitle=li.text();

                    // Each li needs at least three child elements: the first holds the image and
                    // the third the link. A li with fewer is left out.
                    if (li.children().size() < 3) {
                        continue;
                    }
                    Element child = li.child(0);
                    Elements imgs = child.select("img");
                    Node right = li.child(2);

                    // If the first child holds several img tags, the last src wins. With none,
                    // jimageurl stays null.
                    for (Element img : imgs) {
                        chapter.jimageurl=img.attr("src");
                    }
                    // abs:href resolves the third child's link against the page URL, so later
                    // tasks can fetch it directly.
                    chapter.jhtml=right.attr("abs:href");

                    list1.add(chapter);
                }

            }

            uls = document.select("ul[id=content2]");
            List<BookChapter> list2=new ArrayList<>();
            for (Element content : uls) {
                Elements lis = content.select("li");
                for (Element li : lis) {
                    BookChapter chapter=new BookChapter();
                    chapter.jtitle=li.text();

                    // Same three-child rule as for content1. The content3 loop below applies it
                    // too.
                    if (li.children().size() < 3) {
                        continue;
                    }
                    Element child = li.child(0);
                    Elements imgs = child.select("img");
                    Node right = li.child(2);

                    for (Element img : imgs) {
                        chapter.jimageurl=img.attr("src");
                    }
                    chapter.jhtml=right.attr("abs:href");

                    list2.add(chapter);
                }

            }

            uls = document.select("ul[id=content3]");
            List<BookChapter> list3=new ArrayList<>();
            for (Element content : uls) {
                Elements lis = content.select("li");
                for (Element li : lis) {
                    BookChapter chapter=new BookChapter();
                    chapter.jtitle=li.text();

                    if (li.children().size() < 3) {
                        continue;
                    }
                    Element child = li.child(0);
                    Elements imgs = child.select("img");
                    Node right = li.child(2);

                    for (Element img : imgs) {
                        chapter.jimageurl=img.attr("src");
                    }
                    chapter.jhtml=right.attr("abs:href");

                    list3.add(chapter);
                }

            }
            detail.jcontent1=list1;
            detail.jcontent2=list2;
            detail.jcontent3=list3;
            // With several reader links, jstarthtml ends up as the last one's absolute URL. With
            // none it keeps its empty default.
            Elements starts = document.select("a[class=reader]");
            for (Element a : starts) {
                Log.i("aa", a.attr("abs:href")+"======read");
                detail.jstarthtml=a.attr("abs:href");
            }

        }catch (IOException e){
            e.printStackTrace();
        }


        // Caches only when an introduction was found, so a failed fetch or an unexpected page
        // leaves any earlier cached copy for this URL untouched.
        if(!DensityUtil.isEmpty(detail.indroduction)) {
            CacheUtil.remove(context, strings[0]);

            String json = JSON.toJSONString(detail);
            CacheUtil.save(context, json, strings[0]);
        }

        return detail;
    }

    /**
     * Runs after doInBackground and passes the possibly partial detail on. This step is skipped
     * when no listener was given.
     */
    @Override
    protected void onPostExecute(BookDetail detail) {
        super.onPostExecute(detail);
        if (listener != null) {
            listener.onBookDetail(detail);
        }
    }
}
