/*
 * Hosts the list of shops the user has joined, with pull-to-refresh, load-more on scroll, and
 * switching between the list and an empty view. As the ShopListView, it asks ShopListPresenter for
 * a page, and the presenter's callbacks feed the adapter and clear the loading state. Two flags
 * coordinate paging: loading blocks overlapping fetches and is also read by ShopAdapter's footer,
 * while noMoreData stops further pages once the last one has arrived. Pull-to-refresh, the two
 * EventBus events and becoming visible all restart from page 1 in the same way.
 */
package com.lorvonex.banlance.fragment.vipshop;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.lorvonex.banlance.R;
import com.lorvonex.banlance.activity.ShopDetailActivity;
import com.lorvonex.banlance.activity.search.SearchActivity;
import com.lorvonex.banlance.activity.searchshop.SearchShopActivity;
import com.lorvonex.banlance.base.BaseFregment;
import com.lorvonex.banlance.bean.ShopListBean;
import com.lorvonex.banlance.event.ShopMembershipChangedEvent;
import com.lorvonex.banlance.event.ShopUpdateEvent;
import com.lorvonex.banlance.utils.UIUtils;
import com.lorvonex.banlance.utils.UserUtils;
import com.lorvonex.banlance.view.TitleBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ShopFregment extends BaseFregment implements ShopListView {

    private RecyclerView recyclerView;
    private ShopAdapter adapter;
    private ShopListPresenter presenter;
    private TitleBar titleBar;
    private View noIdentifyView;
    private LinearLayout recyclerContainer;
    /**
     * Starts true so no load-more fires before the first page answers; it is public because the
     * adapter's footer reads it, and only setLoadingFinished clears it.
     */
    public boolean loading = true;
    /**
     * Set by the presenter once the page that reaches maxPage has loaded; every page-1 reload
     * clears it again.
     */
    private boolean noMoreData = false;
    private SwipeRefreshLayout refreshLayout;

    @Override
    protected void initViews() {
        // The two @Subscribe handlers below depend on this registration, which onDestroy undoes.
        EventBus.getDefault().register(this);
        titleBar = new TitleBar(getRootView()).setMsg(0).setTitleText("参与的店铺").setRightIco(R.drawable.search_white)
                .setMiddleTitleTextColor(Color.parseColor("#ffffff"))
                .setBgColor(Color.parseColor("#E52E29"))
                .setRightIcoListening(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Shop owners, flagged by the string "1", get SearchActivity; everyone
                        // else gets SearchShopActivity.
                        if (UserUtils.getIsShopOwner().equals("1")) {
                            startActivity(new Intent(UIUtils.getContext(), SearchActivity.class));
                        } else {
                            startActivity(new Intent(UIUtils.getContext(), SearchShopActivity.class));
                        }
                    }
                });
        recyclerView = (RecyclerView) findView(R.id.rv_home);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerContainer = (LinearLayout) findView(R.id.ll_recycler);
        noIdentifyView = findView(R.id.sc_no_identify);
        // The first fetch starts before the refresh and scroll listeners are set up; its result
        // comes back through the ShopListView callbacks.
        showLoading();
        presenter = new ShopListPresenter(this);
        presenter.fetchShops();

        setupRefreshAndScroll();
        findView(R.id.tv_auth).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(UIUtils.getContext(), SearchShopActivity.class));
            }
        });
    }

    private void setupRefreshAndScroll() {
        refreshLayout = (SwipeRefreshLayout) findView(R.id.refresh_layout);
        refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        // 设置下拉进度的主题颜色
        refreshLayout.setColorSchemeResources(R.color.color_main_red);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int totalItemCount = linearLayoutManager.getItemCount();
                int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
                // Loads the next page when the last visible position is within three of the end,
                // provided no fetch is running and more pages exist. Example: with 11 rows (10
                // shops plus the footer), last visible position 8 gives 11, which is not greater
                // than 11, while position 9 gives 12 and triggers a load.
                if (!loading && lastVisibleItemPosition + 3 > totalItemCount && !noMoreData) {
                    // Set before fetching so further scroll events during the request cannot ask
                    // for another page.
                    loading = true;
                    //加载更多
                    presenter.pageNum++;
                    presenter.fetchShops();
                    // The adapter is null until the first showShops, so the footer switches to its
                    // spinner only once data has been shown.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
        // 刷新监听。
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Page-1 reload: clearing noMoreData re-enables paging, setting loading blocks the
                // scroll listener meanwhile, and pageNum 1 makes the presenter clear its list
                // before adding.
                noMoreData = false;
                loading = true;
                presenter.pageNum = 1;
                presenter.fetchShops();
            }
        });
    }

    @Override
    public void stopRefresh() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void setLoadingFinished() {
        loading = false;
    }

    @Override
    public void setNoMoreData() {
        noMoreData = true;
    }

    @Override
    public void showList() {
        UIUtils.hideUI(noIdentifyView);
        UIUtils.showUI(recyclerContainer);
    }

    @Override
    public void showEmpty() {

        // Called when the fetched list holds no shops, leaving only the empty view with its button
        // to shop search.
        UIUtils.hideUI(recyclerContainer);
        UIUtils.showUI(noIdentifyView);
    }

    @Override
    public void openShopDetail(int userId) {
        Intent intent = new Intent(UIUtils.getContext(), ShopDetailActivity.class);
        // The user id goes to the detail screen as a String under the key "id".
        intent.putExtra("id",""+userId);
        startActivity(intent);
    }

    @Override
    public void showShops(ArrayList<ShopListBean.List> shops) {

        // The adapter is created on the first result and reused afterwards, and both branches end
        // any pull-to-refresh spinner.
        if (adapter != null) {
            adapter.setShops(shops);
            refreshLayout.setRefreshing(false);
        } else {
            adapter = new ShopAdapter(this);
            recyclerView.setAdapter(adapter);
            adapter.setShops(shops);
            refreshLayout.setRefreshing(false);
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_shop;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onMessageEvent(ShopMembershipChangedEvent event) {//刷新商铺
        // Same page-1 reload as pull-to-refresh, run when a membership change event arrives.
        noMoreData = false;
        loading = true;
        presenter.pageNum = 1;
        presenter.fetchShops();
    }

    @Subscribe
    public void onMessageEvent(ShopUpdateEvent event) {//刷新商铺
        // Same page-1 reload, run when a shop update event arrives.
        noMoreData = false;
        loading = true;
        presenter.pageNum = 1;
        presenter.fetchShops();
    }

    public void reloadShops(){
        // presenter is assigned only in initViews, so a call before then throws
        // NullPointerException, which this catch absorbs; setUserVisibleHint may arrive that
        // early.
        try {
            noMoreData = false;
            loading = true;
            presenter.pageNum = 1;
            presenter.fetchShops();
        } catch (Exception e) {

        }
    }

    public void setMessageCount(int count) {
        // titleBar is assigned in initViews, so this needs initViews to have run.
        titleBar.setMsg(count);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the fragment becomes visible it reloads from page 1, and a successful answer
        // replaces any pages loaded before.
        if(isVisibleToUser) {
            reloadShops();
        }
    }
}
