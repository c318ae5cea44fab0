/*
 * Vertical wheel picker that draws a list of strings as rows around a highlighted middle band and
 * turns drags and flings into a pixel offset. Moves change totalScrollY directly. A release, or
 * onFlingFinished, calls smoothScroll, which eases the offset onto a whole row through snapStep on
 * the handler. getSelectItem turns the offset back into a list index. When looping is off, drags
 * and snaps are clamped so neither end of the list can pass the middle.
 */
package com.lorvonex.banlance.view.pickerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * Wheel of text items. The item at index positon sits in the middle when totalScrollY is 0; each
 * item is spacingMultiplier * textHeight tall. A fling runs LoopTimerTask, then the wheel snaps to
 * the nearest item and reports it to the LoopListener.
 */
public class LoopView extends View {

    private static final int ITEMS_VISIBLE = 5;

    /**
     * Scroll offset in pixels relative to positon; a positive value moves later items toward the
     * middle.
     */
    int totalScrollY;
    boolean isLoop = true;
    int positon;
    float spacingMultiplier = 2.0f;
    int textHeight;
    List<String> arrayList = new ArrayList<>();
    Handler handler;
    LoopListener loopListener;

    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;
    private Timer timer;
    private float lastY;
    /**
     * Offset, a whole multiple of the row height, that snapStep eases toward.
     */
    private int snapTarget;

