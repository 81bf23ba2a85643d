package com.tencent.android.tpush.service.cache;

import android.util.SparseArray;

/**
 * Holds values by integer key; the constructor takes alternating key/value pairs.
 */
public class SettingsCache {
    /**
     * Shared instance built with the no-argument constructor, so it starts empty and every getter
     * returns its default until setValue is called.
     */
    private static SettingsCache instance = new SettingsCache();
    private SparseArray<Object> values    = new SparseArray<Object>();

    public SettingsCache() {

    }

    public static SettingsCache getInstance() {
        return instance;
    }

    public void setValue(int id, Object value) {
        values.put(id, value);
    }

    public boolean getFlag() {
        // Each getter reads one fixed key (0 string, 1 int, 2 flag, 3 long); a stored value of
        // another type throws ClassCastException.
        return (Boolean) values.get(2, Boolean.FALSE);
    }

    public long getLong() {
        return (Long) values.get(3, 0L);
    }

    public String getString() {
        return (String) values.get(0, "");
    }

    public int getInt() {
        return (Integer) values.get(1, 0);
    }

    public SettingsCache(Object... objects) {
        int len = objects.length;
        for (int i = 0; i < len; i += 2) {
            // Keys must be Integer; an odd-length argument list throws
            // ArrayIndexOutOfBoundsException on the last key.
            values.put((Integer) objects[i], objects[i + 1]);
        }
    }
}
