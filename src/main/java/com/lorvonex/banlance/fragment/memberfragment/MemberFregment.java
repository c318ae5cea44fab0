/*
 * Hosts the member list screen: it builds the title bar, the swipe-to-refresh list and the
 * adapter, then drives paging through a MemberPresenter and gets results back through the
 * MemberView callbacks. Two flags gate requests: loading is true from the start of a request until
 * hideFooter clears it, and noMore is set when the presenter sees the last page. A fresh load, on
 * becoming visible or on pull-to-refresh, resets page to 1 and both flags, while scrolling near
 * the end adds one page. EventBus events switch between the list and the sc_identify_member view.
 */
package com.lorvonex.banlance.fragment.memberfragment;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorvonex.banlance.R;
import com.lorvonex.banlance.activity.search.SearchActivity;
import com.lorvonex.banlance.activity.searchshop.SearchShopActivity;
import com.lorvonex.banlance.base.BaseFregment;
import com.lorvonex.banlance.bean.MemberListBean;
import com.lorvonex.banlance.event.SetMemberAuthEvent;
import com.lorvonex.banlance.event.SetMemberNoAuthEvent;
import com.lorvonex.banlance.utils.UIUtils;
import com.lorvonex.banlance.utils.UserUtils;
import com.lorvonex.banlance.view.TitleBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MemberFregment extends BaseFregment implements MemberView {

    private RecyclerView recyclerView;
    private MemberPresenter presenter;
    private MemberAdapter adapter;
    private TitleBar titleBar;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Starts true, so the adapter shows a footer row before the first response; it also blocks
     * scroll loading while a request is in flight.
     */
    public boolean loading = true;
    /**
     * Set once the presenter reports the last page; cleared only by a fresh load from page 1.
     */
    private boolean noMore = false;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_member;
    }

    @Override
    protected void initViews() {
        // The guard keeps a repeated call from registering this subscriber twice, which EventBus
        // rejects with an exception.
        if(!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this);
        }
        titleBar = new TitleBar(getRootView()).setLeftIco(R.drawable.msg_none).setTitleText("会员")
                .setRightIco(R.drawable.search_white).setMiddleTitleTextColor(Color.parseColor("#ffffff")).setBgColor(Color.parseColor("#E52E29"))
                .setRightIcoListening(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Shop owners, marked by the string "1", go to SearchActivity and everyone
                        // else goes to SearchShopActivity.
                        if(UserUtils.getIsShopOwner().equals("1"))
                        startActivity(new Intent(UIUtils.getContext(), SearchActivity.class));
                        else
                            startActivity(new Intent(UIUtils.getContext(), SearchShopActivity.class));
                    }
                });
        recyclerView = (RecyclerView) findView(R.id.rv_member);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        refreshLayout = (SwipeRefreshLayout) findView(R.id.refresh_layout);
        refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        refreshLayout.setColorSchemeResources(R.color.color_main_red);
        initListeners();
        // The adapter reads loading from this fragment, so it must exist before any data arrives.
        adapter = new MemberAdapter(this);
        recyclerView.setAdapter(adapter);
        refreshLayout.setVisibility(View.VISIBLE);
        findView(R.id.sc_identify_member).setVisibility(View.GONE);
        presenter = new MemberPresenter(this);

    }

    private void initListeners() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int itemCount = layoutManager.getItemCount();
                int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                // Load the next page once the end of the list is close
                if (!loading) {
                    // Fires when the last visible position is within two of the end: with 10
                    // items, a last visible position of 8 gives 10 < 11 and loads, while 7 gives
                    // 10 < 10 and does not.
                    if (itemCount < lastVisiblePosition + 3) {
                        if (!noMore) {
                            loading = true;
                            // The page is raised before the request, and the presenter lowers it
                            // again if the request fails.
                            presenter.page++;
                            presenter.queryMembers();
                            // Refreshing the item count shows the footer row, because loading is
                            // now true.
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
        // Pull-to-refresh starts over from page 1 and clears noMore so scrolling can page again;
        // the spinner stops in hideRefresh or showMembers.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                noMore = false;
                loading = true;
                presenter.page = 1;
                presenter.queryMembers();
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the fragment becomes visible to the user, the list reloads from page 1.
        if (isVisibleToUser) {
            refreshData();
        }
    }

    public void refreshData() {
        // presenter is only created in initViews, so a call that comes earlier throws inside this
        // try and is dropped with no request sent.
        try {
            noMore = false;
            loading = true;
            presenter.page = 1;
            presenter.queryMembers();
        } catch (Exception e) {

        }
    }

    @Override
    public void showError(String msg) {

    }

    @Override
    public void hideRefresh() {
        if (refreshLayout != null)
            refreshLayout.setRefreshing(false);
    }

    @Override
    public void hideFooter() {
        // Called after each response. It ends the in-flight state, hides the footer row and
        // reopens scroll loading.
        loading = false;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setNoMore() {
        // Only stops scroll loading; the rows already shown stay.
        noMore = true;
    }

    @Override
    public void showMembers(ArrayList<MemberListBean.List> list) {
        // The list is the presenter's shared ArrayList, which the adapter keeps by reference.
        adapter.setMembers(list);
        refreshLayout.setRefreshing(false);
    }

    public void setMessageCount(int count) {
        // Shows the count on the title bar through TitleBar.setMsg.
        titleBar.setMsg(count);

    }

    @Override
    public void showTotal(int totalNum) {
        adapter.setTotalCount(totalNum);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initViews so a destroyed fragment gets no more events.
        EventBus.getDefault().unregister(this);
    }
    @Subscribe
    public void onMessageEvent(SetMemberNoAuthEvent message) {
        // Hides the list and shows the sc_identify_member view in its place; any exception is
        // dropped.
        try {
            findView(R.id.sc_identify_member).setVisibility(View.VISIBLE);
            findView(R.id.refresh_layout).setVisibility(View.GONE);
        }
        catch (Exception e)
        {

        }

    }
    @Subscribe
    public void onMessageEvent(SetMemberAuthEvent message) {
        // Reverses the other handler, then requests members at the presenter's current page
        // without resetting page, loading or noMore.
        try {
            findView(R.id.sc_identify_member).setVisibility(View.GONE);
            findView(R.id.refresh_layout).setVisibility(View.VISIBLE);
            showLoading();
            presenter.queryMembers();
        }
        catch (Exception e)
        {

        }
    }
}
