/*
 * Shows a list of image URLs full screen in a ViewPager, one ImageView per page, loaded
 * fit-centre. Tapping any image closes the activity. A counter label shows the 1-based page number
 * out of the total and is updated on each page change.
 */
package com.lorvonex.banlance.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvonex.banlance.R;
import com.lorvonex.banlance.base.BaseActivity;
import com.lorvonex.banlance.utils.UIUtils;
import com.lorvonex.banlance.view.img.ImageLoader;

import java.util.ArrayList;

/**
 * Full-screen viewer for the image URLs in the extra "imgs"; swipe between them, tap to close.
 */
public class VpImgActivity extends BaseActivity {

    private ArrayList<String> imgs;
    private TextView indexText;

    @Override
    protected void initViews() {
        imgs = getIntent().getStringArrayListExtra("imgs");
        // A missing extra becomes an empty list, so getCount and showIndex never see null.
        if (imgs == null) {
            imgs = new ArrayList<String>();
        }
    }

    @Override
    protected View createContentView() {
        return UIUtils.inflate(R.layout.activity_vp_img);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        ViewPager viewPager = (ViewPager) findViewById(R.id.vp);
        indexText = (TextView) findViewById(R.id.tv_index);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imgs.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is the ImageView that instantiateItem returns, so
                // identity comparison is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(VpImgActivity.this);
                ImageLoader.getInstance().load_fitcenter(UIUtils.getContext(), imageView, imgs.get(position));
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                // The view fills the pager, and destroyItem removes this same view when the pager
                // drops the page.
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // The listener does not fire for the first page when the adapter is set, so the counter is
        // filled in here.
        showIndex(0);
    }

    private void showIndex(int position) {
        // The counter is 1-based, so position 0 of 3 images shows 1/3. An empty list shows
        // nothing.
        indexText.setText(imgs.isEmpty() ? "" : (position + 1) + "/" + imgs.size());
    }
}
