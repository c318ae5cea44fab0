// Stand-in for the android-wheel WheelView: written from this app's calls. Draws the visible items
// of its adapter with the current one highlighted; a vertical drag or fling scrolls it, it settles
// on an item, and each change of the current item is reported to the changing listeners.
package widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

import widget.adapters.WheelViewAdapter;

/**
 * Only changing listeners are kept here, whereas android-wheel's WheelView also takes scrolling
 * and clicking listeners and has a cyclic mode and edge shadows; this stub draws each item as
 * plain text instead of laying out the item views its adapter would build.
 */
public class WheelView extends View {
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller scroller;
    private final int minFling;
    private WheelViewAdapter adapter;
    private int visibleItems = 5;
    private int currentItem;
    private float offset;
    private float lastY;
    private VelocityTracker velocity;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        minFling = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        this.adapter = adapter;
        offset = 0;
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        // An index outside the adapter's range is ignored here, as is any index while no adapter
        // is set. android-wheel's WheelView also ignores an out-of-range index unless it is
        // cyclic, in which case it wraps the index into range.
        if (adapter == null || index < 0 || index >= adapter.getItemsCount()) return;
        scroller.forceFinished(true);
        offset = 0;
        changeItem(index);
        invalidate();
    }

    private void changeItem(int index) {
        if (index == currentItem) return;
        int old = currentItem;
        currentItem = index;
        for (OnWheelChangedListener l : new ArrayList<>(changingListeners)) l.onChanged(this, old, index);
    }

    private int itemHeight() {
        return Math.max(1, (int) (paint.getTextSize() * 2.2f));
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    /** Moves to an absolute scroll position (pixels from the first item), clamped to the items. */
    private void setPosition(float pos) {
        int h = itemHeight();
        pos = Math.max(0, Math.min(pos, (count() - 1) * h));
        int index = Math.round(pos / h);
        offset = pos - index * h;
        changeItem(index);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int height = MeasureSpec.getMode(heightSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightSpec) : itemHeight() * visibleItems;
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int h = itemHeight();
        float center = getHeight() / 2f;
        paint.setColor(Color.parseColor("#DDDDDD"));
        canvas.drawLine(0, center - h / 2f, getWidth(), center - h / 2f, paint);
        canvas.drawLine(0, center + h / 2f, getWidth(), center + h / 2f, paint);
        int half = visibleItems / 2 + 1;
        for (int i = currentItem - half; i <= currentItem + half; i++) {
            if (i < 0 || i >= count()) continue;
            float y = center + (i - currentItem) * h - offset;
            paint.setColor(Color.parseColor(i == currentItem ? "#333333" : "#999999"));
            canvas.drawText(adapter.getItemText(i).toString(), getWidth() / 2f,
                    y - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (count() == 0) return false;
        if (velocity == null) velocity = VelocityTracker.obtain();
        velocity.addMovement(event);
        float pos = currentItem * itemHeight() + offset;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastY = event.getY();
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                setPosition(pos - (event.getY() - lastY));
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocity.computeCurrentVelocity(1000);
                int v = (int) velocity.getYVelocity();
                velocity.recycle();
                velocity = null;
                if (Math.abs(v) > minFling) {
                    scroller.fling(0, (int) pos, 0, -v, 0, 0, 0, (count() - 1) * itemHeight());
                } else {
                    settle();
                }
                invalidate();
                break;
        }
        return true;
    }

    private void settle() {
        if (Math.round(offset) != 0) scroller.startScroll(0, (int) (currentItem * itemHeight() + offset), 0, -Math.round(offset));
        else offset = 0;
    }

    @Override
    public void computeScroll() {
        if (scroller.isFinished()) return;
        if (scroller.computeScrollOffset()) {
            setPosition(scroller.getCurrY());
        }
        if (scroller.isFinished()) settle();
        invalidate();
    }
}
