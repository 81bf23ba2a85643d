package com.pridatra.npc.egpullhair.api.bean;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.TreeMap;

/**
 * Base of request beans that are signed (WeChatPay.signObject). Its string form lists the
 * bean's fields as "name=value&" pairs in ascending name order, leaving out null and empty
 * values, so the caller only has to append "key=..." before hashing.
 */
public abstract class SignableParams {

    @Override
    public String toString() {
        Map<String, String> params = new TreeMap<String, String>();
        for (Class<?> c = getClass(); c != null && c != SignableParams.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || field.isSynthetic() || params.containsKey(field.getName())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Object value = field.get(this);
                    if (value != null && value.toString().length() > 0) {
                        params.put(field.getName(), value.toString());
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        return sb.toString();
    }
}
