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
 * Dialog that shows the given view in the middle of the screen, 80% of the screen wide.
 */
public class DialogView extends Dialog {

    private final View content;
    private final boolean cancelOnTouchOutside;
    private final boolean cancelOnBack;

    public DialogView(Context context, View content, boolean cancelOnTouchOutside, boolean cancelOnBack) {
        super(context, R.style.transparentDialog);
        this.content = content;
        this.cancelOnTouchOutside = cancelOnTouchOutside;
        this.cancelOnBack = cancelOnBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(content);
        setCancelable(cancelOnBack);
        setCanceledOnTouchOutside(cancelOnTouchOutside);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        int width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.8);
        window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
    }
}
