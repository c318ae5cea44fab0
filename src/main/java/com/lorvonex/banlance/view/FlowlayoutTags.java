/*
 * setTags turns each string into a styled TextView and appends it as a child. onMeasure and
 * onLayout then apply the same wrapping rule, with 10 dp between tags and between rows. Each tag's
 * click handler reads the shared toggle flag and listener when clicked, so changing either later
 * also affects tags already added. Checked state lives in each view's selected flag, and
 * setChecked rebuilds the background and text colour to match.
 */
package com.lorvonex.banlance.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Lays out clickable text tags left to right, wrapping to a new row when one is full. A click
 * reports the tag's text; with setTagsUncheckedColorAnimal(true) it also toggles the tag between
 * its checked and unchecked colours.
 */
public class FlowlayoutTags extends ViewGroup {

    public interface OnTagClickListener {
        void onTagClick(String tagName);
    }

    private OnTagClickListener onTagClickListener;
    /**
     * Defaults to toggling, so tags change colour on click unless turned off.
     */
    private boolean uncheckedColorAnimal = true;
    /**
     * Pixel gap used both between tags in a row and between rows.
     */
    private final int spacing;

    public FlowlayoutTags(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = dp(10);
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        this.onTagClickListener = onTagClickListener;
    }

    public void setTagsUncheckedColorAnimal(boolean uncheckedColorAnimal) {
        this.uncheckedColorAnimal = uncheckedColorAnimal;
    }

    /**
     * Existing children are not removed, so a second call adds its tags after the first list.
     */
    public void setTags(List<String> tags) {
        for (final String tag : tags) {
            final TextView tagView = new TextView(getContext());
            tagView.setText(tag);
            tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tagView.setPadding(dp(12), dp(5), dp(12), dp(5));
            tagView.setSingleLine(true);
            // Every new tag starts unchecked.
            setChecked(tagView, false);
            tagView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (uncheckedColorAnimal) {
                        // Toggles from the view's current selected state, so each click flips it.
                        setChecked(tagView, !tagView.isSelected());
                    }
                    if (onTagClickListener != null) {
                        // The tag's text is reported whether or not toggling is on.
                        onTagClickListener.onTagClick(tag);
                    }
                }
            });
            addView(tagView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private void setChecked(TextView tagView, boolean checked) {
        tagView.setSelected(checked);
        // A fresh drawable on each call keeps one tag's colour change from affecting another.
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(dp(14));
        bg.setColor(Color.parseColor(checked ? "#E52E29" : "#F5F5F5"));
        tagView.setBackground(bg);
        tagView.setTextColor(Color.parseColor(checked ? "#FFFFFF" : "#333333"));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With no width limit, every tag fits on a single row.
        int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();
        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // Wraps only when the row already holds a tag, so a tag wider than the row gets a row
            // to itself rather than leaving an empty one.
            if (lineWidth > 0 && lineWidth + spacing + w > maxLineWidth) {
                // For example, a 40 px first row with 10 px spacing adds 50 to the height before
                // the next row starts.
                height += lineHeight + spacing;
                lineWidth = 0;
                lineHeight = 0;
            }
            // Spacing goes only between tags, never before the first tag in a row.
            lineWidth += (lineWidth > 0 ? spacing : 0) + w;
            lineHeight = Math.max(lineHeight, h);
            usedWidth = Math.max(usedWidth, lineWidth);
        }
        // The last row's height is added here, because the loop adds a row only when it wraps.
        // With no visible children, the height is just the padding.
        height += lineHeight + getPaddingTop() + getPaddingBottom();
        // An exact spec uses the parent's width; otherwise the width is the widest row plus
        // padding, capped at the limit for AT_MOST.
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize : usedWidth + getPaddingLeft() + getPaddingRight();
        if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(width, widthSize);
        }
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The right limit is relative to this view, because children are laid out in its own
        // coordinates.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // This matches onMeasure: x already includes the spacing after the previous tag, so x
            // + w > maxRight is the same test as lineWidth + spacing + w > maxLineWidth.
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + spacing;
                lineHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            // Spacing is added after every tag; the wrap test above allows for it.
            x += w + spacing;
            lineHeight = Math.max(lineHeight, h);
        }
    }

    private int dp(float value) {
        // The cast truncates, so fractional pixel results are rounded down.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
