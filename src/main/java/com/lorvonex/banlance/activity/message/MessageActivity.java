/*
 * Shows the user's messages in a scrolling list with pull-to-refresh and load-more paging. The
 * activity owns the views and two flags, loading and noMoreData, while MessagePresenter holds the
 * page number and the combined list. The activity changes presenter.pageNo directly before each
 * loadMessages call. The adapter reads loading to decide whether to show a footer row, so the
 * scroll listener and onLoadFinished redraw after changing it.
 */
package com.lorvonex.banlance.activity.message;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.lorvonex.banlance.R;
import com.lorvonex.banlance.base.BaseActivity;
import com.lorvonex.banlance.bean.MsgBean;
import com.lorvonex.banlance.utils.UIUtils;
import com.lorvonex.banlance.view.TitleBar;

import java.util.ArrayList;

public class MessageActivity extends BaseActivity implements MessageView{
    /**
     * 标记当前正在加载新数据
     */
    public boolean loading = true;
    /**
     * 没有更多数据
     */
    private boolean noMoreData = false;

    public LinearLayout emptyView;

    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private MessageAdapter adapter;
    public MessagePresenter presenter;

    @Override
    protected View createContentView() {
        return UIUtils.inflate(R.layout.activity_message);
    }

    @Override
    protected void initViews(){}

    @Override
    protected void initData(Bundle savedInstanceState) {
        //添加标题栏
        TitleBar bar = new TitleBar(this);
        bar.setLeftIco(R.drawable.back_black)
                .setTitleText("我的消息")
                .setLeftIcoListening(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });

        presenter = new MessagePresenter(MessageActivity.this);

        recyclerView= (RecyclerView) getView(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // initRefresh attaches its scroll listener to recyclerView, so it must run after
        // recyclerView is found above.
        initRefresh();

        emptyView = (LinearLayout) getView(R.id.ll_no_data);

        adapter = new MessageAdapter(MessageActivity.this);
        recyclerView.setAdapter(adapter);

        showLoading();
        presenter.loadMessages();
    }

    /**
     * 添加下拉刷新与上拉加载功能
     */
    private void initRefresh(){

        refreshLayout = (SwipeRefreshLayout) getView(R.id.refresh_layout);
        refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        refreshLayout.setColorSchemeResources(R.color.color_main_red);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // Fires when the last visible position is within two of the end. With 10 items,
                // last visible 8 gives 10 < 11 and loads, while 7 gives 10 < 10 and waits.
                // Checking loading first keeps a burst of scroll events from sending several
                // requests.
                if (!loading && totalItemCount < (lastVisibleItem+3)) {
                    //如果不是没有更多数据了
                    if(!noMoreData){
                        // 滚动到倒数第3个item的时候加载数据
                        loading = true;
                        // Page number is advanced before the request; onLoadFinished clears
                        // loading, and a network failure takes the page back first.
                        presenter.pageNo ++;
                        //加载数据
                        presenter.loadMessages();

                        //通知页尾刷新
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull refresh starts again from page 1, so reaching the end of the list may
                // load pages again after an earlier last page.
                noMoreData = false;
                //下拉刷新
                loading = true;
                //重置页码
                presenter.pageNo = 1;
                //加载数据
                presenter.loadMessages();

            }
        });

    }

    /**
     * Hides the refresh layout and shows the empty view; showList does the reverse, so after
     * either call exactly one of the two is visible.
     */
    @Override
    public void showEmpty() {
        //显示空列表
        refreshLayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showList() {
        //显示列表
        emptyView.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The presenter passes its own list each time, so the adapter ends up holding that same
     * object.
     */
    @Override
    public void showMessages(ArrayList<MsgBean.List> messageList) {
        adapter.setMessages(messageList);
    }

    @Override
    public void stopRefresh() {
        if(refreshLayout!=null){
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Clearing loading here drops the footer row on this redraw and lets the scroll listener ask
     * for the next page.
     */
    @Override
    public void onLoadFinished() {
        //加载完毕
        loading = false;
        //通知页尾刷新
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onNoMoreData() {
        //没有更多数据了
        noMoreData = true;
    }
}
