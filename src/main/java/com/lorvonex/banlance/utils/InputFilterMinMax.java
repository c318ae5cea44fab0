/*
 * Restricts typed numeric input. Each edit is applied to the current text, and the edit is kept
 * only if the result parses as a float within the bounds and has at most two digits after the
 * point.
 */
package com.lorvonex.banlance.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 输入过滤器,让输入的取值在最大值和最小值之间
 **/

public class InputFilterMinMax implements InputFilter {
    private float min, max;
    public InputFilterMinMax(float min, float max) {
        this.min = min;
        this.max = max;
    }

    /**
     * Throws NumberFormatException at construction if either string does not parse as a float.
     */
    public InputFilterMinMax(String min, String max) {
        this.min = Float.valueOf(min);
        this.max = Float.valueOf(max);
    }

    /**
     * @param source   新输入的字符串
     * @param start    新输入的字符串起始下标
     * @param end      新输入的字符串终点下标（不含）
     * @param dest     输入之前文本框内容
     * @param dstart   被替换区域在原内容中的起始下标
     * @param dend     被替换区域在原内容中的终点下标（不含）
     * @return		   替换内容，null表示接受输入
     */
    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {
        try {
            // A lone point typed into an empty field becomes "0." so the text stays parseable.
            if(source.equals(".")&&dest.toString().length()==0){
                return "0.";
            }
            // 输入后的完整内容：新内容替换dstart到dend的区域
            String result = dest.toString().substring(0, dstart) + source.subSequence(start, end) + dest.toString().substring(dend);
            if(result.contains(".")){
                int index = result.indexOf(".");
                String decimalPart = result.substring(index);
                // decimalPart includes the point, so "1.234" gives ".234", length 4, and is
                // rejected.
                if(decimalPart.length()>3){
                    return "";
                }
            }
            float input = Float.valueOf(result);
            if (isInRange(min, max, input))
                return null;
        } catch (Exception nfe) {}
        return "";
    }
    private boolean isInRange(float a, float b, float c) {
        // The bounds may come in either order: with min 10 and max 0, an input of 5 is in range.
        return b > a ? c >= a && c <= b : c >= b && c <= a;
    }

}
