package lib.json.core;

import com.alibaba.fastjson.JSON;

/** JSON to Java objects (fastjson underneath). */
public class JsonParser {

    /** Parses text into an instance of clazz; null for null or empty text. */
    public static <T> T parseObject(String text, Class<T> clazz) {
        return JSON.parseObject(text, clazz);
    }
}
