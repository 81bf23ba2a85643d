/*
 * Fetches a page and turns each li under a ul whose class is exactly "newtx_ul cl" into an
 * ImageItem with a link, a count text and one image URL. That URL serves as both big image and
 * thumbnail, and the list is then passed to the ResultCallback in onPostExecute.
 */
package com.pridatra.npc.egpullhair.task;

import android.content.Context;
import android.util.Log;

import com.pridatra.npc.egpullhair.model.ImageItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.core.AsyncTask;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 解析图片的类型列表
 */
public class NewsListTask extends AsyncTask<String, Integer, List<ImageItem>> {

    private Context context;

    private ResultCallback callback;

    public NewsListTask(Context context, ResultCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected List<ImageItem> doInBackground(String... strings) {
        String url = strings[0];

        List<ImageItem> results = new ArrayList<ImageItem>();
        try {
            Document doc = Jsoup.connect(url).get();
            Elements uls = doc.select("ul[class=newtx_ul cl]");
            for (Element ul : uls) {
                // The select matches every descendant li, nested ones included, and each yields
                // its own item.
                Elements lis = ul.select("li");
                for (Element li : lis) {
                    ImageItem item = new ImageItem();

                    Elements imgs = li.select("img");
                    Elements as = li.select("a");
                    Elements i = li.select("i");

                    Log.i("aa", i.text() + "-------->numpes");
                    // A li without an a element links to no pack and is left out. Otherwise the
                    // first one's href is resolved to an absolute URL.
                    if (as.isEmpty()) {
                        continue;
                    }
                    item.imgTypeUrl = as.get(0).attr("abs:href");
                    // Elements.text() joins the text of all i elements with spaces and gives an
                    // empty string when there are none.
                    item.imgNumber = i.text();
                    for (Element img : imgs) {
                        // With several images, the last one's data-src and alt win. With none,
                        // these fields stay unset but the item is still added.
                        item.bigimage = img.attr("data-src");
                        item.thoumlimage = item.bigimage;
                        item.imgType = img.attr("alt");
                        Log.i("aa", img.attr("data-src") + "-------->img");
                        Log.i("aa", img.attr("alt") + "-------->img");
                    }
                    results.add(item);
                }
            }
        } catch (IOException e) {
            // A failed fetch is only logged, and an empty list, not null, is returned.
            e.printStackTrace();
        }
        return results;
    }

    @Override
    protected void onPostExecute(List<ImageItem> o) {
        super.onPostExecute(o);
        // Without a callback the list is dropped.
        if (callback != null) {
            callback.onResult(o);
        }
    }

}
