/*
 * Shows the user's records in five status tabs, plus a title dropdown that picks a lottery type.
 * initViews reads the shop and member extras. initData binds the views and calls initFragments,
 * which adds five header views and five RecordFregment pages built from those extras. Header taps
 * and page swipes both go through selectTab, which keeps the header highlight and the pager in
 * step. A menu choice sets selectedType, updates the title and reloads every page. getSelectedType
 * exposes that choice as a string.
 */
package com.lorvonex.banlance.activity;

import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvonex.banlance.R;
import com.lorvonex.banlance.base.BaseActivity;
import com.lorvonex.banlance.base.MainAdapter;
import com.lorvonex.banlance.fragment.record.RecordFregment;
import com.lorvonex.banlance.utils.UIUtils;
import com.lorvonex.banlance.view.MenuItemPopWindow;

import java.util.ArrayList;

public class RecordActivity extends BaseActivity {

    private TextView titleView;
    private ViewPager viewPager;
    private LinearLayout headerLayout;
    private String[] titles;
    private ArrayList<Fragment> fragments;
    /**
     * Read in initViews and passed into every fragment when it is created, together with shopId
     * and memberId. initViews must therefore run before initFragments.
     */
    private boolean useShopUrl;
    private String shopId;
    private String memberId;

    private MenuItemPopWindow popWindow;
    /**
     * The status filter for each tab, in the same order as titles. Index 0 is the empty string for
     * the "all" tab.
     */
    private String[] typeValues;
    /**
     * Lottery type picked from the title menu. It starts at 0 ("all") and then holds 0 to 5.
     */
    private int selectedType;

    @Override
    protected void initViews() {
        // If the extra is missing, useShopUrl stays false. shopId and memberId are null when their
        // extras are missing.
        if (getIntent().hasExtra("isUseShopUrl")) {
            useShopUrl = getIntent().getBooleanExtra("isUseShopUrl", false);
        }
        shopId = getIntent().getStringExtra("shopid");
        memberId = getIntent().getStringExtra("memberid");
    }

    @Override
    protected View createContentView() {
        return UIUtils.inflate(R.layout.activity_record);
    }

