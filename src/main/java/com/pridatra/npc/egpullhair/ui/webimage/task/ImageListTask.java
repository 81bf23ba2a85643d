/*
 * Fetches one list page off the main thread and parses it with jsoup. doInBackground downloads the
 * URL given to execute. It turns each anchor inside a div whose class attribute is exactly "pic"
 * into an ImageItemBean holding the anchor's absolute href, its title and its image's absolute
 * src. onPostExecute passes the bean to deliver, which emits it with RxJava and calls the callback
 * on the Android main thread.
 */
package com.pridatra.npc.egpullhair.ui.webimage.task;

import android.content.Context;
import android.os.AsyncTask;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

import com.pridatra.npc.egpullhair.ui.webimage.list.ImageListBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.select.Elements;

public class ImageListTask  extends AsyncTask<String, Integer, ImageListBean> {

    private   Context context;
    private ResultCallback callback;

    public ImageListTask(Context context, ResultCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public static void deliver(final Object result, final ResultCallback callback) {
        io.reactivex.Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) {
                // Exactly one value is emitted. subscribeOn runs the emission on an io thread,
                // observeOn moves accept to the main thread, and errors go to an empty consumer.
                emitter.onNext(result);
                emitter.onComplete();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) {
                if (null != callback) {
                    callback.onResult(o);
                }
            }
        }, io.reactivex.internal.functions.Functions.emptyConsumer(), new io.reactivex.functions.Action() {
            @Override
            public void run() {

            }
        });
    }


    @Override
    protected ImageListBean doInBackground(String... params) {

        ImageListBean imageListBean = new ImageListBean();
        // Only params[0] is used, and a desktop browser User-Agent header is sent with the
        // request.
        Connection connect = Jsoup.connect(params[0]);
        connect.header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/60.0.3100.0 Safari/537.36");

        try {

            // If the download throws IOException, the trace is printed and the bean is returned
            // with tableBeanes still null.
            org.jsoup.nodes.Document document = connect.get();

            // The attribute selector compares the whole class string, so a div that has extra
            // classes besides "pic" does not match.
            Elements elements = document.select("div[class=pic]");
            List<ImageListBean.ImageItemBean> items = new ArrayList<>();
            for (org.jsoup.nodes.Element elementDiv : elements) {
                Elements divElements = elementDiv.select("a");
                for (org.jsoup.nodes.Element anchor : divElements) {
                    ImageListBean.ImageItemBean itemBean = new ImageListBean.ImageItemBean();
                    String url = anchor.attr("abs:href");
                    String text = anchor.attr("title");

                    Elements imgElements = anchor.getElementsByTag("img");
                    // On Elements, attr returns the value from the first img that has it, or ""
                    // when there is none. abs: resolves a relative src against the page URL.
                    String imgUrl = imgElements.attr("abs:src");
                    itemBean.titleName = text;
                    itemBean.link_url = url;
                    itemBean.pic_url = imgUrl;
                    items.add(itemBean);

                }
            }
            imageListBean.tableBeanes = items;

        } catch (IOException e) {
            e.printStackTrace();
        }
        return imageListBean;
    }

    @Override
    protected void onPostExecute(ImageListBean result) {
        super.onPostExecute(result);
        if (null != callback) {
            deliver(result, callback);
        } else {
            deliver("", callback);
        }
    }
}
