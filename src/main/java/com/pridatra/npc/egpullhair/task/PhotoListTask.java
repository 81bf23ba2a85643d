/*
 * Fetches a page, takes every link inside divs whose class is exactly "photo-list-box", and keeps
 * those whose image carries a "srcs" URL. It rewrites that URL's size segment before passing the
 * list to the ResultCallback.
 */
package com.pridatra.npc.egpullhair.task;

import android.content.Context;
import android.text.TextUtils;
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
 * 解析图片的列表.
 */
public class PhotoListTask extends AsyncTask<String, Integer, List<ImageItem>> {

    private Context context;

    private ResultCallback callback;

    public PhotoListTask(Context context, ResultCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected List<ImageItem> doInBackground(String... strings) {
        String url = strings[0];

        List<ImageItem> results = new ArrayList<ImageItem>();
        try {
            Document doc = Jsoup.connect(url).get();
            Elements divs = doc.select("div[class=photo-list-box]");
            for (Element div : divs) {
                Elements as = div.select("a");
                for (Element a : as) {
                    ImageItem item = new ImageItem();
                    item.imgTypeUrl = a.attr("abs:href");
                    Elements imgs = a.select("img");
                    for (Element img : imgs) {
                        // attr gives an empty string when "srcs" is missing, and with several
                        // images the last one wins.
                        item.bigimage = img.attr("srcs");
                        item.thoumlimage = img.attr("srcs");
                        Log.i("base", item.thoumlimage + "-------->imagepath");
                    }
                    // Links with no image, or with an empty "srcs", are dropped here, so the list
                    // can be shorter than the number of links.
                    if (!TextUtils.isEmpty(item.bigimage)) {
                        // Every "120x90" becomes "240x320", so ".../120x90/a.jpg" gives
                        // ".../240x320/a.jpg", and a URL without it is kept unchanged. The
                        // thumbnail then repeats the same rewritten URL.
                        item.bigimage = item.bigimage.replace("120x90", "240x320");
                        item.thoumlimage = item.bigimage;
                        results.add(item);
                    }
                }
            }
        } catch (IOException e) {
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