    @RequiresApi(api = 21)
    @Override
    protected void initData(Bundle savedInstanceState) {
        // The title text doubles as the trigger for the lottery-type dropdown.
        titleView = (TextView) findViewById(R.id.tv_title);
        View leftImg = findViewById(R.id.iv_left_icon);
        leftImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu(v);
            }
        });
        viewPager = (ViewPager) findViewById(R.id.vp);
        headerLayout = (LinearLayout) findViewById(R.id.ll_header);

        initFragments();

    }

    /**
     * Highlights the tab at position and shows the pager page at the same index. When the page
     * really changes, the pager listener calls back into this method with the same position, which
     * applies the same header state again.
     */
    private void selectTab(int position) {
        // The fixed count of 5 matches the five header views added in initFragments. This method
        // can only run after those views exist, which is why initFragments adds them before its
        // own selectTab(0).
        for (int j = 0; j < 5; j++) {
            if (position == j) {
                headerLayout.getChildAt(j).findViewById(R.id.tv_record_title).setSelected(true);
                headerLayout.getChildAt(j).findViewById(R.id.line).setVisibility(View.VISIBLE);
            } else {
                headerLayout.getChildAt(j).findViewById(R.id.tv_record_title).setSelected(false);
                headerLayout.getChildAt(j).findViewById(R.id.line).setVisibility(View.INVISIBLE);
            }
        }
        viewPager.setCurrentItem(position);
    }

    private void initFragments() {
        // Entry i of typeValues, titles and fragments all describe the same tab. For example,
        // index 2 is "2", 已中奖, and the third fragment.
        typeValues = new String[]{"", "1", "2", "3", "4"};
        titles = new String[]{"全部", "进行中", "已中奖", "未中奖", "未出票"};
        for (int i = 0; i < 5; i++) {
            View view = UIUtils.inflate(R.layout.item_record_header_txt);
            ((TextView) view.findViewById(R.id.tv_record_title)).setText(titles[i]);
            // A final copy of the loop index, so each listener keeps its own tab position.
            final int tabIndex = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(tabIndex);
                }
            });
            headerLayout.addView(view);
            // A width of 0 with weight 1 gives each of the five headers an equal share of the row.
            view.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        }
        // A limit of 4 keeps the other four pages alive while any one is shown, so all five
        // fragments stay created.
        viewPager.setOffscreenPageLimit(4);
        fragments = new ArrayList<Fragment>();


        fragments.add(RecordFregment.newInstance(typeValues[0], shopId, memberId, useShopUrl));
        fragments.add(RecordFregment.newInstance(typeValues[1], shopId, memberId, useShopUrl));
        fragments.add(RecordFregment.newInstance(typeValues[2], shopId, memberId, useShopUrl));
        fragments.add(RecordFregment.newInstance(typeValues[3], shopId, memberId, useShopUrl));
        fragments.add(RecordFregment.newInstance(typeValues[4], shopId, memberId, useShopUrl));

        MainAdapter mainAdapter = new MainAdapter(getSupportFragmentManager(), fragments);

        viewPager.setAdapter(mainAdapter);
        // Syncs the header after a swipe, the same way a header tap syncs the pager.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Starts on the "all" tab.
        selectTab(0);
    }


    private void showMenu(View view) {
        // The popup is built on the first tap and reused after that, so its listener is created
        // only once.
        if (popWindow == null) {
            popWindow = MenuItemPopWindow.builder(this, new MenuItemPopWindow.MenuItemListenr() {
                @Override
                public void onItem(byte index) {
                    // Menu index 1 to 6 maps to selectedType 0 to 5, which is always the index
                    // minus one. For example, index 4 sets 大乐透 and selectedType 3. Any other index
                    // changes nothing, but the popup still closes.
                    switch (index) {
                        case 1:
                            titleView.setText("全部");
                            selectedType = 0;
                            // Reloads all five pages, not just the visible one, so every status
                            // tab reflects the new type.
                            for (int i = 0; i < fragments.size(); i++) {
                                ((RecordFregment) fragments.get(i)).reload();
                            }
                            break;
                        case 2:
                            titleView.setText("双色球");
                            selectedType = 1;
                            for (int i = 0; i < fragments.size(); i++) {
                                ((RecordFregment) fragments.get(i)).reload();
                            }
                            break;
                        case 3:
                            titleView.setText("福彩3D");
                            selectedType = 2;
                            for (int i = 0; i < fragments.size(); i++) {
                                ((RecordFregment) fragments.get(i)).reload();
                            }
                            break;
                        case 4:
                            titleView.setText("大乐透");
                            selectedType = 3;
                            for (int i = 0; i < fragments.size(); i++) {
                                ((RecordFregment) fragments.get(i)).reload();
                            }
                            break;
                        case 5:
                            titleView.setText("排列三");
                            selectedType = 4;
                            for (int i = 0; i < fragments.size(); i++) {
                                ((RecordFregment) fragments.get(i)).reload();
                            }
                            break;
                        case 6:
                            titleView.setText("排列五");
                            selectedType = 5;
                            for (int i = 0; i < fragments.size(); i++) {
                                ((RecordFregment) fragments.get(i)).reload();
                            }
                            break;

                    }
                    popWindow.dismiss();
                }
            });
        }
        if (popWindow != null) {
            popWindow.showAsDropDown(view);
        }
    }

    private void dismissMenu() {
        if (popWindow != null) {
            popWindow.dismiss();
        }
    }

    /**
     * Returns the type as a decimal string. For example, selectedType 3 gives "3", and "0" is
     * returned before any menu choice.
     */
    public String getSelectedType() {
        return selectedType + "";
    }

}
