/*
 * Regex checks on input strings, where null gives false rather than an exception.
 */
package com.lorvonex.banlance.utils;

public class TelNumMatch {

    /**
     * 11位手机号
     */
    public static boolean isValidPhoneNumber(String phone) {
        // Needs exactly 11 digits: a 1, then 3 to 9, then nine more, so "12…" fails.
        return phone != null && phone.matches("^1[3-9]\\d{9}$");
    }

    /**
     * 仅数字、字母
     */
    public static boolean isMatchCharOrNumber(String s) {
        return s != null && s.matches("^[A-Za-z0-9]+$");
    }
}
