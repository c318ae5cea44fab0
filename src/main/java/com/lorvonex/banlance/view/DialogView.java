package com.lorvonex.banlance.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Dialog that shows the given view in the middle of the screen, 80% of the screen wide.
 */
public class DialogView extends ButtomDialogView {

    public DialogView(Context context, View content, boolean cancelOnTouchOutside, boolean cancelOnBack) {
        super(context, content, cancelOnTouchOutside, cancelOnBack);
    }

    @Override
    protected void place(Window window) {
        window.setGravity(Gravity.CENTER);
        // 80% of the screen width in pixels. For example, a 1080 px screen gives 864 px. The
        // height fits the content.
        int width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.8);
        window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
    }
}
