/*
 * Validates an 18-character ID number after trimming and upper-casing it; null becomes an empty
 * string and fails the format check. The checks run in a fixed order: shape, birth date, then
 * check character. The first failure decides the returned code.
 */
package com.lorvonex.banlance.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 18位身份证号校验
 */
public class IdCardUtil {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";

    private final String idCard;

    public IdCardUtil(String idCard) {
        this.idCard = idCard == null ? "" : idCard.trim().toUpperCase(Locale.US);
    }

    /**
     * @return 0 正确，1 格式错误，2 出生日期错误，3 校验码错误
     */
    public int isCorrect() {
        // Requires 17 digits not starting with 0, then a digit or X, so a 17-character input
        // returns 1.
        if (!idCard.matches("^[1-9]\\d{16}[\\dX]$")) {
            return 1;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        // Strict parsing makes an impossible month or day throw instead of rolling over into the
        // next month.
        format.setLenient(false);
        try {
            Date birth = format.parse(idCard.substring(6, 14));
            // A birth date in the future or a year before 1900 also returns 2.
            if (birth.after(new Date()) || Integer.parseInt(idCard.substring(6, 10)) < 1900) {
                return 2;
            }
        } catch (ParseException e) {
            return 2;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * WEIGHTS[i];
        }
        // The weighted sum of the first 17 digits, mod 11, indexes the expected last character.
        // For example, a remainder of 2 requires X.
        if (CHECK_CODES.charAt(sum % 11) != idCard.charAt(17)) {
            return 3;
        }
        return 0;
    }
}
