package com.lorvonex.banlance.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lorvonex.banlance.R;

/**
 * Dialog that shows the given view along the bottom of the screen at full width.
 */
public class ButtomDialogView extends Dialog {

    private final View content;
    private final boolean cancelOnTouchOutside;
    private final boolean cancelOnBack;

    public ButtomDialogView(Context context, View content, boolean cancelOnTouchOutside, boolean cancelOnBack) {
        super(context, R.style.transparentDialog);
        this.content = content;
        this.cancelOnTouchOutside = cancelOnTouchOutside;
        this.cancelOnBack = cancelOnBack;
    }

    /**
     * The content, cancel flags and placement are applied in onCreate, which runs on the first
     * show, not in the constructor.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(content);
        setCancelable(cancelOnBack);
        setCanceledOnTouchOutside(cancelOnTouchOutside);
        place(getWindow());
    }

    /** Where the window stands: here along the bottom at full width. */
    protected void place(Window window) {
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }
}
