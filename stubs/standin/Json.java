/*
 * Stand-in helper (part of the stand-in servers): the JSON shapes the app's backend answers with, built with
 * fastjson, plus small helpers shared by the stand-ins (Base64 text, paging, times).
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

final class Json {

    private Json() {
    }

    static StandInServer.Response of(Object value) {
        return StandInServer.Response.text("application/json; charset=utf-8",
                JSON.toJSONString(value, SerializerFeature.DisableCircularReferenceDetect));
    }

    /** {"J_return":ok,"J_data":data} — the app's ListResponse / ItemsResult / ApiResponse wrapper. */
    static StandInServer.Response wrap(boolean ok, Object data) {
        JSONObject o = new JSONObject(true);
        o.put("J_return", ok);
        o.put("J_data", data);
        return of(o);
    }

    /** A failed list or call: J_data is a ResponseData {code:0,msg}. */
    static StandInServer.Response fail(String msg) {
        return wrap(false, result(0, msg));
    }

    /** ResponseData {code,msg}. */
    static JSONObject result(int code, String msg) {
        JSONObject o = new JSONObject(true);
        o.put("code", code);
        o.put("msg", msg);
        return o;
    }

    static JSONObject obj(Object... keyValues) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            o.put((String) keyValues[i], keyValues[i + 1]);
        }
        return o;
    }

    /** One page of a list: page is 0-based, size items a page. */
    static <T> List<T> page(List<T> all, int page, int size) {
        if (page < 0 || size <= 0) {
            return Collections.emptyList();
        }
        long from = (long) page * size;
        if (from >= all.size()) {
            return Collections.emptyList();
        }
        return new ArrayList<>(all.subList((int) from, (int) Math.min(all.size(), from + size)));
    }

    static JSONArray array(List<?> items) {
        JSONArray a = new JSONArray();
        a.addAll(items);
        return a;
    }

    static String base64(String text) {
        return Base64.getEncoder().encodeToString((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
    }

    /** Decodes the app's Base64 text (any variant); text that is not Base64 is kept as it is. */
    static String unbase64(String text) {
        if (text == null) {
            return "";
        }
        String t = text.trim().replace("\n", "").replace("\r", "").replace(' ', '+');
        try {
            return new String(Base64.getDecoder().decode(t.replace('-', '+').replace('_', '/')), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return text;
        }
    }

    static String time(long epochSeconds) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT);
        return f.format(new Date(epochSeconds * 1000L));
    }

    static long now() {
        return System.currentTimeMillis() / 1000L;
    }
}
