/*
 * Popup menu with six single-choice text items and a separate remove row. Tapping an item marks it
 * as the only selected one, then reports its byte code to the listener given at construction. The
 * remove row reports MENU_TYPE_0 and leaves the selection unchanged. The first item starts
 * selected.
 */
package com.lorvonex.banlance.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorvonex.banlance.R;
import com.lorvonex.banlance.utils.UIUtils;

import java.util.ArrayList;

public class MenuItemPopWindow extends StyleAlphaPopWindow {

    private final TextView tv_1;
    private final TextView tv_2;
    private final TextView tv_3;
    private final TextView tv_4;
    private final TextView tv_5;
    private final TextView tv_6;
    private final LinearLayout ll_remove;
    /**
     * Holds tv_1 to tv_6 in that order, so index i here is item i+1 and maps to MENU_TYPE_(i+1).
     * setChoose depends on this order and on there being six entries.
     */
    private final ArrayList<TextView> textViews = new ArrayList<>();


    /**
     * MENU_TYPE_0 comes only from the remove row. Types 1 to 6 come from tv_1 to tv_6 in turn.
     */
    public static final byte MENU_TYPE_0 = 0;
    public static final byte MENU_TYPE_1 = 1;
    public static final byte MENU_TYPE_2 = 2;
    public static final byte MENU_TYPE_3 = 3;
    public static final byte MENU_TYPE_4 = 4;
    public static final byte MENU_TYPE_5 = 5;
    public static final byte MENU_TYPE_6 = 6;

    /**
     * Receives one of the MENU_TYPE_ codes on each tap.
     */
    public interface MenuItemListenr {
        void onItem(byte index);
    }

    public MenuItemPopWindow(Context context, final MenuItemListenr lis) {
        // Width is MATCH_PARENT; the height is -1 minus 44dp, a value whose meaning depends
        // on how the platform reads it.
        super(LayoutInflater.from(context).inflate(R.layout.dialog_popup_window, null), ViewGroup.LayoutParams.MATCH_PARENT,
                -1 - UIUtils.dip2Px(44), true);

        // The add calls must stay in tv_1 to tv_6 order, because setChoose indexes this list by
        // position.
        tv_1 = (TextView) getContentView().findViewById(R.id.tv_1);
        textViews.add(tv_1);
        tv_2 = (TextView) getContentView().findViewById(R.id.tv_2);
        textViews.add(tv_2);
        tv_3 = (TextView) getContentView().findViewById(R.id.tv_3);
        textViews.add(tv_3);
        tv_4 = (TextView) getContentView().findViewById(R.id.tv_4);
        textViews.add(tv_4);
        tv_5 = (TextView) getContentView().findViewById(R.id.tv_5);
        textViews.add(tv_5);
        tv_6 = (TextView) getContentView().findViewById(R.id.tv_6);
        textViews.add(tv_6);
        ll_remove = (LinearLayout) getContentView().findViewById(R.id.ll_remove);
        // The remove row calls the listener without touching selection state.
        ll_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lis.onItem(MENU_TYPE_0);
            }
        });
        // The selection changes before the listener runs, so the listener already sees the tapped
        // item selected.
        tv_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setChoose(0);
                lis.onItem(MENU_TYPE_1);
            }
        });
        tv_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setChoose(1);
                lis.onItem(MENU_TYPE_2);
            }
        });
        tv_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setChoose(2);
                lis.onItem(MENU_TYPE_3);
            }
        });
        tv_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setChoose(3);
                lis.onItem(MENU_TYPE_4);
            }
        });
        tv_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setChoose(4);
                lis.onItem(MENU_TYPE_5);
            }
        });
        tv_6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setChoose(5);
                lis.onItem(MENU_TYPE_6);
            }
        });


        // Starts with tv_1 selected before any tap.
        setChoose(0);

        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
    }

    /**
     * Loops over exactly six positions and selects only the one equal to i. For example,
     * setChoose(2) selects tv_3 and clears the other five; an i outside 0 to 5 clears all six.
     */
    private void setChoose(int i) {
        for (int index = 0; index < 6; index++) {
            if (i == index) {
                textViews.get(index).setSelected(true);
            } else {
                textViews.get(index).setSelected(false);
            }
        }
    }

    /**
     * Static factory with the same effect as calling the constructor.
     */
    public static MenuItemPopWindow builder(Context context, MenuItemListenr lis) {
        return new MenuItemPopWindow(context, lis);
    }

}
