/*
 * Drives the shop home screen: it shows one of several authentication pages or, once the shop is
 * verified, a paged list of recent entries with pull to refresh and load more on scroll.
 * HomePresenter is created here and calls back through the HomeView methods. The fragment and
 * presenter share the paging state: the fragment sets presenter.page and the loading and
 * noMoreData flags, and the presenter's callbacks clear or set them through finishLoadMore and
 * markNoMoreData. It also reloads on EventBus events and posts member auth events when the shown
 * state changes. It also runs the lottery type picker and a call-confirm flow that asks for the
 * call permission.
 */
package com.lorvonex.banlance.fragment.homefragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvonex.banlance.R;
import com.lorvonex.banlance.activity.AgreementActivity;
import com.lorvonex.banlance.activity.joindetails.JoinDetailsActivity;
import com.lorvonex.banlance.activity.uploadlottery.UploadLotteryActivity;
import com.lorvonex.banlance.activity.uploadshopinfo.UploadShopActivity;
import com.lorvonex.banlance.base.BaseActivity;
import com.lorvonex.banlance.base.BaseFregment;
import com.lorvonex.banlance.bean.HomeDataBean;
import com.lorvonex.banlance.bean.HomeListBean;
import com.lorvonex.banlance.bean.ShopDetailBean;
import com.lorvonex.banlance.event.JoinCreatedEvent;
import com.lorvonex.banlance.event.SetMemberAuthEvent;
import com.lorvonex.banlance.event.SetMemberNoAuthEvent;
import com.lorvonex.banlance.event.TicketUpdatedEvent;
import com.lorvonex.banlance.event.RefreshShopAuthEvent;
import com.lorvonex.banlance.utils.LogUtils;
import com.lorvonex.banlance.utils.UIUtils;
import com.lorvonex.banlance.view.ButtomDialogView;
import com.lorvonex.banlance.view.ConfirmDialog;
import com.lorvonex.banlance.view.TitleBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HomeFregment extends BaseFregment implements HomeView {

    private TitleBar titleBar;

    // 未认证
    private View noIdentifyView;

    // 认证中
    private View identifyingView;

    // 认证失败
    private View identifyFailView;

    // 认证异常
    private View identifyErrorView;

    // RecyclerView
    private RecyclerView recyclerView;

    // RecyclerView的容器
    private LinearLayout recyclerContainer;

    // 列表适配器
    private HomeAdapter adapter;

    // SwipeRefreshLayout
    private SwipeRefreshLayout refreshLayout;

    /**
     * Created in initViews with this fragment as its view; every reload path goes through it,
     * including presenter.page, which the fragment sets directly.
     */
    private HomePresenter presenter;

    /**
     * Last effective auth state for which a member auth event was decided; -1 means none yet.
     * showAuthState compares against it so an event is posted on the first call and then only when
     * the state changes.
     */
    private int previousState = -1;

    /**
     * Kept as a field because the row and cancel listeners are created before the dialog exists
     * and dismiss it when clicked; each showChooseDialog call replaces it with a new dialog.
     */
    private ButtomDialogView chooseDialog;


//-----------------------------------------Init---------------------------------------------------------------


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void initViews() {
        // 注册 EventBus
        if (!EventBus.getDefault().isRegistered(this)) {
            // The isRegistered guard keeps a second run of initViews from registering twice, which
            // EventBus refuses with an exception.
            EventBus.getDefault().register(this);
        }

        // setMsg(0) starts the message badge at zero; the right title text opens the lottery type
        // picker.
        titleBar = new TitleBar(getRootView())
                .setMsg(0)
                .setTitleText("我的店铺")
                .setTitleRight("发起参与")
                .setMiddleTitleTextColor(Color.parseColor("#ffffff"))
                .setBgColor(Color.parseColor("#E52E29"))
                .setRightTextListening(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 选择彩票类型
                        showChooseDialog();
                    }
                });

        recyclerView = (RecyclerView) findView(R.id.rv_home);
        // The scroll listener in setupRefresh casts the layout manager back to
        // LinearLayoutManager, so it must stay this type.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        recyclerContainer = (LinearLayout) findView(R.id.ll_recycler);
        noIdentifyView = findView(R.id.sc_no_identify);
        identifyingView = findView(R.id.sc_identifying);
        identifyFailView = findView(R.id.sc_identify_fail);
        identifyErrorView = findView(R.id.sc_identify_error);

        // 创建 P 层对象
        presenter = new HomePresenter(this);

        // 开始加载网络请求
        showLoading();
        // Both requests run asynchronously, so the call below that hides every page takes effect
        // before either response is shown.
        presenter.loadAuthState();
        presenter.loadJoinList();

        // 隐藏全部页面
        showAuthState(-1, null);

        // 设置 Adapter
        adapter = new HomeAdapter(this);
        // The presenter's responses reach this adapter through showHomeData, showShopDetail and
        // showJoinList.
        recyclerView.setAdapter(adapter);
    }


