/*
 * Builds a bottom pop-up with a non-looping year wheel from 1950 to the current year and a looping
 * month wheel, both preset to today's year and month. OK dismisses it and hands the chosen year
 * and month, padded by twoDigits, to the listener; Cancel only dismisses.
 */
package com.lorvonex.banlance.view.pickerview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.lorvonex.banlance.R;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Bottom sheet with a year wheel and a month wheel, starting at the current month. OK reports a
 * label such as "1990年05月" and a value such as "1990-05".
 */
public class PopBirthHelper {

    private static final int FIRST_YEAR = 1950;

    private final PopupWindow pop;
    private OnClickOkListener onClickOkListener;

    public interface OnClickOkListener {
        void onClickOk(String label, String value);
    }

    public PopBirthHelper(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.pop_birth, null);
        // Focusable, with a transparent background and outside touches allowed, so a tap outside
        // the pop-up or Back closes it.
        pop = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        pop.setAnimationStyle(android.R.style.Animation_InputMethod);
        pop.setOutsideTouchable(true);
        pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Calendar calendar = Calendar.getInstance();
        ArrayList<String> years = new ArrayList<>();
        // Index i of years stands for FIRST_YEAR + i, which the OK handler relies on to turn a
        // wheel index back into a year.
        for (int year = FIRST_YEAR; year <= calendar.get(Calendar.YEAR); year++) {
            years.add(year + "年");
        }
        ArrayList<String> months = new ArrayList<>();
        for (int month = 1; month <= 12; month++) {
            months.add(twoDigits(month) + "月");
        }

        final LoopView yearView = (LoopView) view.findViewById(R.id.loop_birth_year);
        yearView.setList(years);
        yearView.setNotLoop();
        // The last entry is the current year.
        yearView.setCurrentItem(years.size() - 1);
        final LoopView monthView = (LoopView) view.findViewById(R.id.loop_birth_month);
        monthView.setList(months);
        // Calendar.MONTH counts from 0, matching the index in months, so May (4) selects "05月".
        monthView.setCurrentItem(calendar.get(Calendar.MONTH));

        view.findViewById(R.id.tv_birth_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });
        view.findViewById(R.id.tv_birth_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                // Wheel index 40 gives year 1990; month index 4 gives "05".
                String year = String.valueOf(FIRST_YEAR + LoopView.getSelectItem(yearView));
                String month = twoDigits(LoopView.getSelectItem(monthView) + 1);
                // Without a listener, the choice is dropped after dismissing.
                if (onClickOkListener != null) {
                    onClickOkListener.onClickOk(year + "年" + month + "月", year + "-" + month);
                }
            }
        });
    }

    public void setOnClickOkListener(OnClickOkListener onClickOkListener) {
        this.onClickOkListener = onClickOkListener;
    }

    public void show(View parent) {
        pop.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    private static String twoDigits(int value) {
        // Pads one-digit values: 7 gives "07", while 12 stays "12".
        return value < 10 ? "0" + value : String.valueOf(value);
    }
}
