package com.lorvonex.banlance.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lorvonex.banlance.R;
import com.lorvonex.banlance.base.ApiUrls;
import com.lorvonex.banlance.base.AppConstants;
import com.lorvonex.banlance.base.BaseActivity;
import com.lorvonex.banlance.base.MainAdapter;
import com.lorvonex.banlance.bean.MsgCountBean;
import com.lorvonex.banlance.bean.VersionBean;
import com.lorvonex.banlance.event.MessageTypeFiveEvent;
import com.lorvonex.banlance.event.MessageTypeThreeEvent;
import com.lorvonex.banlance.event.VersionUpdateService;
import com.lorvonex.banlance.fragment.MeFregment;
import com.lorvonex.banlance.fragment.WebFregment;
import com.lorvonex.banlance.fragment.homefragment.HomeFregment;
import com.lorvonex.banlance.fragment.memberfragment.MemberFregment;
import com.lorvonex.banlance.fragment.vipshop.ShopFregment;
import com.lorvonex.banlance.utils.GsonUtil;
import com.lorvonex.banlance.utils.UIUtils;
import com.lorvonex.banlance.utils.UserUtils;
import com.lorvonex.banlance.view.NoScrollViewPager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Main tab host. Shop owners get 我的店铺/会员/大厅/我的, members get 参与的店铺/大厅/我的; the
 * pages change only from the bottom bar and all of them stay alive.
 */
public class MainActivity extends BaseActivity {

    private NoScrollViewPager viewPager;
    private ArrayList<Fragment> fragments;
    private TextView[] tabs;
    private WebFregment lobbyFregment;
    private int lobbyIndex;
    private int msgCount;

    @Override
    protected void initViews() {

    }

