/*
 * Fetches one chapter page with Jsoup in the background. It fills a BookDetail with the chapter
 * title, the previous and next chapter links and the content HTML, then strips inline style-call
 * text from that content. Non-empty content is serialized with fastjson and cached under the page
 * URL, replacing any earlier entry. onPostExecute passes the detail to BookListener.onBookDetail.
 */
package com.pridatra.npc.egpullhair.task;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.solmelix.uitl.CacheUtil;
import com.solmelix.uitl.DensityUtil;
import com.pridatra.npc.egpullhair.model.BookDetail;

import java.io.IOException;

import net.tsz.afinal.core.AsyncTask;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ChapterTask extends AsyncTask<String, Integer, BookDetail> {

    private Context context;
    private BookListener listener;


    public ChapterTask(Context context, BookListener listener) {
        this.context = context;

        this.listener = listener;
    }

    @Override
    protected BookDetail doInBackground(String... strings) {
        BookDetail detail=new BookDetail();

        try {
            Document document = Jsoup.connect(strings[0]).get();

            Elements titles = document.select("strong[class=l jieqi_title]");
            // The text of all matching strong elements is joined into the title.
            detail.jtitle=titles.text();

            Elements pres = document.select("a[class=pre]");
            for (Element pre : pres) {
                // The assignment sits inside the log call, so uphtml is both set and logged. With
                // several matches the last one wins; with none uphtml keeps its empty default.
                Log.i("aa", detail.uphtml=pre.attr("abs:href"));
            }

            Elements nexts = document.select("a[class=next]");
            for (Element next : nexts) {
                // Same pattern for the next link. With no match, downhtml stays empty.
                Log.i("aa", detail.downhtml=next.attr("abs:href"));
            }


            Elements divs = document.select("div[id=content]");
            // html() keeps the chapter's markup rather than plain text, for display as HTML.
            detail.jcontent=divs.html();
            //替换
            if(!DensityUtil.isEmpty(detail.jcontent)) {
                try {
                    // Each replace removes every occurrence of one call text, from style5 down to
                    // style1. The order doesn't matter, since no one of these strings contains
                    // another.
                    detail.jcontent = detail.jcontent.replace("style5();", "");
                    detail.jcontent = detail.jcontent.replace("style6();", "");
                    detail.jcontent = detail.jcontent.replace("style4();", "");
                    detail.jcontent = detail.jcontent.replace("style3();", "");
                    detail.jcontent = detail.jcontent.replace("style2();", "");
                    detail.jcontent = detail.jcontent.replace("style1();", "");
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

        }catch (IOException e){
            e.printStackTrace();
        }


        // Caches only when content was found, so an empty or failed page keeps any earlier cached
        // copy for this URL.
        if(!DensityUtil.isEmpty(detail.jcontent)) {
            CacheUtil.remove(context, strings[0]);

            String json = JSON.toJSONString(detail);
            CacheUtil.save(context, json, strings[0]);
        }

        return detail;
    }

    /**
     * Passes the detail on after the background work, unless no listener was given.
     */
    @Override
    protected void onPostExecute(BookDetail detail) {
        super.onPostExecute(detail);
        if (listener != null) {
            listener.onBookDetail(detail);
        }
    }
}
