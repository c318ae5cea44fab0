package com.lorvonex.banlance.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtil {

    private static DateTimeUtil instance;
    private long lastMillis;

    public static synchronized DateTimeUtil getInstance() {
        if (instance == null) instance = new DateTimeUtil();
        return instance;
    }

    /**
     * 今天，yyyy-MM-dd
     */
    public String getCurrentDateNomal() {
        // A new formatter per call, since SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }

    /**
     * The current time in ms, later than any it returned before: images picked together get distinct upload keys.
     */
    public synchronized long getUniqueMillis() {
        // Two calls in the same ms 1000 return 1000 and 1001; a clock stepped back still gives
        // rising values.
        lastMillis = Math.max(System.currentTimeMillis(), lastMillis + 1);
        return lastMillis;
    }
}