//-----------------------------------------彩票类型选择框---------------------------------------------------------------

    /**
     * 显示底部的弹出框
     */
    @Override
    public void showChooseDialog() {

        // A fresh layout is inflated on every call, so the listeners below are attached to new
        // views each time.
        final View view = View.inflate(UIUtils.getContext(), R.layout.dialog_choose_lottery, null);

        final LinearLayout rl_choose_1 = (LinearLayout) view.findViewById(R.id.rl_choose_1);
        LinearLayout rl_choose_2 = (LinearLayout) view.findViewById(R.id.rl_choose_2);
        LinearLayout rl_choose_3 = (LinearLayout) view.findViewById(R.id.rl_choose_3);
        LinearLayout rl_choose_4 = (LinearLayout) view.findViewById(R.id.rl_choose_4);
        LinearLayout rl_choose_5 = (LinearLayout) view.findViewById(R.id.rl_choose_5);

        // Each of the five rows opens UploadLotteryActivity with its own lotteryId extra, a string
        // from "1" to "5", and then closes the picker.
        rl_choose_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UIUtils.getContext(), UploadLotteryActivity.class);
                intent.putExtra("lotteryId", "1");
                startActivity(intent);

                chooseDialog.dismiss();
            }
        });

        rl_choose_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UIUtils.getContext(), UploadLotteryActivity.class);
                intent.putExtra("lotteryId", "2");
                startActivity(intent);

                chooseDialog.dismiss();
            }
        });

        rl_choose_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UIUtils.getContext(), UploadLotteryActivity.class);
                intent.putExtra("lotteryId", "3");
                startActivity(intent);

                chooseDialog.dismiss();
            }
        });

        rl_choose_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UIUtils.getContext(), UploadLotteryActivity.class);
                intent.putExtra("lotteryId", "4");
                startActivity(intent);

                chooseDialog.dismiss();
            }
        });

        rl_choose_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UIUtils.getContext(), UploadLotteryActivity.class);
                intent.putExtra("lotteryId", "5");
                startActivity(intent);

                chooseDialog.dismiss();
            }
        });

        // The cancel icon only closes the picker.
        view.findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseDialog.dismiss();
            }
        });

        /** 底部弹出框 */
        chooseDialog = new ButtomDialogView(getActivity(), view, true, true);
        chooseDialog.show();
    }



