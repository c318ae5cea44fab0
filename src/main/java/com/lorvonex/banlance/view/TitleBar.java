/*
 * Wraps the views of a shared title bar layout, found in an activity or under a fragment's root
 * view, and lets callers set its texts, colours, icons and click listeners in one chained
 * expression. The two constructors look up the same ids. The msg views form a message button that
 * setMsg puts in the left icon's slot and that opens MessageActivity when clicked.
 */
package com.lorvonex.banlance.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvonex.banlance.R;
import com.lorvonex.banlance.activity.message.MessageActivity;

/**
 * Drives the views of include_title_bar in an activity or a fragment's root view. Every setter
 * returns this.
 */
public class TitleBar {

    /**
     * Every view is looked up once, at construction; if the layout lacks an id, the field is null
     * and any setter using it throws.
     */
    private View titleBar;
    private ImageView leftIcon;
    private TextView middleTitle;
    private TextView rightTitle;
    private ImageView rightIcon;
    private View msgLayout;
    private ImageView msgIcon;
    private ImageView msgNoneIcon;
    private TextView msgText;

    /**
     * Reads the views from the activity's content, so it must be called after setContentView.
     */
    public TitleBar(Activity activity) {
        titleBar = activity.findViewById(R.id.rl_title_bar);
        leftIcon = (ImageView) activity.findViewById(R.id.iv_left_icon);
        middleTitle = (TextView) activity.findViewById(R.id.tv_title_middle);
        rightTitle = (TextView) activity.findViewById(R.id.tv_title_right);
        rightIcon = (ImageView) activity.findViewById(R.id.iv_right_icon);
        msgLayout = activity.findViewById(R.id.rl_msg);
        msgIcon = (ImageView) activity.findViewById(R.id.iv_msg);
        msgNoneIcon = (ImageView) activity.findViewById(R.id.iv_msg_none);
        msgText = (TextView) activity.findViewById(R.id.tv_msg);
    }

    public TitleBar(View root) {
        titleBar = root.findViewById(R.id.rl_title_bar);
        leftIcon = (ImageView) root.findViewById(R.id.iv_left_icon);
        middleTitle = (TextView) root.findViewById(R.id.tv_title_middle);
        rightTitle = (TextView) root.findViewById(R.id.tv_title_right);
        rightIcon = (ImageView) root.findViewById(R.id.iv_right_icon);
        msgLayout = root.findViewById(R.id.rl_msg);
        msgIcon = (ImageView) root.findViewById(R.id.iv_msg);
        msgNoneIcon = (ImageView) root.findViewById(R.id.iv_msg_none);
        msgText = (TextView) root.findViewById(R.id.tv_msg);
    }

    /**
     * Only sets the text and leaves the middle title's visibility as the layout has it, unlike
     * setTitleRight, which also shows the right text.
     */
    public TitleBar setTitleText(String text) {
        middleTitle.setText(text);
        return this;
    }

    public TitleBar setMiddleTitleTextColor(@ColorInt int color) {
        middleTitle.setTextColor(color);
        return this;
    }

    public TitleBar setBgColor(@ColorInt int color) {
        titleBar.setBackgroundColor(color);
        return this;
    }

    /**
     * Setting an icon also makes it visible.
     */
    public TitleBar setLeftIco(@DrawableRes int resId) {
        leftIcon.setImageResource(resId);
        leftIcon.setVisibility(View.VISIBLE);
        return this;
    }

    public TitleBar setLeftIcoListening(View.OnClickListener listener) {
        leftIcon.setOnClickListener(listener);
        return this;
    }

    public TitleBar setRightIco(@DrawableRes int resId) {
        rightIcon.setImageResource(resId);
        rightIcon.setVisibility(View.VISIBLE);
        return this;
    }

    public TitleBar setRightIcoListening(View.OnClickListener listener) {
        rightIcon.setOnClickListener(listener);
        return this;
    }

    public TitleBar setTitleRight(String text) {
        rightTitle.setText(text);
        rightTitle.setVisibility(View.VISIBLE);
        return this;
    }

    public TitleBar setTitleRightColor(@ColorInt int color) {
        rightTitle.setTextColor(color);
        return this;
    }

    public TitleBar setRightTextListening(View.OnClickListener listener) {
        rightTitle.setOnClickListener(listener);
        return this;
    }

    /**
     * Shows the message button in the left slot: a count above 0 shows the unread icon and the
     * count, otherwise the plain icon. A click opens the message list.
     */
    public TitleBar setMsg(int count) {
        // The message button takes the left icon's place, so the icon is hidden first.
        leftIcon.setVisibility(View.GONE);
        msgLayout.setVisibility(View.VISIBLE);
        // Any count of 0 or less counts as nothing unread: count 3 shows the unread icon and "3",
        // while count 0 shows only the plain icon.
        boolean unread = count > 0;
        msgIcon.setVisibility(unread ? View.VISIBLE : View.GONE);
        msgNoneIcon.setVisibility(unread ? View.GONE : View.VISIBLE);
        msgText.setText(String.valueOf(count));
        msgText.setVisibility(unread ? View.VISIBLE : View.GONE);
        // Each call replaces the earlier listener, so repeated calls add no extra handlers.
        msgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                Intent intent = new Intent(context, MessageActivity.class);
                // Starting an activity from a context that is not an Activity requires
                // FLAG_ACTIVITY_NEW_TASK; without it the platform throws.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
        });
        return this;
    }
}
