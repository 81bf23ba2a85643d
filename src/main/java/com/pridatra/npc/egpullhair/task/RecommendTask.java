/*
 * Fetches a page with Jsoup in the background and builds two recommendation lists of BookChapter
 * entries from two classes of anchor. Each entry takes the anchor's absolute href, its title
 * attribute and the src of its first child element. The first list goes to j_frecomed and the
 * second to j_srecomed. The detail is cached as fastjson JSON under the page URL only when both
 * lists are non-empty, and onPostExecute passes it to BookListener.onBookDetail.
 */
package com.pridatra.npc.egpullhair.task;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.solmelix.uitl.CacheUtil;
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

public class RecommendTask extends AsyncTask<String, Integer, BookDetail> {

    private Context context;
    private BookListener listener;


    /**
     * context is used only as the CacheUtil argument. A null listener means the detail is cached
     * but never delivered.
     */
    public RecommendTask(Context context, BookListener listener) {
        this.context = context;

        this.listener = listener;
    }

    @Override
    protected BookDetail doInBackground(String... strings) {
        BookDetail detail=new BookDetail();

        try {
            Document document = Jsoup.connect(strings[0]).get();
            // Each anchor with class msgBorder gives one entry, and its first child element is
            // read as the image.
            Elements as = document.select("a[class=msgBorder]");
            List<BookChapter> list = new ArrayList<>();
            for (Element a : as) {
                Node img = a.child(0);
                String href = a.attr("abs:href");
                // The title attribute is read as is, while href is resolved to an absolute URL.
                String info = a.attr("title");
                String path = img.attr("src");
                Log.i("aa", href+"=====2222===="+info+"========="+path);

                BookChapter chapter=new BookChapter();
                chapter.jhtml=href;
                chapter.jtitle=info;
                chapter.jimageurl=path;

                list.add(chapter);
            }
            detail.j_frecomed=list;
            // A fresh list is needed here, because j_frecomed still points at the first one.
            list = new ArrayList<>();

            as = document.select("a[class=l mr10]");
            // Same per-anchor reading for the second group, stored in j_srecomed.
            for (Element a : as) {
                Node img = a.child(0);
                String href = a.attr("abs:href");
                String info = a.attr("title");
                String path = img.attr("src");
                Log.i("aa", href+"=====2222===="+info+"========="+path);

                BookChapter chapter=new BookChapter();
                chapter.jhtml=href;
                chapter.jtitle=info;
                chapter.jimageurl=path;

                list.add(chapter);
            }
            detail.j_srecomed=list;

        }catch (IOException e){
            e.printStackTrace();
        }


        // Both lists must exist and hold at least one entry. An IOException before the second
        // assignment leaves j_srecomed null, and the detail is then returned without being cached.
        if(detail.j_frecomed!=null&& (detail.j_srecomed!=null&&detail.j_frecomed.size()>0&&detail.j_srecomed.size()>0)){
            CacheUtil.remove(context, strings[0]);

            String json = JSON.toJSONString(detail);
            CacheUtil.save(context, json, strings[0]);
        }

        return detail;
    }

    /**
     * Passes the detail on to onBookDetail when a listener is set.
     */
    @Override
    protected void onPostExecute(BookDetail detail) {
        super.onPostExecute(detail);
        if (listener != null) {
            listener.onBookDetail(detail);
        }
    }
}
