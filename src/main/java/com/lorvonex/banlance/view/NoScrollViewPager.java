/*
 * ViewPager that ignores every touch, so swiping never changes the page and pages move only
 * through code. Child views still receive their own touches because the pager never intercepts
 * them.
 */
package com.lorvonex.banlance.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NoScrollViewPager extends ViewPager {
    private Context context;

    public NoScrollViewPager(Context context) {
        super(context);
        initView(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
    }
//不能传递事件
    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // Returning false consumes nothing, so touches that reach the pager go back up to its
        // parent.
        return false;
    }
//    不拦截事件
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // Never intercepting leaves each touch with the child under the finger.
        return false;
    }
}
