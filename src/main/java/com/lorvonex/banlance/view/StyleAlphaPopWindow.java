/*
 * Pop-up window that, once shown, lowers the alpha of the hosting activity's window to 0.6 and
 * sets it back to 1 when dismissed. Both show overrides find the activity by unwrapping the
 * anchor's context. setWindowAlpha records that activity, so dismiss, which gets no view, can
 * restore the same window.
 */
package com.lorvonex.banlance.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Pop-up that dims the activity's window while it shows. The alpha is restored in dismiss(), so
 * it holds whatever dismiss listener is set.
 */
public class StyleAlphaPopWindow extends PopupWindow {

    private static final float DIM_ALPHA = 0.6f;

    /**
     * Set by each successful dimming and cleared in dismiss; it stays null when no activity was
     * found, so dismiss then changes no window.
     */
    private Activity dimmedActivity;

    public StyleAlphaPopWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // With a background set and outside touches allowed, a tap outside the window dismisses
        // it.
        setOutsideTouchable(true);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        super.showAsDropDown(anchor, xoff, yoff, gravity);
        setWindowAlpha(findActivity(anchor.getContext()), DIM_ALPHA);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        setWindowAlpha(findActivity(parent.getContext()), DIM_ALPHA);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        setWindowAlpha(dimmedActivity, 1f);
        dimmedActivity = null;
    }

    private void setWindowAlpha(Activity activity, float alpha) {
        if (activity == null) {
            return;
        }
        dimmedActivity = activity;
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        activity.getWindow().setAttributes(params);
    }

    private static Activity findActivity(Context context) {
        // Unwraps ContextWrapper layers until an Activity turns up; reaching a base context that
        // is not a wrapper, without passing an activity, ends the loop with null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