//-----------------------------------------实现P层接口---------------------------------------------------------------

    int authState;

    /**
     * Shows one page per state: -1 hides every page, 1 the list, 3 the not-verified page, 0 the
     * in-review page, 2 the failed page and 4 the error page; any other value leaves the views as
     * they were. States 0 to 4 read result, so only -1 or an unlisted value can come with a null
     * result.
     */
    @Override
    public void showAuthState(int state, final HomeDataBean.Result result) {
        // authState keeps the state as received, before the shopState check below can turn 1 into
        // 4.
        authState = state;

        if (state == 1) {
            // A verified shop whose shopState is 0 is shown as the error page, and the value 4 is
            // what the later steps load and report on.
            if (result.shopState == 0) {
                // 店铺状态为 0 时显示异常页面
                state = 4;
            }
        }

        if (state == -1) {
            UIUtils.hideUI(recyclerContainer, noIdentifyView, identifyingView, identifyFailView, identifyErrorView);
        } else if (state == 1) {
            // 已认证
            UIUtils.hideUI(noIdentifyView, identifyingView, identifyFailView, identifyErrorView);
            UIUtils.showUI(recyclerContainer);

            // 设置下拉刷新和加载更多
            setupRefresh();
        } else if (state == 3) {
            // 未认证
            UIUtils.hideUI(recyclerContainer, identifyingView, identifyFailView, identifyErrorView);
            UIUtils.showUI(noIdentifyView);

            noIdentifyView.findViewById(R.id.tv_auth).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(UIUtils.getContext(), AgreementActivity.class));
                }
            });

            // The count text sits in a try so a failure there leaves the rest of the page as
            // shown; with authCount 12 it reads "已有12家店铺认证,".
            try {
                TextView tv_all_shop_count = (TextView) noIdentifyView.findViewById(R.id.tv_all_shop_count);
                tv_all_shop_count.setText("已有" + result.authCount + "家店铺认证,");
            } catch (Exception e) {

            }
        } else if (state == 0) {
            // 审核中
            UIUtils.hideUI(recyclerContainer, noIdentifyView, identifyFailView, identifyErrorView);
            UIUtils.showUI(identifyingView);

            TextView tv_shop_title = (TextView) identifyingView.findViewById(R.id.tv_shop_title);
            // The in-review page shows the shop's submitted name and intro.
            tv_shop_title.setText(result.name);

            TextView tv_shop_desc = (TextView) identifyingView.findViewById(R.id.tv_shop_desc);
            tv_shop_desc.setText(result.intro);

            try {
                TextView tv_all_shop_count = (TextView) identifyingView.findViewById(R.id.tv_all_shop_count);
                tv_all_shop_count.setText("已有" + result.authCount + "家店铺认证,");
            } catch (Exception e) {

            }
        } else if (state == 2) {
            // 认证失败
            UIUtils.hideUI(recyclerContainer, noIdentifyView, identifyingView, identifyErrorView);
            UIUtils.showUI(identifyFailView);

            TextView tv_shop_title = (TextView) identifyFailView.findViewById(R.id.tv_shop_title);
            tv_shop_title.setText(result.name);


            try {
                TextView tv_all_shop_count = (TextView) identifyFailView.findViewById(R.id.tv_all_shop_count);
                tv_all_shop_count.setText("已有" + result.authCount + "家店铺认证,");
            } catch (Exception e) {

            }

            // A non-empty rejection reason fills the description slot; otherwise the intro is
            // shown there.
            if (!UIUtils.isNull(result.reason)) {
                TextView tv_shop_desc = (TextView) identifyFailView.findViewById(R.id.tv_shop_desc);
                tv_shop_desc.setText(result.reason);
            } else {
                TextView tv_shop_desc = (TextView) identifyFailView.findViewById(R.id.tv_shop_desc);
                tv_shop_desc.setText(result.intro);
            }

            // The retry button is found from the fragment root rather than from identifyFailView;
            // its listener keeps result and passes it whole to UploadShopActivity as the
            // serializable "info" extra.
            findView(R.id.tv_identify_again).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 重新认证
                    Intent intent = new Intent(UIUtils.getContext(), UploadShopActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("info", result);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        } else if (state == 4) {
            // 状态异常
            UIUtils.hideUI(recyclerContainer, noIdentifyView, identifyingView, identifyFailView);
            UIUtils.showUI(identifyErrorView);

            try {
                TextView tv_all_shop_count = (TextView) identifyErrorView.findViewById(R.id.tv_all_shop_count);
                tv_all_shop_count.setText("已有" + result.authCount + "家店铺认证,");
            } catch (Exception e) {

            }

            TextView tv_shop_title = (TextView) identifyErrorView.findViewById(R.id.tv_shop_title);
            tv_shop_title.setText(result.name);

            // Same reason-or-intro choice as on the failed page.
            if (!UIUtils.isNull(result.reason)) {
                TextView tv_shop_desc = (TextView) identifyErrorView.findViewById(R.id.tv_shop_desc);
                tv_shop_desc.setText(result.reason);
            } else {
                TextView tv_shop_desc = (TextView) identifyErrorView.findViewById(R.id.tv_shop_desc);
                tv_shop_desc.setText(result.intro);
            }
        }

        if (state == 1) {
            // Only the verified state asks for shop details; the presenter hands them back through
            // showShopDetail.
            loadShopDetail();
        }

        // Worked example: the -1 call from initViews records -1 and posts SetMemberNoAuthEvent;
        // previousState is still -1, so the first real response, say 3, takes this branch again,
        // records 3 and posts SetMemberNoAuthEvent. A later 1 differs and posts
        // SetMemberAuthEvent; a further 1 posts nothing.
        if (previousState == -1) {
            LogUtils.i("state------1");
            previousState = state;

            if (state == 1) {
                LogUtils.i("state------SetMemberAuthEvent");
                EventBus.getDefault().post(new SetMemberAuthEvent());
            } else {
                LogUtils.i("state------SetMemberNoAuthEvent");
                EventBus.getDefault().post(new SetMemberNoAuthEvent());
            }
        } else {
            LogUtils.i("state-----" + state);
            if (state != previousState) {
                previousState = state;

                if (state == 1) {
                    LogUtils.i("state------1SetMemberAuthEvent");
                    EventBus.getDefault().post(new SetMemberAuthEvent());
                } else {
                    LogUtils.i("state------1SetMemberNoAuthEvent");
                    EventBus.getDefault().post(new SetMemberNoAuthEvent());
                }
            }
        }
    }


    /**
     * 加载店铺信息
     */
    public void loadShopDetail() {
        // The response goes to showShopDetail and then hides the loading dialog.
        presenter.loadShopDetail();
    }


    /**
     * 设置下拉刷新和滚动到底部时加载更多
     */
    private void setupRefresh() {
        // 设置下拉刷新
        refreshLayout = (SwipeRefreshLayout) findView(R.id.refresh_layout);
        refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        refreshLayout.setColorSchemeResources(R.color.color_main_red);

        // Each verified auth state sets the list up again: the listener of the last time goes.
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int totalItemCount = linearLayoutManager.getItemCount();                            //当前RecyclerView的所有子项个数
                int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();            //当前RecyclerView的最后一项的位置
                // Loads the next page once the last visible position is within the final two rows:
                // with 10 items, position 8 gives 10 < 11 and triggers, position 7 gives 10 < 10
                // and does not. loading blocks repeats until finishLoadMore, and noMoreData stops
                // it after the last page.
                if (!loading && totalItemCount < (lastVisibleItem + 3) && !noMoreData) {
                    loading = true;

                    // page is raised before the request; the presenter lowers it again if the
                    // request fails.
                    presenter.page++;
                    presenter.loadJoinList();

                    adapter.notifyDataSetChanged();
                }
            }

        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull to refresh resets paging to page 1 and reloads the auth state as well as
                // the list; a page-1 response clears the presenter's list before adding to it.
                noMoreData = false;
                loading = true;
                presenter.page = 1;
                presenter.loadAuthState();
                presenter.loadJoinList();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // 取消 EventBus 的注册
        EventBus.getDefault().unregister(this);
        // 回收列表的行，停止它们的倒计时
        recyclerView.setAdapter(null);
    }

    /**
     * Same reset as pull to refresh, with the loading dialog shown first.
     */
    @Subscribe
    public void onMessageEvent(RefreshShopAuthEvent event) {
        // 显示等待框并重新加载 "我的店铺" 界面的数据
        showLoading();
        noMoreData = false;
        loading = true;
        presenter.page = 1;
        presenter.loadAuthState();
        presenter.loadJoinList();
    }

    /**
     * Kept for dialPhone, which runs either right after the confirm or later from
     * onRequestPermissionsResult, where the number is not passed along.
     */
    String phone = "";

    /**
     * The confirm dialog comes from the hosting activity, so the fragment has to be attached to a
     * BaseActivity for the cast to hold.
     */
    @Override
    public void showCallDialog(final String phone) {
        this.phone = phone;
        ((BaseActivity) getActivity()).showConfirmDialog("拨打电话", phone, "取消", "拨打", new ConfirmDialog.OnConfirmClick() {
            @Override
            public void onConfirmClick() {
                // 拨打电话
                checkCallPermission();
            }
        });
    }

    /**
     * refreshLayout stays null until a verified state has run setupRefresh, hence the check.
     */
    @Override
    public void stopRefresh() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }


