/*
 * setProgress clamps its value and finishLoad forces 100 with a finished flag. Both only store
 * state and invalidate, and onDraw reads that state on every pass to draw the border, the filled
 * part and the label. The height is 40 dp unless the parent fixes or limits it, and the width
 * follows the parent's spec.
 */
package com.lorvonex.banlance.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Download bar: fills from the left with the progress (0-100) and shows the percentage in the
 * middle; finishLoad() fills it and shows that the download is done.
 */
public class FlikerProgressBar extends View {

    private static final int COLOR_MAIN = Color.parseColor("#E52E29");

    /**
     * Held in 0–100 by setProgress and used as the fill percentage in onDraw.
     */
    private float progress;
    /**
     * Nothing here ever resets it, so later setProgress calls change the fill but keep the done
     * label.
     */
    private boolean finished;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private final RectF fill = new RectF();

    public FlikerProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(dp(1));
        borderPaint.setColor(COLOR_MAIN);
        fillPaint.setColor(COLOR_MAIN);
        textPaint.setColor(Color.parseColor("#262626"));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
    }

    public void setProgress(float progress) {
        // Out-of-range input is clamped, so 150 draws as full and -5 as empty.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void finishLoad() {
        finished = true;
        progress = 100;
        invalidate();
    }

    private String getProgressText() {
        // The cast truncates, so 99.9 shows 99%.
        return finished ? "下载完成，点击安装" : "下载中 " + (int) progress + "%";
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize keeps 40 dp unless the parent gives an exact height, or an at-most height
        // smaller than 40 dp.
        int height = resolveSize((int) dp(40), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting by half the 1 dp stroke keeps the border inside the view so it is not clipped
        // at the edges.
        float half = dp(1) / 2;
        float radius = dp(4);
        bounds.set(half, half, getWidth() - half, getHeight() - half);
        // The fill width is the bounds width times progress/100. For example, at 25 with bounds
        // 200 px wide, the fill ends 50 px from the left edge.
        fill.set(bounds.left, bounds.top, bounds.left + bounds.width() * progress / 100, bounds.bottom);
        String text = getProgressText();
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // The ascent is negative, so subtracting half of ascent plus descent centres the glyphs
        // vertically.
        float baseline = bounds.centerY() - (fm.ascent + fm.descent) / 2;

        canvas.drawRoundRect(bounds, radius, radius, borderPaint);
        // The fill is drawn over the border, so the filled part hides that stretch of outline
        // under the same colour.
        canvas.drawRoundRect(fill, radius, radius, fillPaint);
        canvas.drawText(text, bounds.centerX(), baseline, textPaint);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
