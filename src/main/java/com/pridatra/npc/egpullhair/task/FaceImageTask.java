/*
 * Fetches a page with Jsoup in the background and makes one ImageItem for each img inside a div of
 * class am-face-list. The image URL is made absolute if needed and used as both bigimage and
 * thoumlimage. The list is passed to ResultCallback.onResult and is not cached.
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

public class FaceImageTask extends AsyncTask<String, Integer, List<ImageItem>> {

    private Context context;
    private ResultCallback callback;


    public FaceImageTask(Context context, ResultCallback callback) {
        this.context = context;

        this.callback = callback;
    }

    @Override
    protected List<ImageItem> doInBackground(String... strings) {
        List<ImageItem> list = new ArrayList<>();

        try {
            Document document = Jsoup.connect(strings[0]).get();


            Elements divs = document.select("div[class=am-face-list]");
            for (Element div : divs) {
                Elements imgs = div.select("img");
                for (Element element : imgs) {
                    ImageItem item=new ImageItem();

                    String src = element.attr("src");
                    item.bigimage = src;
                    src = element.attr("data-original");
                    // bigimage ends up holding the data-original attribute, which replaces the src
                    // value read on the line before.
                    item.bigimage = src;

                    Log.i("aa", document.baseUri()+element.attr("src")+"-------->img");

                    // Values that begin with http, which also covers https, are kept as they are.
                    // Any other value gets the fixed site prefix; for example /a.png becomes the
                    // prefix followed by /a.png. In both branches thoumlimage ends up equal to
                    // bigimage.
                    if(!item.bigimage.startsWith("http")){
                        item.bigimage=  "https://www.jiuwa.net"+item.bigimage;
                        item.thoumlimage=  item.bigimage;
                    }else{
                        item.thoumlimage = item.bigimage;
                    }

                    list.add(item);
                }
            }

        }catch (IOException e){
            e.printStackTrace();
        }

        // If the fetch fails, the items built so far are returned, possibly none.
        return list;
    }

    /**
     * Delivers the list to the callback as a plain Object, unless no callback was given.
     */
    @Override
    protected void onPostExecute(List<ImageItem> o) {
        super.onPostExecute(o);
        if (callback != null) {
            callback.onResult(o);
        }
    }
}
