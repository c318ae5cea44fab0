/*
 * builder() must run before every other method, because it creates the dialog, the item container
 * and the cancel row that they all use. addSheetItem then appends rows to that container in call
 * order, numbering them from the shared itemCount. show() displays the dialog pinned to the bottom
 * of the window at full width, with the cancel row apart beneath the items.
 */
package com.lorvonex.banlance.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvonex.banlance.R;

/**
 * Bottom sheet of text items with a cancel row. Items are numbered from 1 in the order they are
 * added; a click dismisses the sheet and reports the item's number.
 */
public class ActionSheetDialog {

    public enum SheetItemColor {
        /**
         * The only colour choice offered to addSheetItem.
         */
        Blue("#037BFF");

        private final String color;

        SheetItemColor(String color) {
            this.color = color;
        }

        public String getColor() {
            return color;
        }
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    private final Context context;
    private Dialog dialog;
    private LinearLayout itemLayout;
    /**
     * Row height in pixels, worked out in builder() and used for every item and for the cancel
     * row.
     */
    private int itemHeight;
    /**
     * Count of items added so far; each new item takes the next value as its number.
     */
    private int itemCount;

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    public ActionSheetDialog builder() {
        float density = context.getResources().getDisplayMetrics().density;
        // 50 dp converted to pixels, so density 3 gives 150 px rows.
        itemHeight = (int) (50 * density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // This grey background shows only in the 8 dp gap above the cancel row, because the item
        // and cancel views paint themselves white.
        root.setBackgroundColor(Color.parseColor("#F5F5F5"));

        itemLayout = new LinearLayout(context);
        itemLayout.setOrientation(LinearLayout.VERTICAL);
        itemLayout.setBackgroundColor(Color.WHITE);
        root.addView(itemLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView cancel = createItemView("取消", "#333333");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the sheet; no item listener is called.
                dialog.dismiss();
            }
        });
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
        cancelParams.topMargin = (int) (8 * density);
        root.addView(cancel, cancelParams);

        dialog = new Dialog(context, R.style.transparentDialog);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        // Gravity and layout are set on the window after setContentView, which makes the sheet
        // bottom-aligned, full-width and as tall as its rows.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ActionSheetDialog addSheetItem(String name, SheetItemColor color, final OnSheetItemClickListener listener) {
        // The pre-increment numbers the first item 1. Capturing the value in a final local makes
        // each row report its own number rather than the count at click time.
        final int which = ++itemCount;
        // Dividers go only between items, so three items get two 1 px lines.
        if (which > 1) {
            View line = new View(context);
            line.setBackgroundColor(Color.parseColor("#EEEEEE"));
            itemLayout.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        TextView textView = createItemView(name, color.getColor());
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener the row still closes the sheet.
                if (listener != null) {
                    listener.onClick(which);
                }
                // Dismissal comes after the callback, so the listener runs while the sheet is
                // still showing.
                dialog.dismiss();
            }
        });
        itemLayout.addView(textView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
        return this;
    }

    public void show() {
        dialog.show();
    }

    private TextView createItemView(String text, String color) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(Color.parseColor(color));
        // Rows use 17 sp centred text on white, matching the cancel row.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundColor(Color.WHITE);
        return textView;
    }
}
