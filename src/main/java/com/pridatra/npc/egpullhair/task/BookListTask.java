/*
 * Fetches a table of contents page with Jsoup in the background. Each link inside the matching div
 * elements becomes a BookChapter, with the link text as title and the absolute href as jhtml. The
 * list is cached as fastjson JSON under the page URL only when it holds more than seven entries.
 * onPostExecute passes the list to BookListener.onBookList.
 */
package com.pridatra.npc.egpullhair.task;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.solmelix.uitl.CacheUtil;
import com.pridatra.npc.egpullhair.model.BookChapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.core.AsyncTask;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class BookListTask extends AsyncTask<String, Integer, List<BookChapter>> {

    private Context context;
    private BookListener listener;


    /**
     * context is used only as the CacheUtil argument. A null listener means the list is never
     * delivered.
     */
    public BookListTask(Context context, BookListener listener) {
        this.context = context;

        this.listener = listener;
    }

    @Override
    protected List<BookChapter> doInBackground(String... strings) {
        List<BookChapter> list = new ArrayList<>();

        try {
            Document document = Jsoup.connect(strings[0]).get();
            // Matches only div elements whose class attribute equals this exact two-word value.
            // Each such div adds all its links in document order.
            Elements divs = document.select("DIV[class=clearfix dirconone]");
            for (Element div : divs) {
                Elements as = div.select("a[href]");
                for (Element a : as) {
                    BookChapter item=new BookChapter();
                    String title = a.text();
                    // abs:href turns relative links into full URLs against the page address.
                    String href = a.attr("abs:href");
                    Log.i("aa", title+"======="+href);
                    item.jtitle=title;
                    item.jhtml=href;
                    list.add(item);
                }
            }
        }catch (IOException e){
            e.printStackTrace();
        }


        // Short lists are not cached. Seven links are returned but not saved; eight links are
        // saved after the old entry for the URL is removed.
        if(list.size()>7) {
            String json = JSON.toJSONString(list);
            CacheUtil.remove(context, strings[0]);
            CacheUtil.save(context, json, strings[0]);
        }

        return list;
    }

    /**
     * Delivers the list, possibly empty, to onBookList when a listener exists.
     */
    @Override
    protected void onPostExecute(List<BookChapter> o) {
        super.onPostExecute(o);
        if (listener != null) {
            listener.onBookList(o);
        }
    }
}