//-----------------------------------------重新实现了 Fregment 中的方法---------------------------------------------------------------


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the fragment becomes visible, the auth state and the first page are reloaded;
        // the try in reloadData covers a hint that comes before initViews has created the
        // presenter.
        if (isVisibleToUser) {
            reloadData();
        }
    }

    // 加载数据的标志，防止滚动倒底后重复触发加载
    public boolean loading = true;

    // 是否全部加载完成
    private boolean noMoreData = false;

    /**
     * Called after every list response, success or failure, so load more can trigger again;
     * loading starts true, so nothing triggers before the first response.
     */
    @Override
    public void finishLoadMore() {
        // 设置加载更多的标志
        loading = false;
        // 重绘底部，停止加载动画
        adapter.notifyDataSetChanged();
    }

    /**
     * Stays set until pull to refresh, reloadData or a RefreshShopAuthEvent clears it.
     */
    @Override
    public void markNoMoreData() {
        // 标记加载全部完成
        noMoreData = true;
    }

    @Override
    public void openJoinDetails(String joinId) {
        Intent intent = new Intent(UIUtils.getContext(), JoinDetailsActivity.class);
        // The entry id goes to the details screen as the "id" extra.
        intent.putExtra("id", joinId);
        startActivity(intent);
    }

    @Override
    public void showHomeData(HomeDataBean.Result result) {
        // Any exception from the adapter is caught and ignored.
        try {
            adapter.setHomeData(result);
        } catch (Exception e) {

        }
    }

    @Override
    public void showShopDetail(ShopDetailBean.Result result) {
        try {
            adapter.setShopDetail(result);
        } catch (Exception e) {

        }
    }


    // 最新参与
    @Override
    public void showJoinList(ArrayList<HomeListBean.List> joinList) {
        // A grey background is used when there are entries and white when the list is empty. The
        // list goes to the adapter first: refreshLayout is still null until the auth state has
        // run setupRefresh, and the catch then skips only the background.
        try {
            adapter.setJoinList(joinList);
            if (joinList.size() > 0) {
                refreshLayout.setBackgroundColor(Color.parseColor("#f0f0f0"));
            } else {
                refreshLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            }

            // 停止刷新
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Shared reset used by visibility changes and the JoinCreated and TicketUpdated events: clears
     * the end marker, blocks load more until the response and reloads the auth state and page 1,
     * without the loading dialog.
     */
    public void reloadData() {
        try {
            noMoreData = false;
            loading = true;

            presenter.page = 1;
            presenter.loadAuthState();
            presenter.loadJoinList();
        } catch (Exception e) {

        }
    }


//-----------------------------------------打电话的相关操作---------------------------------------------------------------


    /**
     * 检查拨打电话权限
     */
    private void checkCallPermission() {
        // Runtime permission checks apply from Android 6.0 (API 23); below that CALL_PHONE is
        // granted at install, so the call goes straight out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //判断是否拥有权限
            //没有权限，弹出授权对话框
            if (ContextCompat.checkSelfPermission(UIUtils.getContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                // The result comes back to onRequestPermissionsResult with request code 100.
                requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 100);
            } else {
                dialPhone();
            }
        } else {
            dialPhone();
        }
    }


    private void dialPhone() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_CALL);
        // ACTION_CALL places the call without a dialer step, using the number saved by
        // showCallDialog; with phone 123 the data is tel:123.
        Uri data = Uri.parse("tel:" + phone);
        intent.setData(data);

        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 100:
                // Only CALL_PHONE is requested under code 100, so the first result is the one to
                // check; a denial does nothing.
                if ((grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    dialPhone();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

//-----------------------------------------消息条数---------------------------------------------------------------

    /**
     * 更新消息条数
     */
    public void setMsgCount(int msgCount) {
        // titleBar is built in initViews, so this must be called after it.
        titleBar.setMsg(msgCount);
    }


//-----------------------------------------通知消息---------------------------------------------------------------


    @Subscribe
    public void onMessageEvent(JoinCreatedEvent event) {
        // 刷新 "我的店铺" 界面
        reloadData();
    }


    /**
     * A new entry or a ticket update reloads the screen the same way as becoming visible.
     */
    @Subscribe
    public void onMessageEvent(TicketUpdatedEvent event) {
        // 刷新 "我的店铺" 界面
        reloadData();
    }

//-----------------------------------------End---------------------------------------------------------------

}
