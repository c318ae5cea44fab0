/*
 * Gives MaskedImage a circular mask: generateMaskPath creates or reuses a path holding an oval
 * inscribed in the given width and height. Inverse winding makes the path cover the area outside
 * the oval instead of inside.
 */
package com.lorvonex.banlance.view;

import android.content.Context;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * 圆形遮罩图
 */
public class CircularImage extends MaskedImage {
    public CircularImage(Context context) {
        super(context);
    }

    public CircularImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void generateMaskPath(int width, int height) {
        if (mMaskPath == null) {
            mMaskPath = new Path();
        }
        // Clearing first keeps repeated size changes from stacking several ovals.
        mMaskPath.reset();
        mMaskPath.addOval(new RectF(0, 0, width, height), Path.Direction.CW);
        mMaskPath.setFillType(Path.FillType.INVERSE_WINDING);
    }
}
