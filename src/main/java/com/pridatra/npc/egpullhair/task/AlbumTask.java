/*
 * Fetches one page with Jsoup in the background step, turns each block whose class attribute is
 * exactly "photo-center tuji-box" into an ImageAlbum with a title, a time fragment and image
 * paths, and passes the finished list to the ResultCallback in onPostExecute.
 */
package com.pridatra.npc.egpullhair.task;

import android.content.Context;
import android.util.Log;

import com.pridatra.npc.egpullhair.model.ImageAlbum;
import com.pridatra.npc.egpullhair.model.ImagePath;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.core.AsyncTask;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 解析图片的专辑列表.
 */
public class AlbumTask extends AsyncTask<String, Integer, List<ImageAlbum>> {

    private Context context;

    private ResultCallback callback;

    public AlbumTask(Context context, ResultCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected List<ImageAlbum> doInBackground(String... strings) {

        String url = strings[0];

        List<ImageAlbum> results = new ArrayList<ImageAlbum>();
        try {
            Document doc = Jsoup.connect(url).get();

            // The attribute selector compares the whole class string, so a block with the same
            // classes in another order, or with extra ones, is not matched.
            Elements divs = doc.select("div[class=photo-center tuji-box]");
            for (Element div : divs) {
                ImageAlbum album = new ImageAlbum();
                Elements titleDivs = div.select("div[class=title]");
                // If several title divs match, each one overwrites the last, so the final one
                // wins.
                for (Element titleDiv : titleDivs) {
                    Log.i("aa", titleDiv.text() + "-------->title");
                    album.title = titleDiv.text();
                }
                Elements infoDivs = div.select("div[class=info]");
                for (Element infoDiv : infoDivs) {
                    album.time = infoDiv.html();
                }

                Elements imgDivs = div.select("div[class=face-gg]");
                for (Element imgDiv : imgDivs) {
                    ArrayList<ImagePath> picList = new ArrayList<ImagePath>();
                    Elements imgs = imgDiv.select("img");
                    for (Element img : imgs) {
                        ImagePath path = new ImagePath();
                        path.path = img.attr("src");
                        Log.i("aa", img.attr("src") + "-------->img");
                        picList.add(path);
                    }
                    // Each face-gg div replaces the list, so two such divs with 3 and 2 images
                    // leave the album with 2 paths. With none, imageList is not set here, but the
                    // album is still added.
                    album.imageList = picList;
                }

                results.add(album);
            }
        } catch (IOException e) {
            // Only the fetch can throw here, so a failure is logged and the empty list is
            // returned, not null.
            e.printStackTrace();
        }
        return results;
    }

    @Override
    protected void onPostExecute(List<ImageAlbum> o) {
        super.onPostExecute(o);
        // The result reaches the caller only through the callback, so with a null callback the
        // parsed list is dropped.
        if (callback != null) {
            callback.onResult(o);
        }
    }

}