    private final Runnable snapStep = new Runnable() {
        @Override
        public void run() {
            // Each tick moves a quarter of the remaining distance, at least one pixel, every 10
            // ms: toward a target of 84 from 0 it goes 21, 36, 48 and so on until it lands
            // exactly, then messages the handler.
            int diff = snapTarget - totalScrollY;
            if (diff == 0) {
                handler.sendEmptyMessage(3000);
                return;
            }
            int step = diff / 4;
            if (step == 0) {
                step = diff > 0 ? 1 : -1;
            }
            totalScrollY += step;
            invalidate();
            handler.postDelayed(this, 10);
        }
    };

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        selectedPaint.setTextSize(textSize);
        selectedPaint.setColor(Color.parseColor("#333333"));
        selectedPaint.setTextAlign(Paint.Align.CENTER);
        normalPaint.setTextSize(textSize);
        normalPaint.setColor(Color.parseColor("#999999"));
        normalPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.parseColor("#DDDDDD"));
        linePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
        Paint.FontMetrics fm = selectedPaint.getFontMetrics();
        // Row height basis: the font's ascent-to-descent height, but never less than the text size
        // in pixels.
        textHeight = Math.max((int) Math.ceil(fm.descent - fm.ascent), (int) textSize);
        handler = new MessageHandler(this);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                startFling(velocityY);
                return true;
            }
        });
    }

    public void setList(ArrayList<String> list) {
        arrayList = list;
        // An index past the new list's end falls back to 0, and the offset is reset so the current
        // item sits in the middle.
        if (positon >= list.size()) {
            positon = 0;
        }
        totalScrollY = 0;
        requestLayout();
        invalidate();
    }

    public void setNotLoop() {
        isLoop = false;
    }

    public void setCurrentItem(int item) {
        positon = item;
        totalScrollY = 0;
        invalidate();
    }

    public void setListener(LoopListener listener) {
        loopListener = listener;
    }

    static int getSelectItem(LoopView loopView) {
        int size = loopView.arrayList.size();
        if (size == 0) {
            return 0;
        }
        // Rounds the offset to whole rows: positon 2, offset 130 and row height 84 give 2 +
        // round(1.55) = 4. Looping wraps with a double modulo so negatives stay in range (-1 among
        // 12 items gives 11); otherwise the index is clamped to the list.
        int index = loopView.positon + Math.round(loopView.totalScrollY / loopView.itemHeight());
        if (loopView.isLoop) {
            return ((index % size) + size) % size;
        }
        return Math.max(0, Math.min(size - 1, index));
    }

    static void onFlingFinished(LoopView loopView) {
        loopView.smoothScroll();
    }

    void onScrollFinished() {
        if (loopListener != null) {
            handler.post(new LoopRunnable(this));
        }
    }

    private float itemHeight() {
        return spacingMultiplier * textHeight;
    }

    private void startFling(float velocityY) {
        cancelTimer();
        timer = new Timer();
        timer.schedule(new LoopTimerTask(this, velocityY, timer), 0, 10);
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Also stops any snap in progress, so a new touch or fling takes over from the current
        // offset.
        handler.removeCallbacks(snapStep);
    }

    private void smoothScroll() {
        float itemH = itemHeight();
        // Rounds to the nearest whole row: offset 130 with row height 84 snaps to 168. Without
        // looping, the target is also kept inside the list's range.
        snapTarget = (int) (Math.round(totalScrollY / itemH) * itemH);
        if (!isLoop) {
            snapTarget = Math.max(minScrollY(), Math.min(maxScrollY(), snapTarget));
        }
        handler.removeCallbacks(snapStep);
        handler.post(snapStep);
    }

    /**
     * Offsets that put the first item (minScrollY) or the last item (maxScrollY) in the middle:
     * for 5 items, positon 2 and row height 84, the range is -168 to 168.
     */
    private int minScrollY() {
        return (int) (-positon * itemHeight());
    }

    private int maxScrollY() {
        return (int) ((arrayList.size() - 1 - positon) * itemHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (arrayList.isEmpty()) {
            return super.onTouchEvent(event);
        }
        // The detector consumes a fling, so an up that ends a fling skips the snap below and the
        // timer task scrolls instead.
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                cancelTimer();
                lastY = event.getRawY();
                // Keeps a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Only whole pixels are applied, and lastY moves by the same amount, so the
                // fraction carries over: lastY 100.0 and rawY 92.6 give dy 7 and leave lastY at
                // 93.0.
                int dy = (int) (lastY - event.getRawY());
                lastY -= dy;
                totalScrollY += dy;
                if (!isLoop) {
                    totalScrollY = Math.max(minScrollY(), Math.min(maxScrollY(), totalScrollY));
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                smoothScroll();
                break;
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Five rows tall plus padding: a textHeight of 42 gives rows of 84 and a height of 420
        // before padding.
        int height = (int) (itemHeight() * ITEMS_VISIBLE) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelTimer();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int size = arrayList.size();
        if (size == 0) {
            return;
        }
        float itemH = itemHeight();
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        canvas.drawLine(0, centerY - itemH / 2, getWidth(), centerY - itemH / 2, linePaint);
        canvas.drawLine(0, centerY + itemH / 2, getWidth(), centerY + itemH / 2, linePaint);

        // Splits the offset into whole rows (floored, so negatives work) and a remainder in [0,
        // row height): offset -30 with rows of 84 gives base -1 and remainder 54.
        int base = (int) Math.floor(totalScrollY / itemH);
        float offset = totalScrollY - base * itemH;
        Paint.FontMetrics fm = selectedPaint.getFontMetrics();
        float textOffset = -(fm.ascent + fm.descent) / 2;
        // Seven rows, three on either side of the middle, so partly scrolled rows at the top and
        // bottom edges are drawn too.
        int half = ITEMS_VISIBLE / 2 + 1;
        for (int k = -half; k <= half; k++) {
            int index = positon + base + k;
            if (isLoop) {
                index = ((index % size) + size) % size;
            } else if (index < 0 || index >= size) {
                continue;
            }
            float y = centerY + k * itemH - offset;
            // The row whose centre lies within half a row of the view's centre uses the darker
            // selected paint.
            Paint paint = Math.abs(y - centerY) < itemH / 2 ? selectedPaint : normalPaint;
            canvas.drawText(arrayList.get(index), centerX, y + textOffset, paint);
        }
    }
}
