/*
 * Share row with an icon, a title and a description, inflated from item_wx_mi into this frame when
 * it is constructed. setData fills the row and sets one click handler for all of it. setDataNoLine
 * does the same and also hides the child with id line, so the row is shown without that view.
 */
package com.lorvonex.banlance.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvonex.banlance.R;

public class ItemWxMiniShareView extends FrameLayout {

    private ImageView iv_left;
    private TextView tv_title;
    private TextView tv_desc;

    private View inflate;

    public ItemWxMiniShareView(Context context) {
        super(context);
        initView(context);
    }

    public ItemWxMiniShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ItemWxMiniShareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {

       // Passing this as root attaches the layout to this frame and returns this frame, so later
       // lookups and the click listener work on the row itself.
       inflate = View.inflate(context, R.layout.item_wx_mi, this);


    }

    /**
     * iv is a drawable resource id. The three children are found again on each call, so the fields
     * only hold the latest lookup.
     */
    public void setData(int iv, String title, String desc, OnClickListener listener) {
        tv_title = (TextView) inflate.findViewById(R.id.tv_title);
        iv_left = (ImageView) inflate.findViewById(R.id.iv_left);
        tv_desc = (TextView) inflate.findViewById(R.id.tv_desc);

        tv_title.setText(title);
        tv_desc.setText(desc);
        iv_left.setImageResource(iv);
        inflate.setOnClickListener(listener);
    }
    public void setDataNoLine(int iv, String title, String desc, OnClickListener listener) {
        tv_title = (TextView) inflate.findViewById(R.id.tv_title);
        iv_left = (ImageView) inflate.findViewById(R.id.iv_left);
        tv_desc = (TextView) inflate.findViewById(R.id.tv_desc);
        // The layout must contain a view with id line, or findViewById returns null here. GONE
        // also removes the space that view took up.
        inflate.findViewById(R.id.line).setVisibility(GONE);
        tv_title.setText(title);
        tv_desc.setText(desc);
        iv_left.setImageResource(iv);
        inflate.setOnClickListener(listener);
    }

}
