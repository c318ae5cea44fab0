package com.lorvonex.banlance.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.lorvonex.banlance.R;

/**
 * Dialog whose given view fills the whole screen over a transparent window.
 */
public class MatchDialogView extends Dialog {

    private final View content;
    private final boolean cancelOnTouchOutside;
    private final boolean cancelOnBack;

    public MatchDialogView(Context context, View content, boolean cancelOnTouchOutside, boolean cancelOnBack) {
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
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }
}
