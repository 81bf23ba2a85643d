/*
 * Posts an XML body through HttpClient.post and records each callback outcome in results: the
 * success value when it arrived on the main thread, a marker string when it did not, or the
 * exception given to onError. The same URL is fetched once typed as String and once as Banners,
 * and a further request asks for a map from a reply that Gson cannot parse into one.
 */
package com.pridatra.npc.egpullhair.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.pridatra.npc.egpullhair.AppTest;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** HttpClient posts XML and hands the reply, as text or parsed, to its callback on the main thread. */
public class HttpClientTest extends AppTest {

    private static final String XML = "<xml><appid>wx</appid></xml>";
    private final List<Object> results = new ArrayList<>();

    static class Banner {
        String title;
    }

    /**
     * Field names match the reply's JSON keys J_return and J_data, since Gson binds by field name.
     */
    static class Banners {
        boolean J_return;
        List<Banner> J_data;
    }

    /** Records what reached the callback, and whether it came on the main thread. */
    private class Recorder<T> extends HttpClient.ResultCallback<T> {
        @Override
        public void onSuccess(T result) {
            // A callback off the main thread records a string instead, which then fails the typed
            // assertions.
            results.add(Looper.myLooper() == Looper.getMainLooper() ? result : "off the main thread");
        }

        @Override
        public void onError(Exception error) {
            results.add(error);
        }
    }

    @Test
    public void theReplyArrivesAsTextOrInTheCallbacksType() {
        // The empty braces create an anonymous subclass, so the type argument stays recorded in
        // its generic superclass at run time.
        HttpClient.post("http://app.example//egpull/getNavigationData.php", new Recorder<String>() {}, XML);
        HttpClient.post("http://app.example//egpull/getNavigationData.php", new Recorder<Banners>() {}, XML);
        waitFor("both replies", () -> results.size() == 2);
        // The two posts can finish in either order, so the text and the parsed reply are told
        // apart by type rather than by position.
        String text = results.get(0) instanceof String ? (String) results.get(0) : (String) results.get(1);
        Object parsed = results.get(0) instanceof String ? results.get(1) : results.get(0);
        assertTrue(text, text.startsWith("{\"J_return\":true"));
        assertEquals("本周最热", ((Banners) parsed).J_data.get(1).title);
    }

    @Test
    public void aReplyThatIsNotOfTheTypeReachesOnError() {
        HttpClient.post("http://app.example//web/privacy_policy.html", new Recorder<Map<String, String>>() {}, XML);
        waitFor("the reply", () -> results.size() == 1);
        assertTrue(String.valueOf(results.get(0)), results.get(0) instanceof com.google.gson.JsonSyntaxException);
    }
}
