package com.lorvonex.banlance.view;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Dialog whose given view fills the whole screen over a transparent window.
 */
public class MatchDialogView extends ButtomDialogView {

    public MatchDialogView(Context context, View content, boolean cancelOnTouchOutside, boolean cancelOnBack) {
        super(context, content, cancelOnTouchOutside, cancelOnBack);
    }

    /**
     * Both dimensions are MATCH_PARENT, so the window, and the content view inside it, spans the
     * whole screen.
     */
    @Override
    protected void place(Window window) {
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }
}
