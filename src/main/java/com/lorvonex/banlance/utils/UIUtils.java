/*
 * Static UI helpers used across screens: the application context and activity list from
 * BaseApplication, inflation and visibility changes, text checks and formatting, a clear button
 * for edit boxes, state and lottery-type lookups, the version name, status bar colour and dp
 * conversion. getContext is the shared entry point that several of the other helpers build on.
 */
package com.lorvonex.banlance.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvonex.banlance.R;
import com.lorvonex.banlance.base.BaseActivity;
import com.lorvonex.banlance.base.BaseApplication;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 界面相关的工具方法
 */
public class UIUtils {

    public static Context getContext() {
        return BaseApplication.getInstance();
    }

    public static List<Activity> getActivityList() {
        return BaseApplication.getActivityList();
    }

    /**
     * 当前显示的Activity，没有时取最后打开的
     */
    public static Activity getForegroundActivity() {
        // Falls back to the last entry in the activity list when BaseActivity reports no current
        // one, and returns null when both are empty.
        Activity activity = BaseActivity.getCurrentActivity();
        List<Activity> list = getActivityList();
        if (activity == null && !list.isEmpty()) {
            activity = list.get(list.size() - 1);
        }
        return activity;
    }

    public static void finishActivity(Class<?> cls) {
        // Iterates over a copy, so changes to the shared list while activities finish do not
        // affect this loop.
        for (Activity activity : new ArrayList<>(getActivityList())) {
            // Matches the exact class, so subclasses of cls are left running.
            if (activity.getClass() == cls) {
                activity.finish();
            }
        }
    }

    public static View inflate(@LayoutRes int id) {
        // There is no parent, so the root's layout_ attributes have nothing to apply to until the
        // caller adds the view.
        return View.inflate(getContext(), id, null);
    }

    public static String getEdittext(EditText editText) {
        // Leading and trailing whitespace is dropped, so "  " reads as "".
        return editText.getText().toString().trim();
    }

    public static boolean isNull(String s) {
        // Null, blank, and the literal text null after trimming all count as empty: " null "
        // counts, but "NULL" does not because equals is case-sensitive.
        return s == null || s.trim().length() == 0 || s.trim().equals("null");
    }

    public static boolean isTextNotNull(String s) {
        return !isNull(s);
    }

    /**
     * 保留两位小数，四舍五入
     */
    public static String formatDouble(double d) {
        // BigDecimal.valueOf starts from the double's shortest decimal string, so 2.675 rounds to
        // 2.68 instead of the 2.67 that new BigDecimal(2.675) would give. toPlainString avoids
        // exponent form, and 3 becomes "3.00".
        return BigDecimal.valueOf(d).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    public static void showUI(View... views) {
        for (View view : views) {
            // Null entries are skipped, so callers can pass views that may be absent.
            if (view != null) view.setVisibility(View.VISIBLE);
        }
    }

    public static void hideUI(View... views) {
        for (View view : views) {
            // GONE also frees the view's space in the layout, unlike INVISIBLE.
            if (view != null) view.setVisibility(View.GONE);
        }
    }

    /**
     * 倒计时显示 HH:mm:ss
     */
    public static void timeParse(long remaining, TextView textView) {
        // Negative time clamps to zero and milliseconds are truncated to whole seconds. For
        // example, 3725999 ms is 3725 s, shown as 01:02:05. Hours do not wrap, so 90000000 ms
        // shows 25:00:00.
        long seconds = Math.max(remaining, 0) / 1000;
        textView.setText(String.format(Locale.US, "倒计时：%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
    }

    /**
     * 输入框有内容时显示清除按钮，点击清空
     */
    public static void setEditDeleteEvent(final View clearIcon, final EditText editText) {
        // Sets the starting visibility here, because the watcher reacts only to later edits.
        clearIcon.setVisibility(editText.getText().length() > 0 ? View.VISIBLE : View.GONE);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                clearIcon.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });
        clearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, which hides the icon again.
                editText.setText("");
            }
        });
    }

    public static String getJoinState(String state) {
        // Unknown codes give an empty string, and a null state throws NullPointerException from
        // the string switch.
        switch (state) {
            case "0":
                return "上单中";
            case "1":
                return "上单完毕";
            case "2":
                return "待出票";
            case "3":
                return "已出票";
            case "4":
                return "已开奖";
            case "5":
                return "已中奖";
            case "6":
                return "未中奖";
            case "7":
                return "未出票";
            default:
                return "";
        }
    }

    @DrawableRes
    public static int getLotteryImg(String lotteryTypeId) {
        // Any id other than "1" to "5" gets the generic lottery drawable, and a null id throws as
        // in getJoinState.
        switch (lotteryTypeId) {
            case "1":
                return R.drawable.lottery_1;
            case "2":
                return R.drawable.lottery_2;
            case "3":
                return R.drawable.lottery_3;
            case "4":
                return R.drawable.lottery_4;
            case "5":
                return R.drawable.lottery_5;
            default:
                return R.drawable.lottery;
        }
    }

    public static String getVersionName() {
        try {
            return getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
        } catch (Exception e) {
            // Any failure, such as the package not being found, gives an empty version name.
            return "";
        }
    }

    /**
     * Unlike StatusBarUtil, this takes a colour value rather than a resource id.
     */
    public static void setWindowStatusBarColor(Activity activity, @ColorInt int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A translucent status flag stops the colour set below from showing, so it is cleared
            // first.
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(color);
        }
    }

    public static int dip2Px(int dp) {
        // Adding 0.5 before truncation rounds to the nearest pixel: 5 dp at density 1.5 is 7.5 +
        // 0.5 = 8.0, which gives 8.
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }
}
