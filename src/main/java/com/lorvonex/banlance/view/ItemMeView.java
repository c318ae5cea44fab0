/*
 * Reusable menu row. Each constructor inflates the item_me_view layout into this frame, so the
 * children already exist when setData fills in the title, the left and right icons and the click
 * handler.
 */
package com.lorvonex.banlance.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvonex.banlance.R;

/*
 * item view
 */
public class ItemMeView extends FrameLayout {

    private ImageView iv_left;
    private TextView tv_title;
    private ImageView iv_right;
    private View inflate;

    public ItemMeView(Context context) {
        super(context);
        initView(context);
    }

    public ItemMeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ItemMeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {

        // With this as the root, the layout is attached here and the root itself is returned. So
        // inflate is this view, and a click listener set on it covers the whole row.
        inflate = View.inflate(context, R.layout.item_me_view, this);


    }

    /**
     * iv and iv_r are drawable resource ids. The child views are looked up again on every call.
     */
    public void setData(int iv, String title, int iv_r, OnClickListener listener) {
        tv_title = (TextView) inflate.findViewById(R.id.tv_title);
        iv_left = (ImageView) inflate.findViewById(R.id.iv_left);
        iv_right = (ImageView) inflate.findViewById(R.id.iv_right);
        tv_title.setText(title);
        iv_left.setImageResource(iv);
        iv_right.setImageResource(iv_r);
        inflate.setOnClickListener(listener);
    }
}
