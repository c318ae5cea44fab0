/*
 * Shows one join plan's details and its paged list of participants, and offers the actions allowed
 * by the plan's state and by whether the current user joined it. Loading goes through
 * JoinDetailsPresenter, which reports back through the JoinDetailsView methods (showJoinInfo,
 * showJoinPersons, onLoadFinished, onLoadFailed, onNoMoreData, stopRefresh). Paging shares three
 * fields, page, loading and noMoreData, between the scroll listener and those callbacks. Every
 * full reload (pull to refresh, a successful join, a confirmed ticket, a TicketUpdatedEvent)
 * resets them to page 1 and reloads both the info and the persons. Joining, confirming a ticket
 * and sharing post straight to the server with OkGo, and the join and confirm paths read joinInfo,
 * so they rely on showJoinInfo having run first.
 */
package com.lorvonex.banlance.activity.joindetails;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;
import com.lorvonex.banlance.R;
import com.lorvonex.banlance.activity.JoinSuccessActivity;
import com.lorvonex.banlance.activity.VpImgActivity;
import com.lorvonex.banlance.activity.complaint.ComplaintActivity;
import com.lorvonex.banlance.activity.uploadticket.UploadTicketActivity;
import com.lorvonex.banlance.activity.uploadticket.UploadTicketResultActivity;
import com.lorvonex.banlance.base.ApiUrls;
import com.lorvonex.banlance.base.AppConstants;
import com.lorvonex.banlance.base.BaseActivity;
import com.lorvonex.banlance.bean.JoinInfoBean;
import com.lorvonex.banlance.bean.JoinPersonListBean;
import com.lorvonex.banlance.bean.ShareBean;
import com.lorvonex.banlance.bean.StateBean;
import com.lorvonex.banlance.event.TicketUpdatedEvent;
import com.lorvonex.banlance.utils.GsonUtil;
import com.lorvonex.banlance.utils.LogUtils;
import com.lorvonex.banlance.utils.ShareUtils;
import com.lorvonex.banlance.utils.ToastUtils;
import com.lorvonex.banlance.utils.UIUtils;
import com.lorvonex.banlance.utils.UserUtils;
import com.lorvonex.banlance.view.ButtomDialogView;
import com.lorvonex.banlance.view.ConfirmDialog;
import com.lorvonex.banlance.view.TitleBar;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class JoinDetailsActivity extends BaseActivity implements JoinDetailsView {

    /**
     * Created in initData. Every load of plan info or persons goes through it, and results come
     * back through this activity's JoinDetailsView methods.
     */
    public JoinDetailsPresenter presenter;

    /**
     * Comes from the "id" intent extra and is handed out through getJoinId. It stays null if the
     * extra is missing.
     */
    private String joinId;

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;


    private JoinDetailsAdapter adapter;

    /**
     * Set from result.joinMyselfOrNot == 1 in showJoinInfo, and read there to pick the title-right
     * action and the bottom buttons. It is true until the first info arrives.
     */
    public boolean joinedByMe = true;
    /**
     * One-based page of the persons list. Each full reload sets it to 1, the scroll listener
     * raises it by one, and onLoadFailed lowers it again.
     */
    private int page = 1;

    private TextView titleText;
    private TextView titleRightText;

    /**
     * Bottom action buttons. Only setLeftButton and setRightButton change their text, listener and
     * visibility.
     */
    private TextView bottomLeftText;
    private TextView bottomRightText;

    @Override
    protected void initViews() {
        joinId = getIntent().getStringExtra("id");
    }

    @Override
    protected View createContentView() {
        return UIUtils.inflate(R.layout.activity_join_details);
    }

    /**
     * Number of shares chosen in the join dialog. showJoinPlanDialog resets it to 1 on each
     * opening, and its plus and minus handlers keep it between 1 and remainCount. The pay
     * confirmation reads it when it fires.
     */
    private int buyCount = 1;


    @Override
    protected void initData(Bundle savedInstanceState) {

        // Registered here and unregistered in onDestroy, so TicketUpdatedEvent reloads the screen
        // only while the activity is alive.
        EventBus.getDefault().register(this);

        // The title texts start empty. showJoinInfo later fills them through titleText and
        // titleRightText once the plan state is known.
        TitleBar header = new TitleBar(this);
        header.setLeftIco(R.drawable.back_black)
                .setTitleText("")
                .setTitleRight("")
                .setTitleRightColor(Color.parseColor("#E52E29"))
                .setLeftIcoListening(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });


        // Looked up after the TitleBar is built, because showJoinInfo writes into these views on
        // every load.
        titleText = (TextView) getView(R.id.tv_title_middle);
        titleRightText = (TextView) getView(R.id.tv_title_right);

        bottomLeftText = (TextView) getView(R.id.tv_do_left);
        bottomRightText = (TextView) getView(R.id.tv_do_right);

        // Created before initRefreshAndList, because the refresh and scroll listeners call it.
        presenter = new JoinDetailsPresenter(this);

        initRefreshAndList();
        adapter = new JoinDetailsAdapter(this);
        recyclerView.setAdapter(adapter);

        //网络请求下面放



        showLoading();
        presenter.loadJoinInfo(); //参与方案详情
        presenter.loadJoinPersons(page); //参与方案人员列表
    }

    /**
     * First step of confirming a ticket. The server is asked first, and on code 1 the text it
     * returns is shown in a confirm dialog. Only choosing confirm there calls confirmBuyLottery.
     * Any other code shows the server message, and a body that fails to parse shows a data-error
     * toast. The parameter shadows the joinId field.
     */
    private void requestConfirmTicket(final String joinId){
        //确认出票
        showLoading();
        OkGo.<String>post(ApiUrls.BEFORE_CONFIRM_BUY_LOTTERY_URL)
                .tag(this)
                .headers("AccessToken", UserUtils.getToken())
                .params("joinId", joinId)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String body, Call call, Response response) {
                        LogUtils.i("beforeConfirmBuyLottery---------" + body);
                        try {
                            StateBean stateBean = GsonUtil.GsonToBean(body, StateBean.class);
                            if (stateBean.code == 1){
                                showConfirmDialog("确认出票", stateBean.result, "取消", "出票", new ConfirmDialog.OnConfirmClick() {
                                    @Override
                                    public void onConfirmClick() {
                                        confirmBuyLottery();
                                    }
                                });
                            }else {
                                ToastUtils.show(stateBean.msg);
                            }
                        } catch (Exception e) {
                            ToastUtils.show("数据异常");
                        }

                        // Runs after both the success and the failure branch, so the indicator
                        // closes even if parsing threw.
                        hideLoading();
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        ToastUtils.show("网络异常");
                        hideLoading();
                    }
                });
    }

    /**
     * Reads joinInfo.joinId rather than the joinId field, so showJoinInfo must have delivered a
     * result first. On success it reloads the screen from page 1 and opens the ticket upload
     * screen.
     */
    public void confirmBuyLottery() {
        showLoading();

        OkGo.<String>post(ApiUrls.CONFIRM_BUY_LOTTERY_URL)
                .tag(this)
                .headers("AccessToken", UserUtils.getToken())
                .params("joinId", joinInfo.joinId)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String body, Call call, Response response) {
                        hideLoading();
                        LogUtils.i("confirmBuyLottery---------" + body);
                        try {
                            StateBean stateBean = GsonUtil.GsonToBean(body, StateBean.class);
                            if (stateBean.code == 1){
                                // The indicator was hidden at the top of onSuccess and is shown
                                // again for the reload.
                                showLoading();

                                // loading is set to true so the scroll listener cannot ask for
                                // another page while the page 1 reload is in flight.
                                // onLoadFinished clears it.
                                noMoreData = false;
                                loading = true;
                                page = 1;
                                presenter.loadJoinInfo(); //合买发布方案详情
                                presenter.loadJoinPersons(page);


                                openUploadTicket();
                            }else {
                                ToastUtils.show(stateBean.msg);
                            }
                        } catch (Exception e) {
                            ToastUtils.show("数据异常");
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        ToastUtils.show("网络异常");
                        hideLoading();
                    }
                });
    }

    /**
     * Every extra is built with ""+, so a null field arrives as the string "null".
     */
    private void openUploadTicket() {
        Intent intent = new Intent(UIUtils.getContext(), UploadTicketActivity.class);
        intent.putExtra("id", "" + joinInfo.joinId);
        intent.putExtra("type", ""+joinInfo.lotteryName);
        intent.putExtra("qishu", ""+joinInfo.lotteryDate);
        startActivity(intent);
    }

    /**
     * actionView is the bottom button that opened the dialog, and submitJoin disables it while the
     * request runs. For example, with partPrice 2.0 and remainCount 3, two taps on plus give
     * buyCount 3 and a pay text of the formatted 6.0. A third tap does nothing, because 3 < 3 is
     * false. If remainCount is 0, plus never raises the count and it stays at 1.
     */
    private void showJoinPlanDialog(final TextView actionView, final JoinInfoBean.Result result) {
        buyCount = 1;

        View dialogView = View.inflate(UIUtils.getContext(), R.layout.dialog_join_plan, null);

        TextView prizeOneText = (TextView) dialogView.findViewById(R.id.tv_prize_one);
        final TextView payText = (TextView) dialogView.findViewById(R.id.tv_pay);
        TextView countText = (TextView) dialogView.findViewById(R.id.tv_count);
        final TextView countBuyText = (TextView) dialogView.findViewById(R.id.tv_count_buy);
        TextView jiaText = (TextView) dialogView.findViewById(R.id.tv_jia);
        TextView jianText = (TextView) dialogView.findViewById(R.id.tv_jian);

        // The first texts show one share, matching buyCount = 1 set above.
        prizeOneText.setText("单份 ￥" + UIUtils.formatDouble(result.partPrice));
        countText.setText("剩余 " + result.remainCount + "/" + result.partCount + " 份");
        payText.setText("确认支出（￥" + UIUtils.formatDouble(result.partPrice) + "）");

        jiaText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Upper bound: the count never goes above the shares still remaining.
                if (buyCount < result.remainCount){
                    ++buyCount;
                    countBuyText.setText("" + buyCount);
                    payText.setText("确认支出（￥" + UIUtils.formatDouble(buyCount * result.partPrice) + "）");
                }
            }
        });
        jianText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lower bound: the count never drops below one share.
                if (buyCount > 1){
                    --buyCount;
                    countBuyText.setText("" + buyCount);
                    payText.setText("确认支出（￥" + UIUtils.formatDouble(buyCount * result.partPrice) + "）");
                }
            }
        });

        payText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog shows the total, buyCount times partPrice. submitJoin receives the
                // count and the price of a single share as expend, not the total.
                showConfirmDialog("确定支出", "支出金额 ¥ " + UIUtils.formatDouble(buyCount*result.partPrice), "取消", "确定", new ConfirmDialog.OnConfirmClick() {
                    @Override
                    public void onConfirmClick() {
                        submitJoin(actionView, result.joinId, buyCount, UIUtils.formatDouble(result.partPrice));
                    }
                });
            }
        });

        // Kept in planDialog so that submitJoin can dismiss it.
        planDialog = new ButtomDialogView(this, dialogView, true, true);
        planDialog.show();
    }

    /**
     * Replaced on each showJoinPlanDialog call. submitJoin dismisses whichever dialog is current.
     */
    private ButtomDialogView planDialog;

    //参与方案
    private void submitJoin(final TextView button, int joinId, final int buyCount, String expend) {
        // The dialog is closed before the request starts, so the user sees the loading indicator
        // instead.
        planDialog.dismiss();

        showLoading();
        // The button stays disabled until a response or error arrives, which blocks a second
        // submission of the same join.
        button.setEnabled(false);
        OkGo.<String>post(ApiUrls.JOIN_LOTTERY_URL)
                .tag(this)
                .headers("AccessToken", UserUtils.getToken())
                .params("joinId", joinId)
                .params("buyCount", buyCount)
                .params("expend", expend)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String body, Call call, Response response) {
                        LogUtils.i("sssss---------" + body);
                        try {
                            StateBean stateBean = GsonUtil.GsonToBean(body, StateBean.class);
                            if (stateBean.code == 1){
                                ToastUtils.show("参与成功");

                                // The page 1 reload below runs under its own loading indicator.
                                showLoading();

                                planDialog.dismiss();

                                // Same reset as a pull to refresh, so the screen shows the updated
                                // remaining shares and persons.
                                noMoreData = false;
                                loading = true;
                                page = 1;
                                presenter.loadJoinInfo(); //合买发布方案详情
                                presenter.loadJoinPersons(page);

                                //参与成功
                                Intent intent  = new Intent(UIUtils.getContext(), JoinSuccessActivity.class);
                                intent.putExtra("type", "join");
                                intent.putExtra("shopid", ""+joinInfo.shopId);
                                intent.putExtra("joinid", ""+joinInfo.joinId);
                                startActivity(intent);

                                planDialog.dismiss();
                            }else {
                                ToastUtils.show(stateBean.msg);
                            }
                        } catch (Exception e) {
                            ToastUtils.show("数据异常");
                        }

                        // Runs after every success-path outcome, so both the indicator and the
                        // button are restored even when parsing throws.
                        hideLoading();
                        button.setEnabled(true);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        ToastUtils.show("网络异常");
                        hideLoading();
                        button.setEnabled(true);
                    }
                });
    }

    /**
     * Sets up pull to refresh and infinite scrolling. Both listeners drive the presenter through
     * the shared page, loading and noMoreData fields.
     */
    private void initRefreshAndList() {
        refreshLayout = (SwipeRefreshLayout) getView(R.id.refresh_layout);
        recyclerView = (RecyclerView) getView(R.id.rv_list);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        refreshLayout.setColorSchemeResources(R.color.color_main_red);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                int totalItemCount = linearLayoutManager.getItemCount();
                int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                // Loads the next page when the last visible row is within two rows of the end.
                // With 20 items, position 17 gives 20 < 20, which is false, and nothing happens.
                // Position 18 gives 20 < 21, which is true, and the next page is requested. The
                // loading and noMoreData checks keep it to one request at a time and stop it after
                // the last page.
                if (!loading && totalItemCount < (lastVisibleItem + 3) && !noMoreData) {
                    loading = true;

                    // The page goes up before the request; onLoadFailed takes it back, so a failed
                    // page is asked for again on the next scroll.
                    ++page;
                    presenter.loadJoinPersons(page);

                    adapter.notifyDataSetChanged();
                }
            }
        });

        // No showLoading here, because the swipe spinner plays that role. stopRefresh ends the
        // spinner.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // noMoreData is cleared so that paging works again after a reload, even if the
                // list had reached its end.
                noMoreData = false;
                loading = true;
                page = 1;

                presenter.loadJoinInfo(); //合买发布方案详情
                presenter.loadJoinPersons(page);
            }
        });
    }

    @Override
    public void stopRefresh() {
        // refreshLayout is only assigned in initRefreshAndList, so the null check guards a call
        // made before that.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public String getJoinId() {
        return joinId;
    }

    @Override
    public void showJoinPersons(ArrayList<JoinPersonListBean.List> persons) {
        adapter.setPersons(persons);
    }

    /**
     * The most recent plan info, null until the first showJoinInfo. confirmBuyLottery,
     * openUploadTicket and the join success path read it.
     */
    private JoinInfoBean.Result joinInfo;
    @Override
    public void showJoinInfo(final JoinInfoBean.Result result) {
        joinInfo = result;

        // Order matters: the shop-owner check below runs second and can override this one. With
        // predictionPermission 0 and a shop owner, order numbers are still shown and the adapter
        // is marked authorized.
        if (result.predictionPermission == 1){
            adapter.setShowOrderNum(true);
        }else {
            adapter.setShowOrderNum(false);
        }

        // The string is compared with "1" by calling equals on it, so getIsShopOwner must not
        // return null.
        if (UserUtils.getIsShopOwner().equals("1")){
            adapter.setShowOrderNum(true);
            adapter.setAuthorized(true);
        }else {
            adapter.setAuthorized(false);
        }

            if (result.joinMyselfOrNot == 1){
                joinedByMe = true;
            }else {
                joinedByMe = false;
            }

            // The numeric state is turned into title text by UIUtils.getJoinState.
            titleText.setText(UIUtils.getJoinState("" + result.state));

            adapter.setInfo(result);

            //顶部title右　分享 or 投诉
            if (result.remainCount != 0 && result.state != 7){
                titleRightText.setText("分享");
                titleRightText.setTextColor(Color.parseColor("#E52E29"));
                titleRightText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareJoinPlan(result.joinId, result.shopId);
                    }
                });
            }else {
                titleRightText.setText("");
            }
            if (!joinedByMe && (result.state == 4 || result.state == 6 || result.state == 7)){
                titleRightText.setText("投诉");
                titleRightText.setTextColor(Color.parseColor("#262626"));
                titleRightText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(UIUtils.getContext(), ComplaintActivity.class);
                        intent.putExtra("id", "" + result.shopId);
                        startActivity(intent);
                    }
                });
            }
            //底部 button
            if (result.state == 0){
                //待出票
                if (joinedByMe){
                    setLeftButton(View.VISIBLE, "参与方案", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The left button is passed in so that submitJoin disables the button
                            // that opened the dialog.
                            showJoinPlanDialog(bottomLeftText, result);
                        }
                    });
                    setRightButton(View.VISIBLE, "确认出票", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestConfirmTicket(result.joinId + "");
                        }
                    });
                }else {
                    setLeftButton(View.INVISIBLE, "", null);
                    setRightButton(View.VISIBLE, "参与方案", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showJoinPlanDialog(bottomRightText, result);
                        }
                    });
                }
            }else if (result.state == 1){
                if (joinedByMe){
                    setLeftButton(View.INVISIBLE, "", null);
                    setRightButton(View.VISIBLE, "确认出票", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestConfirmTicket(result.joinId + "");
                        }
                    });
                }else {
                    setLeftButton(View.INVISIBLE, "", null);
                    setRightButton(View.INVISIBLE, "", null);
                }
            }else if (result.state == 2){
                //待上传出票凭证
                if (joinedByMe){
                    if (result.canJoinOrNot == 1){
                        setLeftButton(View.VISIBLE, "参与方案", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showJoinPlanDialog(bottomLeftText, result);
                            }
                        });
                        // The ticket upload screen opens directly here, without the confirm step
                        // that states 0 and 1 use.
                        setRightButton(View.VISIBLE, "出票", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openUploadTicket();
                            }
                        });
                    }else {
                        setLeftButton(View.INVISIBLE, "", null);
                        setRightButton(View.VISIBLE, "出票", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openUploadTicket();
                            }
                        });
                    }
                }else {
                    if (result.canJoinOrNot == 1){
                        setLeftButton(View.INVISIBLE, "", null);
                        setRightButton(View.VISIBLE, "参与方案", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showJoinPlanDialog(bottomRightText, result);
                            }
                        });
                    }else {
                        setLeftButton(View.INVISIBLE, "", null);
                        setRightButton(View.INVISIBLE, "", null);
                    }
                }
            }else if (result.state == 3){
                if (joinedByMe){
                    if (result.canJoinOrNot == 1){
                        setLeftButton(View.INVISIBLE, "", null);
                        setRightButton(View.VISIBLE, "参与方案", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showJoinPlanDialog(bottomRightText, result);
                            }
                        });
                    }else {
                        setLeftButton(View.INVISIBLE, "", null);
                        setRightButton(View.INVISIBLE, "", null);
                    }
                }else {
                    if (result.canJoinOrNot == 1){
                        setLeftButton(View.INVISIBLE, "", null);
                        setRightButton(View.VISIBLE, "参与方案", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showJoinPlanDialog(bottomRightText, result);
                            }
                        });
                    }else {
                        setLeftButton(View.INVISIBLE, "", null);
                        setRightButton(View.INVISIBLE, "", null);
                    }
                }
            }else if (result.state == 4){
                //待上传中奖结果
                if (joinedByMe){
                    setLeftButton(View.INVISIBLE, "", null);
                    setRightButton(View.VISIBLE, "上传中奖结果", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(UIUtils.getContext(), UploadTicketResultActivity.class);
                            intent.putExtra("id", ""+result.joinId);
                            intent.putExtra("type", ""+result.lotteryName);
                            intent.putExtra("qishu", ""+result.lotteryDate);
                            // partCount goes in as an int extra, unlike the string extras above.
                            intent.putExtra("count", result.partCount);
                            startActivity(intent);
                        }
                    });
                }else {
                    setLeftButton(View.INVISIBLE, "", null);
                    setRightButton(View.INVISIBLE, "", null);
                }
            }else if (result.state == 5){
                setLeftButton(View.INVISIBLE, "", null);
                setRightButton(View.INVISIBLE, "", null);
            }else if (result.state == 6){
                setLeftButton(View.INVISIBLE, "", null);
                setRightButton(View.INVISIBLE, "", null);
            }else if (result.state == 7){
                setLeftButton(View.INVISIBLE, "", null);
                setRightButton(View.INVISIBLE, "", null);
            }
        }

    /**
     * Set by onNoMoreData. It stops scroll paging until a full reload clears it.
     */
    private boolean noMoreData = false;

    /**
     * Starts true so that scrolling cannot ask for page 2 before the first load has finished.
     * onLoadFinished clears it.
     */
    public boolean loading = true;

    @Override
    public void onLoadFinished() {

        // Clearing this re-arms the scroll listener for the next page.
        loading = false;

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadFailed() {
        // Undoes the increment made before the request, so the same page number is asked for next
        // time.
        page--;
        onLoadFinished();
    }

    /**
     * Opens the image viewer with the given list of image strings.
     */
    @Override
    public void showImages(ArrayList<String> imgs) {
        Intent intent = new Intent(UIUtils.getContext(), VpImgActivity.class);
        intent.putExtra("imgs", imgs);
        startActivity(intent);
    }

    @Override
    public void onNoMoreData() {
        noMoreData = true;
    }

    /**
     * Any visibility other than VISIBLE, including the INVISIBLE that callers pass, hides the
     * button with GONE. A hidden button keeps its earlier text and listener.
     */
    private void setLeftButton(int visibility, String text, View.OnClickListener listener){
        if (visibility == View.VISIBLE) {
            bottomLeftText.setVisibility(visibility);
            bottomLeftText.setText(text);
            bottomLeftText.setOnClickListener(listener);
        }else
            bottomLeftText.setVisibility(View.GONE);
    }

    private void setRightButton(int visibility, String text, View.OnClickListener listener){
        if (visibility == View.VISIBLE) {
            bottomRightText.setVisibility(visibility);
            bottomRightText.setText(text);
            bottomRightText.setOnClickListener(listener);
        }else
            bottomRightText.setVisibility(View.GONE);
    }

    /**
     * 分享参与方案
     * @param joinId
     * @param shopId
     */
    private void shareJoinPlan(int joinId, int shopId) {
        // The "page" parameter is INVITE_URL_PREFIX followed by the join id. On code 1 the
        // returned shop name, image, lottery name and date, and code URL are passed to
        // ShareUtils.share_shop, with the title built as lotteryName, a space, then lotteryDate
        // followed by the label text.
        showLoading();
        OkGo.<String>post(ApiUrls.SHARE_BANLANCE_URL)
                .tag(this)
                .headers("AccessToken", UserUtils.getToken())
                .params("joinId", joinId)
                .params("page", AppConstants.INVITE_URL_PREFIX + joinId)//页面url
                .params("shopId", shopId)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String body, Call call, Response response) {
                        try {
                            ShareBean shareBean = GsonUtil.GsonToBean(body, ShareBean.class);
                            if (shareBean.code == 1){

                                ShareUtils.share_shop(JoinDetailsActivity.this, shareBean.result.shopName,
                                        shareBean.result.shopImgUrl, shareBean.result.lotteryName+" "+shareBean.result.lotteryDate+"期 参与方案",
                                        shareBean.result.codeUrl);
                            }else {
                                ToastUtils.show(shareBean.msg);
                            }
                        }catch (Exception e){
                            ToastUtils.show("数据异常");
                        }
                        // Reached after success, server error or parse error alike, so the
                        // indicator always closes.
                        hideLoading();
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        ToastUtils.show("网络异常");
                        hideLoading();
                    }
                });
    }

    /**
     * Uses EventBus's default posting thread, and it touches views. The event must therefore be
     * posted on the main thread. It performs the same page 1 reset and reload as the other full
     * reloads.
     */
    @Subscribe
    public void onMessageEvent(TicketUpdatedEvent event){
        showLoading();
        noMoreData = false;
        loading = true;
        page = 1;
        this.presenter.loadJoinInfo(); //合买发布方案详情
        this.presenter.loadJoinPersons(page);
    }

    /**
     * Unregistering here pairs with the registration in initData, so a destroyed activity receives
     * no further TicketUpdatedEvent.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Recycles the rows, which stops the header's countdown.
        recyclerView.setAdapter(null);
    }
}
