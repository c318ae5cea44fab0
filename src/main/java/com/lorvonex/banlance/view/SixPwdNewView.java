/*
 * The widget is itself an EditText whose text is the code, limited by a LengthFilter to length
 * characters, with its own background and cursor hidden. A text watcher redraws on every change
 * and calls the finish listener once the text reaches length. onDraw splits the width into length
 * cells and draws a character or a dot in each filled one. initStyle changes length, filter,
 * colours and sizes together, and onSelectionChanged keeps the caret at the end.
 */
package com.lorvonex.banlance.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * Code input drawn as a row of cells, one digit per cell. It is itself the text field, so typing
 * and setText fill the cells; onFinish fires each time all cells are filled.
 */
public class SixPwdNewView extends AppCompatEditText {

    public interface OnTextFinishListener {
        void onFinish(String code);
    }

    /**
     * Sets both the filter limit and the number of cells drawn; initStyle changes both together.
     */
    private int length = 6;
    /**
     * False by default, so the digits themselves are drawn.
     */
    private boolean showPwd;
    private float borderWidth;
    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF cell = new RectF();
    private OnTextFinishListener onTextFinishListener;

    public SixPwdNewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Removing the default background leaves only the drawn cells visible.
        setBackground(null);
        setCursorVisible(false);
        // Turning off long press stops the selection and paste menu from appearing over the cells.
        setLongClickable(false);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // The filter truncates longer input, including setText and paste, to length characters.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
        borderWidth = dp(1);
        // Cell fill is transparent until initStyle sets a colour.
        bgPaint.setColor(Color.TRANSPARENT);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setColor(Color.parseColor("#999999"));
        linePaint.setColor(Color.parseColor("#DDDDDD"));
        textPaint.setColor(Color.parseColor("#333333"));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics()));
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                invalidate();
                // Fires on every change that leaves exactly length characters, so deleting a digit
                // and typing it again calls onFinish again. clearText does not, because the length
                // is then 0.
                if (s.length() == length && onTextFinishListener != null) {
                    onTextFinishListener.onFinish(s.toString());
                }
            }
        });
    }

    /**
     * Colours are resource ids; the border width is in dp and the text size in sp.
     */
    public void initStyle(@ColorRes int bgColor, int length, float borderWidth, @ColorRes int borderColor,
                          @ColorRes int textColor, int textSize) {
        // The new filter applies only to later edits, and onDraw shows just the first length
        // characters of any longer existing text.
        this.length = length;
        // Converts the dp argument to pixels; onDraw insets cells by half of this value.
        this.borderWidth = dp(borderWidth);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
        bgPaint.setColor(ContextCompat.getColor(getContext(), bgColor));
        borderPaint.setColor(ContextCompat.getColor(getContext(), borderColor));
        borderPaint.setStrokeWidth(this.borderWidth);
        textPaint.setColor(ContextCompat.getColor(getContext(), textColor));
        // textSize is in sp, so it scales with the user's font size setting.
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, getResources().getDisplayMetrics()));
        invalidate();
    }

    /**
     * true draws a dot for each digit, false draws the digits.
     */
    public void setShowPwd(boolean showPwd) {
        this.showPwd = showPwd;
        invalidate();
    }

    public void setOnTextFinishListener(OnTextFinishListener onTextFinishListener) {
        this.onTextFinishListener = onTextFinishListener;
    }

    public void clearText() {
        setText("");
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // The caret always stays after the last digit.
        if (getText() != null && (selStart != getText().length() || selEnd != getText().length())) {
            // setSelection calls back into this method with both ends at the text length, which
            // makes the condition false and ends the recursion.
            setSelection(getText().length());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float gap = dp(10);
        float half = borderWidth / 2;
        // For example, width 360 with no padding, a 30 px gap (10 dp at density 3) and length 6
        // gives (360 − 150) / 6 = 35 px per cell.
        float cellWidth = (getWidth() - getPaddingLeft() - getPaddingRight() - gap * (length - 1)) / length;
        // Insetting by half the border width keeps the stroke inside the view, both here and on
        // the cell's sides below.
        float top = getPaddingTop() + half;
        float bottom = getHeight() - getPaddingBottom() - half;
        String text = getText() == null ? "" : getText().toString();
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Centres the glyphs between top and bottom; the ascent is negative, so subtracting half
        // of ascent plus descent lowers the baseline.
        float baseline = (top + bottom) / 2 - (fm.ascent + fm.descent) / 2;
        for (int i = 0; i < length; i++) {
            float left = getPaddingLeft() + i * (cellWidth + gap);
            cell.set(left + half, top, left + cellWidth - half, bottom);
            canvas.drawRect(cell, bgPaint);
            canvas.drawRect(cell, borderPaint);
            // A 1 dp line along the full cell width at the bottom, drawn over the border's lower
            // edge.
            canvas.drawRect(left, bottom - dp(1), left + cellWidth, bottom, linePaint);
            // Cells past the end of the text stay empty.
            if (i < text.length()) {
                if (showPwd) {
                    // The dot radius is a quarter of the text size: 20 sp at a scaled density of 3
                    // is 60 px, which gives a 15 px radius.
                    canvas.drawCircle(cell.centerX(), cell.centerY(), textPaint.getTextSize() / 4, textPaint);
                } else {
                    canvas.drawText(text.substring(i, i + 1), cell.centerX(), baseline, textPaint);
                }
            }
        }
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
