/*
 * Shows a short toast from any thread by posting it to the main looper with the application
 * context.
 */
package com.lorvonex.banlance.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {

    /**
     * 在主线程显示短提示，可在任意线程调用
     */
    public static void show(final String msg) {
        // The post returns at once, so the toast appears only when the main thread runs the task.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(UIUtils.getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
