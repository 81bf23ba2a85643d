/*
 * Fetches a page and builds one ImageItem per li, first from ul elements whose class is exactly
 * "tupian3_ul cl" and, only if that gives nothing, from ul elements whose class is exactly "cl".
 * Each item gets a link, a count text and one image URL shared by big image and thumbnail. The
 * list then goes to the ResultCallback in onPostExecute.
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
public class PictureListTask extends AsyncTask<String, Integer, List<ImageItem>> {

    private Context context;

    private ResultCallback callback;

    public PictureListTask(Context context, ResultCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected List<ImageItem> doInBackground(String... strings) {
        String url = strings[0];

        List<ImageItem> results = new ArrayList<ImageItem>();
        try {
            Document doc = Jsoup.connect(url).get();
            // This is an exact class match, so a ul with these classes in another order is not
            // found.
            Elements uls = doc.select("ul[class=tupian3_ul cl]");
            for (Element ul : uls) {
                Elements lis = ul.select("li");
                for (Element li : lis) {
                    ImageItem item = new ImageItem();

                    Elements imgs = li.select("img");
                    Elements as = li.select("a");
                    Elements i = li.select("i");

                    Log.i("aa", i.text() + "-------->numpes");
                    // An li without an a makes get(0) throw, and the catch only logs it.
                    // imgTypeUrl then stays unset and the item is still added, unlike
                    // NewsListTask, which skips such entries.
                    try {
                        item.imgTypeUrl = as.get(0).attr("abs:href");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    item.imgNumber = i.text();
                    // The last image's data-src and alt win, and an li with no image still yields
                    // an item.
                    for (Element img : imgs) {
                        item.bigimage = img.attr("data-src");
                        item.thoumlimage = item.bigimage;
                        item.imgType = img.attr("alt");
                        Log.i("aa", img.attr("data-src") + "-------->img");
                        Log.i("aa", img.attr("alt") + "-------->img");
                    }
                    results.add(item);
                }
            }

            // 第一种布局没有结果时, 按另一种列表布局解析
            if (results.size() == 0) {
                uls = doc.select("ul[class=cl]");
                for (Element ul : uls) {
                    Elements lis = ul.select("li");
                    for (Element li : lis) {
                        ImageItem item = new ImageItem();

                        Elements imgs = li.select("img");
                        Elements as = li.select("a");
                        Elements i = li.select("i");

                        Log.i("aa", i.text() + "-------->numpes");
                        try {
                            item.imgTypeUrl = as.get(0).attr("abs:href");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        item.imgNumber = i.text();
                        for (Element img : imgs) {
                            item.bigimage = img.attr("data-src");
                            item.thoumlimage = item.bigimage;
                            item.imgType = img.attr("alt");
                            Log.i("aa", img.attr("data-src") + "-------->img");
                            Log.i("aa", img.attr("alt") + "-------->img");
                        }
                        results.add(item);
                    }
                }
            }
        } catch (IOException e) {
            // Only a failed fetch lands here. It is logged, and an empty list, not null, is
            // returned.
            e.printStackTrace();
        }
        return results;
    }

    @Override
    protected void onPostExecute(List<ImageItem> o) {
        super.onPostExecute(o);
        if (callback != null) {
            callback.onResult(o);
        }
    }

}
