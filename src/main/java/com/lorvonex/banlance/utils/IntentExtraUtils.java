/*
 * Copies every entry of a map into an Intent as string extras.
 */
package com.lorvonex.banlance.utils;

import android.content.Intent;

import java.util.Iterator;
import java.util.Map;

public class IntentExtraUtils {

    /**
     * 传参数
     */
    public static void putIntentExtra(Intent intent, Map map) {
        Iterator iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            // Keys and values are cast to String, so a non-String entry throws ClassCastException.
            intent.putExtra((String) entry.getKey(), (String) entry.getValue());
        }
    }


}
