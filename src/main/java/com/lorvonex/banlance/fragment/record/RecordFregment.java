/*
 * Shows a paged list of records for one list type, using the type, shop id, member id and URL
 * choice that newInstance stores in the arguments. Loading is handed to a RecordPresenter, which
 * answers through the RecordView methods implemented here. The host must be a RecordActivity,
 * because its selected type goes into every request. The loading and noMore flags gate paging: a
 * scroll near the end asks for the next page only while no request is running and more data
 * remains. Pull-to-refresh and reload both clear the presenter's records and start again from page
 * 1.
 */
package com.lorvonex.banlance.fragment.record;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.lorvonex.banlance.R;
import com.lorvonex.banlance.activity.RecordActivity;
import com.lorvonex.banlance.activity.joindetails.JoinDetailsActivity;
import com.lorvonex.banlance.base.ApiUrls;
import com.lorvonex.banlance.base.BaseFregment;
import com.lorvonex.banlance.bean.HomeListBean;
import com.lorvonex.banlance.utils.UIUtils;

import java.util.ArrayList;

public class RecordFregment extends BaseFregment implements RecordView {
    /**
     * 列表类型
     */
    private String type;
    /**
     * member_id和shop_id，用于查询列表数据
     */
    private String memberId, shopId;
    private RecyclerView recyclerView;
    private LinearLayout emptyView;
    private RecordAdapter adapter;
    private RecordPresenter presenter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * One-based number of the last page requested; it goes up before each load-more request and
     * back down in showNoNet when that page fails.
     */
    private int page = 1;
    /**
     * Starts true because initViews requests page 1 at once, so scrolling cannot start a second
     * request before finishLoading clears it.
     */
    public boolean loading = true;
    /**
     * Set by markNoMore; it blocks further scroll loads until onRefresh or reload resets it.
     */
    private boolean noMore = false;
    private RecordActivity activity;
    //是否使用店铺接口
    private boolean useShopUrl;

    /**
     * These bundle keys must match the ones initViews reads back; useShopUrl decides which URL
     * getRecordUrl returns.
     */
    public static RecordFregment newInstance(String type, String shopId, String memberId, boolean useShopUrl) {
        RecordFregment fregment = new RecordFregment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putString("shopid", shopId);
        bundle.putString("memberid", memberId);
        bundle.putBoolean("isUseShopUrl", useShopUrl);
        fregment.setArguments(bundle);

        return fregment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_record;
    }

    @Override
    protected void initViews() {
        // Without arguments the fields keep their defaults, so getShopId and getMemberId return
        // null and the non-shop URL is used.
        if (getArguments() != null) {
            type = getArguments().getString("type");
            memberId = getArguments().getString("memberid");
            shopId = getArguments().getString("shopid");
            useShopUrl = getArguments().getBoolean("isUseShopUrl");
        }

        recyclerView = (RecyclerView) findView(R.id.rv);
        emptyView = (LinearLayout) findView(R.id.ll_no_data);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The cast throws ClassCastException if the fragment is hosted by any other activity.
        activity = (RecordActivity) getActivity();

        showLoading();
        presenter = new RecordPresenter(this);
        presenter.loadRecords("" + activity.getSelectedType(), type, page);

        setupList();
    }

    /**
     * 设置记录列表，以及下拉刷新和加载监听
     */
    private void setupList() {
        adapter = new RecordAdapter(this);
        recyclerView.setAdapter(adapter);

        refreshLayout = (SwipeRefreshLayout) findView(R.id.refresh_layout);
        refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        refreshLayout.setColorSchemeResources(R.color.color_main_red);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int totalItemCount = linearLayoutManager.getItemCount();
                int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // 判断是否滚动到底部，并且还有更多数据
                if (!loading && totalItemCount < (lastVisibleItem + 3) && !noMore) {
                    //加载更多功能的代码
                    loading = true;
                    // Incrementing before the call means the presenter is sent the new page;
                    // showNoNet undoes this if the request fails.
                    page++;
                    presenter.loadRecords(activity.getSelectedType(), type, page);
                    adapter.notifyDataSetChanged();
                }
            }
        });

        //设置下拉刷新
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                noMore = false;
                loading = true;
                // The old rows are emptied and the adapter notified, so the list is blank until
                // page 1 comes back.
                presenter.records.clear();
                page = 1;
                adapter.notifyDataSetChanged();
                // 执行数据加载操作
                presenter.loadRecords(activity.getSelectedType(), type, page);
            }
        });
    }

    @Override
    public void hideRefreshing() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public int getPage() {
        return page;
    }

    @Override
    public void finishLoading() {
        // Clearing the flag here re-enables the scroll listener; if a request never reaches this
        // method, paging stops for good.
        loading = false;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showNoNet() {
        super.showNoNet();
        // Shown when a page fails: that page is asked for again on the next scroll.
        page--;
        finishLoading();
    }

    @Override
    public void markNoMore() {
        noMore = true;
    }

    @Override
    public void showContent() {
        refreshLayout.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void showEmpty() {
        // Hiding the refresh layout also hides the list inside it, so only the no-data view stays
        // visible.
        refreshLayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public String getShopId() {
        return shopId;
    }

    @Override
    public String getMemberId() {
        return memberId;
    }

    @Override
    public String getRecordUrl() {
        // The flag comes from the isUseShopUrl argument and picks between the two record list
        // endpoints.
        if (useShopUrl)
            return ApiUrls.JOIN_RECORD_LIST_URL;
        else return ApiUrls.SHOW_JOIN_RECORD_URL;
    }

    @Override
    public void openDetail(String id) {
        // The record id is passed under the "id" extra for the detail screen.
        Intent intent = new Intent(UIUtils.getContext(), JoinDetailsActivity.class);
        intent.putExtra("id", id);
        startActivity(intent);
    }

    @Override
    public void showRecords(ArrayList<HomeListBean.List> list) {
        adapter.setItems(list);
    }

    /**
     * Runs the same reset as pull-to-refresh, with the loading state shown as well; it is public,
     * so code outside the fragment can restart from page 1 with the activity's current selected
     * type.
     */
    public void reload() {
        showLoading();

        noMore = false;
        loading = true;
        presenter.records.clear();
        page = 1;
        adapter.notifyDataSetChanged();
        // 执行数据加载操作
        presenter.loadRecords(activity.getSelectedType(), type, page);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Recycles the rows, which stops their countdowns.
        recyclerView.setAdapter(null);
    }
}
