/*
 * Fetches a page and builds an ImageAlbum from each link whose class is exactly "list-group-item
 * random_list", taking a title, a date fragment and image URLs from data-original attributes.
 * Albums without images are dropped, and the rest go to the ResultCallback in onPostExecute.
 */
package com.pridatra.npc.egpullhair.task;

import android.content.Context;
import android.text.TextUtils;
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
 * 解析图片的随机专辑列表.
 */
public class RandomAlbumTask extends AsyncTask<String, Integer, List<ImageAlbum>> {

    private Context context;

    private ResultCallback callback;

    public RandomAlbumTask(Context context, ResultCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected List<ImageAlbum> doInBackground(String... strings) {

        String url = strings[0];

        List<ImageAlbum> results = new ArrayList<ImageAlbum>();
        try {
            Document doc = Jsoup.connect(url).get();

            Elements links = doc.select("a[class=list-group-item random_list]");
            for (Element link : links) {
                ImageAlbum album = new ImageAlbum();
                Elements titleDivs = link.select("div[class=random_title]");
                for (Element titleDiv : titleDivs) {
                    Log.i("aa", titleDiv.text() + "-------->title");
                    // When several title divs match, the last one's text wins.
                    album.title = titleDiv.text();
                }
                Elements infoDivs = link.select("div[class=date]");
                for (Element infoDiv : infoDivs) {
                    Log.i("aa", infoDiv.text() + "-------->info");
                    album.time = infoDiv.html();
                }

                Elements imgDivs = link.select("div[class=random_article]");
                for (Element imgDiv : imgDivs) {
                    ArrayList<ImagePath> picList = new ArrayList<ImagePath>();
                    // Only img elements whose class is exactly this string are read, so images
                    // with other class sets are ignored.
                    Elements imgs = imgDiv.select("img[class=lazy image_dtb img-responsive]");
                    for (Element img : imgs) {
                        ImagePath path = new ImagePath();
                        String imgPath = img.attr("data-original");
                        // The "!dta" suffix is four characters and is cut off, so "a.jpg!dta"
                        // becomes "a.jpg". Other values, including an empty one, are stored as
                        // they are.
                        if (!TextUtils.isEmpty(imgPath)
                                && imgPath.endsWith("!dta")) {
                            Log.i("aa", "包含特殊字符");
                            path.path = imgPath.substring(0, imgPath.length() - 4);
                        } else {
                            path.path = imgPath;
                        }
                        Log.i("aa", path.path + "-------->img");
                        picList.add(path);
                    }
                    // Each random_article div replaces the list, so only the last one's images are
                    // kept.
                    album.imageList = picList;
                }

                // An album is kept only if that final list is non-empty. A link whose last
                // random_article div has no matching image is dropped even if an earlier div had
                // some.
                if (album.imageList != null && album.imageList.size() != 0) {
                    results.add(album);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return results;
    }

    @Override
    protected void onPostExecute(List<ImageAlbum> o) {
        super.onPostExecute(o);
        if (callback != null) {
            callback.onResult(o);
        }
    }

}
