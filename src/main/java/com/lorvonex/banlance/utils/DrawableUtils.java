/*
 * Draws a view onto a white ARGB bitmap the size of its current layout and inserts the result into
 * the system image gallery under a timestamped title.
 */
package com.lorvonex.banlance.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.View;

public class DrawableUtils {

    /**
     * 把控件画成图片并保存到相册
     */
    public static void getImageFroView(View view) {
        // Taking the max with 1 keeps createBitmap from rejecting a zero size, so a view not yet
        // laid out gives a 1x1 white image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        MediaStore.Images.Media.insertImage(UIUtils.getContext().getContentResolver(), bitmap, "share_" + System.currentTimeMillis(), "");
    }
}