    @Override
    protected View createContentView() {
        return UIUtils.inflate(R.layout.activity_main);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        viewPager = (NoScrollViewPager) findViewById(R.id.vp_main);
        lobbyFregment = WebFregment.newInstance(AppConstants.LOBBY_URL, "大厅");
        fragments = new ArrayList<Fragment>();
        String[] titles;
        // Tab order fixes each page's position: the lobby is at index 2 for shop owners and 1 for
        // members, so lobbyIndex must be used, not a literal.
        if (UserUtils.getIsShopOwner().equals("1")) {
            fragments.add(new HomeFregment());
            fragments.add(new MemberFregment());
            fragments.add(lobbyFregment);
            fragments.add(new MeFregment());
            titles = new String[]{"我的店铺", "会员", "大厅", "我的"};
        } else {
            fragments.add(new ShopFregment());
            fragments.add(lobbyFregment);
            fragments.add(new MeFregment());
            titles = new String[]{"参与的店铺", "大厅", "我的"};
        }
        // Taken after the list is built, so it stays right if the order above changes.
        lobbyIndex = fragments.indexOf(lobbyFregment);

        TextView[] tabViews = new TextView[]{(TextView) findViewById(R.id.tv_tab_1), (TextView) findViewById(R.id.tv_tab_2),
                (TextView) findViewById(R.id.tv_tab_3), (TextView) findViewById(R.id.tv_tab_4)};
        // The layout has four tab views; only the first titles.length are wired up and the rest
        // are hidden.
        tabs = new TextView[titles.length];
        for (int i = 0; i < tabViews.length; i++) {
            if (i < titles.length) {
                tabs[i] = tabViews[i];
                tabs[i].setText(titles[i]);
                final int index = i;
                tabs[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectTab(index);
                    }
                });
            } else {
                tabViews[i].setVisibility(View.GONE);
            }
        }

        // The pager creates the tabs' views at its first layout, which may come after the unread
        // count has arrived: a tab gets the last count when its view is created.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                showMsgCount(f);
            }
        }, false);
        // Every page is kept alive: the fragments register EventBus and load in initViews only once.
        viewPager.setOffscreenPageLimit(fragments.size() - 1);
        viewPager.setAdapter(new MainAdapter(getSupportFragmentManager(), fragments));
        // Tab 0 is selected first so that a push intent handled next can override it.
        selectTab(0);
        openTabFromIntent(getIntent());

        // Registered after tabs and the pager exist, because both event handlers call selectTab.
        EventBus.getDefault().register(this);
        checkVersion();
    }

    /**
     * Highlights the chosen tab and switches without the swipe animation.
     */
    private void selectTab(int index) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setTextColor(Color.parseColor(i == index ? "#E52E29" : "#999999"));
        }
        viewPager.setCurrentItem(index, false);
    }

    /**
     * Push type 5 starts this screen with "type" = "to_dt" (to 大厅).
     */
    private void openTabFromIntent(Intent intent) {
        if ("to_dt".equals(intent.getStringExtra("type"))) {
            selectTab(lobbyIndex);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so a later getIntent returns this push intent, not the one that first started the
        // screen.
        setIntent(intent);
        openTabFromIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs on start, after onCreate.
        refreshUnreadCount();
    }

    @Subscribe
    public void onMessageEvent(MessageTypeThreeEvent event) {
        // Goes to the first tab, which is 我的店铺 for owners and 参与的店铺 for members.
        selectTab(0);
    }

    @Subscribe
    public void onMessageEvent(MessageTypeFiveEvent event) {
        selectTab(lobbyIndex);
    }

    /**
     * Asks the server for the unread message count and hands it to every tab's title bar.
     */
    public void refreshUnreadCount() {
        OkGo.post(ApiUrls.COUNT_UNREAD_MESSAGE_URL)
                .tag(this)
                .headers("AccessToken", UserUtils.getToken())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            MsgCountBean bean = GsonUtil.GsonToBean(s, MsgCountBean.class);
                            // Any other code, or a body that fails to parse, keeps the previous
                            // count.
                            if (bean.code == 1) {
                                setMsgCount(bean.result);
                            }
                        } catch (Exception e) {

                        }
                    }
                });
    }

    private void setMsgCount(int count) {
        msgCount = count;
        // Tabs without a view yet are skipped in showMsgCount and get the count when their view is
        // created.
        for (Fragment fragment : fragments) {
            showMsgCount(fragment);
        }
    }

    /**
     * The lobby page matches none of these types and never shows a count.
     */
    private void showMsgCount(Fragment fragment) {
        // A tab whose view is not created yet has no title bar; it is skipped.
        try {
            if (fragment instanceof HomeFregment) {
                ((HomeFregment) fragment).setMsgCount(msgCount);
            } else if (fragment instanceof MemberFregment) {
                ((MemberFregment) fragment).setMessageCount(msgCount);
            } else if (fragment instanceof ShopFregment) {
                ((ShopFregment) fragment).setMessageCount(msgCount);
            } else if (fragment instanceof MeFregment) {
                ((MeFregment) fragment).setMsgCount(msgCount);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Shows the update dialog when the server's version code is above the installed one.
     */
    private void checkVersion() {
        OkGo.post(ApiUrls.GET_VERSION_URL)
                .tag(this)
                .headers("AccessToken", UserUtils.getToken())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            VersionBean bean = GsonUtil.GsonToBean(s, VersionBean.class);
                            if (bean.code == 1 && bean.result != null) {
                                PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
                                // The server sends the code as text; "12 " against installed 11
                                // shows the dialog. A non-numeric code throws and is ignored.
                                if (Integer.parseInt(bean.result.code.trim()) > info.versionCode) {
                                    VersionUpdateService.create(MainActivity.this, bean.result.linkUrl, bean.result.content,
                                            bean.result.versionName, "" + bean.result.isForce);
                                }
                            }
                        } catch (Exception e) {

                        }
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // On the lobby tab, back walks the page's web history before leaving the activity.
        if (viewPager.getCurrentItem() == lobbyIndex && lobbyFregment.canGoBack()) {
            lobbyFregment.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering only when registered keeps onDestroy working even if registration never
        // happened.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // The lobby page was created by this activity, which releases it here.
        lobbyFregment.release();
    }
}
