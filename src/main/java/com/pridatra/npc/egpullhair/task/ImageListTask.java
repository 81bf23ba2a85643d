/*
 * Fetches a photo list page with Jsoup in the background and makes one ImageItem for each li of
 * class photo-list-padding. From the anchor it takes the absolute href and the text as imgTypeUrl
 * and imgType, and the img src as both bigimage and thoumlimage. The list is passed to
 * ResultCallback.onResult and is not cached.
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

public class ImageListTask extends AsyncTask<String, Integer, List<ImageItem>> {

    private Context context;

    private ResultCallback callback;



    public ImageListTask(Context context, ResultCallback callback) {
        this.context = context;

        this.callback = callback;
    }

    @Override
    protected List<ImageItem> doInBackground(String... strings) {
        Log.i("aa",strings[0]+"====");
        List<ImageItem> list = new ArrayList<>();

        try {
            Document document = Jsoup.connect(strings[0]).get();

            // Each matching li yields exactly one item, even with no pic anchor inside it; in that
            // case the item's fields stay null.
            Elements lis = document.select("li[class=photo-list-padding]");
            for (Element li : lis) {
                ImageItem imageItem=new ImageItem();
                Elements as = li.select("a[class=pic]");
                for (Element a : as) {
                    // select includes the element itself, so this loop visits the pic anchor plus
                    // any anchors nested inside it.
                    Elements links = a.select("a" );
                    for (Element link : links) {
                        Log.i("aa", link.attr("abs:href") + "-------->path");
                        Log.i("aa", link.text() + "-------->text=="+link.attr("abs:title"));

                        // With several anchors or images, values from the last one overwrite
                        // earlier ones.
                        imageItem.imgTypeUrl=link.attr("abs:href");
                        imageItem.imgType=link.text();

                        Elements imgs = link.select("img");
                        for (Element img : imgs) {
                            imageItem.bigimage=img.attr("src");
                            imageItem.thoumlimage=img.attr("src");

                            Log.i("aa", img.html() + "-------->html");

                            Log.i("aa", imageItem.thoumlimage + "-------->imagepath");
                        }
                    }
                }
                list.add(imageItem);

            }

        }catch (IOException e){
            e.printStackTrace();
        }

        // On IOException the items built before the failure are still returned.
        return list;
    }

    /**
     * Hands the list to the callback as a plain Object, if a callback was given.
     */
    @Override
    protected void onPostExecute(List<ImageItem> o) {
        super.onPostExecute(o);
        if (callback != null) {
            callback.onResult(o);
        }
    }
}
