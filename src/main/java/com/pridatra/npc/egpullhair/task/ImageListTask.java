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
 * Scrapes the page given as the first execute argument and returns one ImageItem per matching li
 * element.
 */
public class ImageListTask extends AsyncTask<String, Integer, List<ImageItem>> {

    private Context context;

    private ResultCallback callback;



    public ImageListTask(Context context, ResultCallback callback) {
        this.context = context;

        this.callback = callback;
    }

    /**
     * strings[0] must be present. On IOException this returns whatever was collected, possibly an
     * empty list, never null.
     */
    @Override
    protected List<ImageItem> doInBackground(String... strings) {
        Log.i("aa",strings[0]+"====");
        List<ImageItem> list = new ArrayList<>();

        try {
            Document document = Jsoup.connect(strings[0]).get();

            Elements divs = document.select("li[class=photo-list-padding]");
            for (Element div : divs) {
                // One item is added per li even when it holds no matching anchor, so such an item
                // keeps null fields.
                ImageItem imageItem=new ImageItem();
                Elements as = div.select("a[class=pic]");
                for (Element a : as) {
                    // Jsoup's select also matches the element itself, so this always yields at
                    // least the anchor a.
                    Elements hrefs = a.select("a" );
                    for (Element href : hrefs) {
                        Log.i("aa", href.attr("abs:href") + "-------->path");
                        Log.i("aa", href.text() + "-------->text=="+href.attr("abs:title"));

                        // With several matching anchors, the last one's values win.
                        imageItem.imgTypeUrl=href.attr("abs:href");
                        imageItem.imgType=href.text();

                        Elements srcs = href.select("img");
                        for (Element src : srcs) {
                            // Both image fields get the same src, and the last img found wins.
                            imageItem.bigimage=src.attr("src");
                            imageItem.thoumlimage=src.attr("src");

                            Log.i("aa", src.html() + "-------->html");

                            Log.i("aa", imageItem.thoumlimage + "-------->imagepath");
                        }
                    }
                }
                list.add(imageItem);

            }

        }catch (IOException e){
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Runs on the main thread. If callback is null, the result is dropped.
     */
    @Override
    protected void onPostExecute(List<ImageItem> o) {
        super.onPostExecute(o);
        if (callback != null) {
            callback.onResult(o);
        }
    }
}
