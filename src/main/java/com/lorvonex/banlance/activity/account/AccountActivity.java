/*
 * Shows a member's bills for one shop and one month as a paged list, with pull-to-refresh and a
 * month picker. The activity owns the paging state (page, loading, isLastPage) and asks
 * AccountPresenter for each page. The presenter appends each page to its own bills list, then
 * calls back through AccountView to show the list or the empty view, stop refreshing, and clear or
 * mark the paging flags. The adapter is handed the presenter's list itself, so clearing
 * presenter.bills here also empties what the adapter shows. Both a refresh and a new month reset
 * to page 1 before loading.
 */
package com.lorvonex.banlance.activity.account;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvonex.banlance.R;
import com.lorvonex.banlance.base.BaseActivity;
import com.lorvonex.banlance.bean.AccountListBean;
import com.lorvonex.banlance.utils.UIUtils;
import com.lorvonex.banlance.view.TitleBar;
import com.lorvonex.banlance.view.pickerview.PopBirthHelper;

import java.util.ArrayList;
import java.util.Calendar;

public class AccountActivity extends BaseActivity implements AccountView {

    private SwipeRefreshLayout refreshLayout;
    public LinearLayout noDataLayout;
    private TextView timeText;

    private RecyclerView recyclerView;
    private AccountListAdapter adapter;
    public AccountPresenter presenter;

    private String shopId;
    private String memberId;
    /**
     * Query month, also shown in the label; initData replaces it with the current year and month
     * before any load.
     */
    private String selectedTime = "2019-10";
    private int page = 1;
    /**
     * True while a page request is in flight (and the adapter shows a footer row); false means the
     * list is idle and may page again.
     */
    public boolean loading = true;
    /**
     * Set by markNoMoreData once the presenter sees the last page; it stops scroll loads until a
     * refresh or a new month clears it.
     */
    private boolean isLastPage = false;

    @Override
    protected void initViews() {
        // Both ids come from the launching intent and are sent unchanged with every bill request.
        shopId = getIntent().getStringExtra("shopid");
        memberId = getIntent().getStringExtra("memberid");
    }

    @Override
    protected View createContentView() {
        return UIUtils.inflate(R.layout.activity_account);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        TitleBar titleBar = new TitleBar(this);
        titleBar.setLeftIco(R.drawable.back_black).setTitleText("账单明细").setLeftIcoListening(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar months count from zero, so one is added: March is index 2, plus one gives 3,
        // and the branch below pads it to 03 so the month always has two digits.
        int month = calendar.get(Calendar.MONTH) + 1;
        if (month < 10) {
            selectedTime = year + "-0" + month;
        } else {
            selectedTime = year + "-" + month;
        }


        presenter = new AccountPresenter(this);
        recyclerView = (RecyclerView) getView(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        noDataLayout = (LinearLayout) getView(R.id.ll_no_data);
        timeText = (TextView) getView(R.id.tv_time);
        timeText.setText(selectedTime);
        initRefreshLayout();
        adapter = new AccountListAdapter(this);
        recyclerView.setAdapter(adapter);

        //加载账单明细数据
        showLoading();
        // loading starts true, so the scroll listener cannot start a second load before this first
        // one returns.
        presenter.loadBills(memberId, shopId, selectedTime, page);

        getView(R.id.ll_choose_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopBirthHelper pickerHelper = new PopBirthHelper(UIUtils.getContext());
                pickerHelper.setOnClickOkListener(new PopBirthHelper.OnClickOkListener() {
                    @Override
                    public void onClickOk(String year, String month) {
                        // The picker's second value becomes both the label text and the whole
                        // query time.
                        timeText.setText(month);
                        selectedTime = month;

                        //加载账单明细数据
                        isLastPage = false;
                        loading = true;
                        // Clearing before notifyDataSetChanged makes the adapter, which holds this
                        // same list, drop the old month's rows at once; its count is then zero, so
                        // no footer shows.
                        presenter.bills.clear();
                        page = 1;
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        presenter.loadBills(memberId, shopId, selectedTime, page);
                    }
                });
                pickerHelper.show(v);

            }
        });
    }

    private void initRefreshLayout() {
        refreshLayout = (SwipeRefreshLayout) getView(R.id.refresh_layout);
        refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        refreshLayout.setColorSchemeResources(R.color.color_main_red);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                //获取总数
                int itemCount = layoutManager.getItemCount();
                //获取当前最后一个可见的条目
                int lastPosition = layoutManager.findLastVisibleItemPosition() + 3;
                //如果满足条件，执行加载更多
                if (!loading) {
                    // lastPosition is the last visible index plus three, so a load starts before
                    // the real end: with 20 rows, last visible index 17 gives 20, which is not
                    // above 20, so nothing happens; index 18 gives 21 and the next page is
                    // requested. Since loading is false here, no footer row inflates the count.
                    if (itemCount < lastPosition && !isLastPage) {
                        // loading is set before the request so later scroll events skip until
                        // enableLoadMore; the notify afterwards lets the adapter add its footer
                        // row.
                        loading = true;
                        page++;
                        presenter.loadBills(memberId, shopId, selectedTime, page);
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }

            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //加载账单明细数据
                isLastPage = false;
                // Same reset as picking a new month: page 1, an empty shared list, and paging
                // reopened.
                loading = true;
                presenter.bills.clear();
                page = 1;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                presenter.loadBills(memberId, shopId, selectedTime, page);
            }
        });
    }

    @Override
    public void showEmptyView() {
        // The empty view and the list are swapped so only one of them is visible.
        noDataLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    public void showListView() {
        noDataLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public String getSelectedTime() {
        return selectedTime;
    }

    @Override
    public void showBills(ArrayList<AccountListBean.List> dataList) {
        // The adapter keeps this list object, not a copy, so the presenter's later appends show up
        // on the next notify.
        adapter.setItems(dataList);
    }

    @Override
    public void hideRefreshing() {
        // Guarded because refreshLayout is only assigned once initRefreshLayout has run.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void enableLoadMore() {
        // Ends the in-flight state; the notify removes the footer row the adapter adds while
        // loading is true.
        loading = false;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadError() {
        super.onLoadError();
        // The failed page is asked for again on the next scroll.
        page--;
        enableLoadMore();
    }

    @Override
    public void markNoMoreData() {
        // Only the presenter sets this, when the loaded page reaches maxPage or the result is
        // null.
        isLastPage = true;
    }


}
