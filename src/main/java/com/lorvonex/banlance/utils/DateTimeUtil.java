package com.lorvonex.banlance.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtil {

    private static DateTimeUtil instance;

    public static synchronized DateTimeUtil getInstance() {
        if (instance == null) instance = new DateTimeUtil();
        return instance;
    }

    /**
     * 今天，yyyy-MM-dd
     */
    public String getCurrentDateNomal() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }
}
