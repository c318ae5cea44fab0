/*
 * Image view that erases a region, defined by a subclass as a path, from whatever the image draws.
 * When the size changes, onSizeChanged asks the subclass for a new path. onDraw paints the image
 * into an offscreen layer, then paints the path with a clearing paint so those pixels turn
 * transparent. Until a subclass sets mMaskPath, the image is drawn unmasked.
 */
package com.lorvonex.banlance.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public abstract class MaskedImage extends AppCompatImageView {

    protected Paint mMaskPaint;
    protected Path mMaskPath;

    public MaskedImage(Context context) {
        super(context);
        init();
    }

    public MaskedImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MaskedImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // CLEAR mode ignores the paint color and sets every pixel under the drawn path to fully
        // transparent.
        mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The path is rebuilt only on a real size change. For example, 100x100 to 100x100 keeps
        // the old path.
        if (w != oldw || h != oldh) {
            this.generateMaskPath(w, h);
        }
    }


    @SuppressLint("WrongConstant")
    @Override
    protected void onDraw(Canvas canvas) {
        // The separate layer confines CLEAR to this view's pixels, so the erased area shows what
        // lies behind the view instead of punching through the window. 0xFF keeps the layer fully
        // opaque when it is composited back.
        int saveCount = canvas.saveLayerAlpha(0, 0, canvas.getWidth(), canvas.getHeight(), 0xFF, Canvas.MATRIX_SAVE_FLAG |
                Canvas.CLIP_SAVE_FLAG |
                Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                Canvas.CLIP_TO_LAYER_SAVE_FLAG);

        super.onDraw(canvas);

        if (mMaskPath != null) {
            canvas.drawPath(mMaskPath, mMaskPaint);
        }
        canvas.restoreToCount(saveCount);
    }

    /**
     * Subclasses must assign mMaskPath here for the given width and height, or nothing is erased.
     */
    public abstract void generateMaskPath(int w, int h);
}
