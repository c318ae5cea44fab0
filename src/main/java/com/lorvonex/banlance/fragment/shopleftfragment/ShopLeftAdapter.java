/*
 * Drives a RecyclerView with three kinds of row: the shop header at position 0, one row per join
 * record, and a footer at the last position. setShopData fills the header and setJoinList supplies
 * the records, and each call rebinds every row. Binding reads shared state from the host fragment:
 * its isLoading flag decides what the header and footer show, its auth state gates the join and
 * record actions, and its shopId goes to the record screen. A join runs in a fixed order: the row
 * button opens a bottom dialog where the user picks a count, a confirm dialog follows, and then a
 * POST goes out. On success the adapter opens the success screen and asks the fragment to reload.
 * Rows whose state still allows sales run a live countdown, which is stopped when the row is
 * recycled.
 */
package com.lorvonex.banlance.fragment.shopleftfragment;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lorvonex.banlance.R;
import com.lorvonex.banlance.activity.JoinSuccessActivity;
import com.lorvonex.banlance.activity.RecordActivity;
import com.lorvonex.banlance.activity.ShopDetailActivity;
import com.lorvonex.banlance.activity.VpImgActivity;
import com.lorvonex.banlance.base.ApiUrls;
import com.lorvonex.banlance.bean.HomeDataBean;
import com.lorvonex.banlance.bean.HomeListBean;
import com.lorvonex.banlance.bean.StateBean;
import com.lorvonex.banlance.utils.GsonUtil;
import com.lorvonex.banlance.utils.LogUtils;
import com.lorvonex.banlance.utils.ToastUtils;
import com.lorvonex.banlance.utils.UIUtils;
import com.lorvonex.banlance.utils.UserUtils;
import com.lorvonex.banlance.view.ButtomDialogView;
import com.lorvonex.banlance.view.CircularImage;
import com.lorvonex.banlance.view.ConfirmDialog;
import com.lorvonex.banlance.view.img.ImageLoader;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

public class ShopLeftAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Host fragment. It supplies the loading flag, shop id and auth state, and it starts every
     * activity, shows every loading indicator and shows every tip this adapter triggers.
     */
    ShopLeftFregment fragment;
    /**
     * Stays null until setShopData is called, and while it is null the header skips all shop
     * fields and only updates the empty-state layout.
     */
    private HomeDataBean.Result shopInfo;
    /**
     * Shared by the dialog's plus, minus and pay listeners. showJoinDialog resets it to 1, and the
     * buttons keep it between 1 and the item's remainCount.
     */
    private int buyCount;

    public ShopLeftAdapter(ShopLeftFregment fragment) {
        this.fragment = fragment;
    }

    /**
     * Holds the same list object that setJoinList receives, not a copy. List index i is shown at
     * adapter position i + 1 because the header takes position 0.
     */
    private ArrayList<HomeListBean.List> joinList = new ArrayList<>();
    /**
     * Set by showJoinDialog to the dialog that is open. requestJoin dismisses it, so a join
     * request can only follow an opened dialog.
     */
    private ButtomDialogView dialog;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view type values match getItemViewType: 0 is the header, 1 is a record row and 2 is
        // the footer.
        switch (viewType) {
            case 0:
                View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_home_header, parent, false);
                return new ShopHeaderHolder(headerView);
            case 1:
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_home, parent, false);
                return new JoinItemHolder(itemView);
            case 2:
                View footerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer, parent, false);
                return new FooterHolder(footerView);
        }
        return new JoinItemHolder(null);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof JoinItemHolder) {
            final JoinItemHolder itemHolder = (JoinItemHolder) holder;
            // Subtracts one for the header, so position 1 binds joinList.get(0).
            final HomeListBean.List item = joinList.get(position - 1);

            itemHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.openJoinDetail("" + item.joinId);
                }
            });

            ImageLoader.getInstance().load(UIUtils.getContext(), itemHolder.lotteryImg, UIUtils.getLotteryImg("" + item.lotteryId));
            itemHolder.infoText.setText(item.lotteryName + " 第" + item.lotteryDate + "期");
            itemHolder.stateText.setText(UIUtils.getJoinState("" + item.state));
            // State 5 replaces the prize totals with the user's own winnings. Every other state
            // shows the total prize and the per-part price.
            if (item.state == 5) {
                itemHolder.zjInfoLayout.setVisibility(View.GONE);
                itemHolder.meWinText.setVisibility(View.VISIBLE);
                itemHolder.meWinText.setText("奖金¥" + UIUtils.formatDouble(item.userWinPrice));
            }else {
                itemHolder.zjInfoLayout.setVisibility(View.VISIBLE);
                itemHolder.meWinText.setVisibility(View.GONE);
                itemHolder.zjIntro.setText("共计 ");
                itemHolder.prizeAllText.setText("¥" + UIUtils.formatDouble(item.totalPrice));
                itemHolder.prizeOneText.setText("¥" + UIUtils.formatDouble(item.partPrice));
            }

            // A sold-out record or state 7 shows only the total number of parts. Otherwise it
            // shows remaining over total, for example remainCount 3 and partCount 10 give "剩余 3/10
            // 份".
            if (item.remainCount == 0 || item.state == 7) {
                itemHolder.countLotteryText.setText("共" + item.partCount + "份");
            } else {
                itemHolder.countLotteryText.setText("剩余 " + item.remainCount + "/" + item.partCount + " 份");
            }
            // Both helpers pick their views from the same state value, so the status text and the
            // button always agree for a row.
            updateLotteryState(item.state, itemHolder.timeText, itemHolder.descText, item.stopSellTime, item.remainCount);
            updateJoinButton(item.state, itemHolder.chupiaoText, itemHolder.shareText, itemHolder.stateIcon, item.remainCount, item);

        } else if (holder instanceof ShopHeaderHolder) {
            ShopHeaderHolder headerHolder = (ShopHeaderHolder) holder;
            if (shopInfo != null) {
                headerHolder.shopNum.setText("编号：" + shopInfo.shopNum);
                headerHolder.shopName.setText(shopInfo.name);
                headerHolder.shopIntro.setText(shopInfo.intro);
                ImageLoader.getInstance().load(UIUtils.getContext(), headerHolder.shopImg, shopInfo.headImg);

                headerHolder.bussinessImgsLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Splits the license string on commas into one entry per image, so "a,b"
                        // gives two images. The split happens at tap time and reads whatever
                        // shopInfo holds then.
                        String[] zzImgs = shopInfo.license.split(",");
                        ArrayList<String> zzImgList = new ArrayList<>();
                        for (int i = 0; i < zzImgs.length; i++) {
                            zzImgList.add(zzImgs[i]);
                        }
                        Intent intent = new Intent(UIUtils.getContext(), VpImgActivity.class);
                        intent.putExtra("imgs", zzImgList);
                        fragment.startActivity(intent);
                    }
                });
                //店铺联系电话
                if (UIUtils.isNull(shopInfo.tel)) {
                    UIUtils.hideUI(headerHolder.phoneIcon, headerHolder.phoneText);
                } else {
                    // The call listener is only attached when a number exists, and it dials the
                    // tel value read at tap time.
                    headerHolder.phoneText.setText(shopInfo.tel);
                    UIUtils.showUI(headerHolder.phoneIcon, headerHolder.phoneText);
                    headerHolder.callLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            fragment.callPhone(shopInfo.tel);
                        }
                    });
                }

                // A userCount of -1 leaves the member label untouched.
                if (shopInfo.userCount != -1) {
                    headerHolder.vipCount.setText("本店会员：" + shopInfo.userCount + "人");
                }

                if (shopInfo.headImgList.size() > 0) {
                    // Clears the old avatars first, so rebinding the header does not add a second
                    // set.
                    headerHolder.vipImgs.removeAllViews();
                    for (int i = 0; i < shopInfo.headImgList.size(); i++) {
                        View view = UIUtils.inflate(R.layout.item_shop_header);
                        CircularImage civ = view.findViewById(R.id.civ);
                        ImageLoader.getInstance().load_centercrop(UIUtils.getContext(), civ, shopInfo.headImgList.get(i));
                        headerHolder.vipImgs.addView(view);
                    }
                }
            }

            // The empty-state layout shows only when no records exist and no page is loading, so
            // it stays hidden during the first load.
            if (joinList.size() == 0 && !fragment.isLoading) {
                headerHolder.noNetsLayout.setVisibility(View.VISIBLE);
            } else {
                headerHolder.noNetsLayout.setVisibility(View.GONE);
            }

        } else if (holder instanceof FooterHolder) {
            FooterHolder footerHolder = (FooterHolder) holder;
            // While a page is loading, the footer shows the spinner. Otherwise it shows the record
            // link, but only if there are records.
            if (fragment.isLoading) {
                footerHolder.footerText.setVisibility(View.GONE);
                footerHolder.loadingView.setVisibility(View.VISIBLE);
            } else {
                if (joinList.size() > 0) {
                    footerHolder.footerText.setVisibility(View.VISIBLE);
                    footerHolder.footerText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only auth state 1 opens the record screen with this shop's id and
                            // the current user's id. Any other state shows the auth tip.
                            if (fragment.getAuthState() == 1) {
                                Intent intent = new Intent(UIUtils.getContext(), RecordActivity.class);
                                intent.putExtra("shopid", fragment.shopId);
                                intent.putExtra("memberid", UserUtils.getUserId());
                                fragment.startActivity(intent);
                            } else {
                                fragment.showAuthTip();
                            }
                        }
                    });
                    footerHolder.loadingView.setVisibility(View.GONE);
                } else {
                    footerHolder.footerText.setVisibility(View.GONE);
                    footerHolder.loadingView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // The extra two rows are the header and the footer, so an empty list still yields both.
        return joinList.size() + 2;
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // A row is recycled before it is bound again: its countdown stops with it.
        if (holder instanceof JoinItemHolder && ((JoinItemHolder) holder).timeText.getTag() instanceof ValueAnimator) {
            ((ValueAnimator) ((JoinItemHolder) holder).timeText.getTag()).cancel();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 records, position 0 is the header, positions 1 to 3 are records and position 4 is
        // the footer.
        if (position == 0) {
            return 0;
        } else if (position == joinList.size() + 1) {
            return 2;
        }
        return 1;
    }

    public void setShopData(HomeDataBean.Result data) {
        this.shopInfo = data;
        // A full rebind, which redraws the header and every row.
        notifyDataSetChanged();
    }

    public void setJoinList(ArrayList<HomeListBean.List> joinList) {
        // Stores the caller's list itself. The presenter passes its own accumulating list, so the
        // next notify shows whatever that list holds by then.
        this.joinList = joinList;
        notifyDataSetChanged();
    }

    /**
     * Uses the ValueAnimator only as a per-frame ticker and ignores its animated value. Each frame
     * recomputes the remaining milliseconds from the wall clock and hands them to
     * UIUtils.timeParse. The duration is 60 * 1000 * 1000 = 60,000,000 ms, which is 1000 minutes
     * of ticking unless the animator is cancelled.
     */
    private void startCountdown(final TextView timeText, final long endTime) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(60 * 1000, 0);
        valueAnimator.setDuration(60 * 1000 * 1000L);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // A failure inside a frame update is swallowed, so the animator keeps running.
                try {
                    long currentTime = System.currentTimeMillis();
                    UIUtils.timeParse(endTime - currentTime, timeText);
                    // Writes all zeros only within 200 ms after the end time. For example, a
                    // remaining time of -150 ms shows 00:00:00, while at -250 ms the text is
                    // whatever timeParse wrote.
                    if ((endTime - currentTime) <= 0 && (endTime - currentTime) > -200) {
                        timeText.setText("倒计时：00:00:00");
                    }
                } catch (Exception e) {

                }
            }
        });

        valueAnimator.start();
        // Keeps the animator on the view's tag so that onViewRecycled can find it and cancel it.
        timeText.setTag(valueAnimator);
        // Renders the time once right away, so the text is filled before the first animation
        // frame.
        UIUtils.timeParse(endTime - System.currentTimeMillis(), timeText);
    }

    /**
     * Builds and shows the bottom purchase dialog for one record. The dialog starts at one part,
     * and its total label tracks buyCount.
     */
    private void showJoinDialog(final TextView button, final HomeListBean.List item) {
        buyCount = 1;
        View view = View.inflate(UIUtils.getContext(), R.layout.dialog_join_plan, null);
        TextView prizeOneText = view.findViewById(R.id.tv_prize_one);
        final TextView payButton = view.findViewById(R.id.tv_pay);
        TextView countText = view.findViewById(R.id.tv_count);
        final TextView countBuyText = view.findViewById(R.id.tv_count_buy);
        TextView addButton = view.findViewById(R.id.tv_jia);
        TextView minusButton = view.findViewById(R.id.tv_jian);
        // The pay label starts at the single-part price because buyCount begins at 1.
        prizeOneText.setText("单份 ￥" + UIUtils.formatDouble(item.partPrice));
        countText.setText("剩余 " + item.remainCount + "/" + item.partCount + " 份");
        payButton.setText("确认支出（￥" + UIUtils.formatDouble(item.partPrice) + "）");

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Caps the count at remainCount. With 3 parts left the count goes 1, 2, 3 and
                // further taps do nothing.
                if (buyCount < item.remainCount) {
                    buyCount++;
                    countBuyText.setText("" + buyCount);
                    // The total is count times part price, so 3 parts at 2.5 each show 7.5 as
                    // formatted by UIUtils.formatDouble.
                    String amount = UIUtils.formatDouble(buyCount * item.partPrice);
                    payButton.setText("确认支出（￥" + amount + "）");
                }
            }
        });
        minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at 1, so the dialog never offers zero parts.
                if (buyCount > 1) {
                    buyCount--;
                    countBuyText.setText("" + buyCount);
                    String amount = UIUtils.formatDouble(buyCount * item.partPrice);
                    payButton.setText("确认支出（￥" + amount + "）");
                }
            }
        });
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ShopDetailActivity) fragment.getActivity()).showConfirmDialog("确定支出", "支出金额 ¥ " + UIUtils.formatDouble(buyCount * item.partPrice), "取消",
                        "确定", new ConfirmDialog.OnConfirmClick() {
                            @Override
                            public void onConfirmClick() {
                                // Reads buyCount when the user confirms, not when the dialog
                                // opened, so the last plus or minus tap counts.
                                requestJoin(button, item.joinId, buyCount, UIUtils.formatDouble(item.partPrice), item);
                            }
                        });
            }
        });
        // Assigned before show so that requestJoin can dismiss this instance.
        dialog = new ButtomDialogView(fragment.getActivity(), view, true, true);
        dialog.show();
    }

    /**
     * Posts the join request with the token header. It disables the row button and shows loading
     * for the duration of the call, and every success, error-code, parse-failure and network-error
     * path re-enables the button and hides loading.
     */
    private void requestJoin(final TextView button, int id, int count, String price, final HomeListBean.List item) {
        dialog.dismiss();
        button.setEnabled(false);
        fragment.showLoading();
        // Tagging the request with the adapter groups it under this object in OkGo, which allows
        // cancelling by tag.
        OkGo.post(ApiUrls.JOIN_LOTTERY_URL)
                .tag(this)
                .headers("AccessToken", UserUtils.getToken())
                .params("joinId", id)
                .params("buyCount", count)
                .params("expend", price)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtils.i("sssss---------" + s);
                        try {
                            StateBean stateBean = GsonUtil.GsonToBean(s, StateBean.class);
                            // Code 1 means the join went through. Any other code shows the
                            // server's msg.
                            if (stateBean.code == 1) {
                                ToastUtils.show("参与成功");
                                Intent intent = new Intent(UIUtils.getContext(), JoinSuccessActivity.class);
                                intent.putExtra("type", "join");
                                intent.putExtra("shopid", "" + item.shopId);
                                intent.putExtra("joinid", "" + item.joinId);
                                fragment.startActivity(intent);
                                dialog.dismiss();
                                // Reloading refreshes the list so that remaining counts and states
                                // reflect the purchase.
                                fragment.reload();
                            } else {
                                ToastUtils.show(stateBean.msg);
                            }
                        } catch (Exception e) {
                            ToastUtils.show("数据异常");
                        }

                        // Runs after every branch above, including the caught exception.
                        fragment.hideLoading();
                        button.setEnabled(true);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        ToastUtils.show("网络异常");
                        fragment.hideLoading();
                        button.setEnabled(true);
                    }
                });
    }

    /**
     * Looks up each child view once per inflated record row, so binding only sets values.
     */
    class JoinItemHolder extends RecyclerView.ViewHolder {
        LinearLayout itemLayout, zjInfoLayout;
        CircularImage lotteryImg;
        ImageView stateIcon;
        TextView meWinText, infoText, zjIntro, zjIntro2, descText, stateText, timeText, shareText, chupiaoText, prizeAllText, prizeOneText, countLotteryText;

        public JoinItemHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.ll_item);
            zjInfoLayout = itemView.findViewById(R.id.ll_zj_info);
            lotteryImg = itemView.findViewById(R.id.civ_lottery);
            stateIcon = itemView.findViewById(R.id.iv_state);
            meWinText = itemView.findViewById(R.id.tv_me_win);
            infoText = itemView.findViewById(R.id.tv_info);
            zjIntro = itemView.findViewById(R.id.tv_zj_intro);
            zjIntro2 = itemView.findViewById(R.id.tv_zj_intro2);
            descText = itemView.findViewById(R.id.tv_desc);
            stateText = itemView.findViewById(R.id.tv_state);
            timeText = itemView.findViewById(R.id.tv_time);
            shareText = itemView.findViewById(R.id.tv_share);
            chupiaoText = itemView.findViewById(R.id.tv_chupiao);
            prizeAllText = itemView.findViewById(R.id.tv_prize_all);
            prizeOneText = itemView.findViewById(R.id.tv_prize_one);
            countLotteryText = itemView.findViewById(R.id.tv_count_lottery);
        }
    }

    /**
     * Holds the header's views. noNetsLayout is the empty-state layout that onBindViewHolder
     * toggles.
     */
    class ShopHeaderHolder extends RecyclerView.ViewHolder {
        ImageView phoneIcon;
        LinearLayout vipImgs, callLayout, noNetsLayout, bussinessImgsLayout;
        TextView shopNum, shopName, shopIntro, vipCount, phoneText;
        CircularImage shopImg;

        public ShopHeaderHolder(View itemView) {
            super(itemView);
            phoneIcon = itemView.findViewById(R.id.iv_phone_icon);
            shopName = itemView.findViewById(R.id.tv_shop_name);
            shopNum = itemView.findViewById(R.id.tv_shop_num);
            shopIntro = itemView.findViewById(R.id.tv_shop_intro);
            vipCount = itemView.findViewById(R.id.tv_vip_count);
            phoneText = itemView.findViewById(R.id.tv_phone);
            shopImg = itemView.findViewById(R.id.iv_shop_img);
            vipImgs = itemView.findViewById(R.id.ll_vip_imgs);
            callLayout = itemView.findViewById(R.id.ll_call);
            noNetsLayout = itemView.findViewById(R.id.ll_no_nets);
            bussinessImgsLayout = itemView.findViewById(R.id.ll_to_bussiness_imgs);
        }
    }

    /**
     * The footer has two parts: the loading spinner and the text that links to the full record
     * list.
     */
    class FooterHolder extends RecyclerView.ViewHolder {
        View loadingView, footerText;

        public FooterHolder(View itemView) {
            super(itemView);
            loadingView = itemView.findViewById(R.id.loading);
            footerText = itemView.findViewById(R.id.tv_footer);
        }
    }

    /**
     * States 0 to 4 count as open. The join button shows only while parts remain, and it checks
     * auth at tap time rather than at bind time. States 5 to 7 hide the button and show a result
     * icon. The share button stays hidden in every case.
     */
    private void updateJoinButton(int state, TextView button, TextView shareButton, ImageView stateIcon, int remainCount, final HomeListBean.List item) {
        if (state == 0 || state == 1 || state == 2 || state == 3 || state == 4) {
            if (remainCount == 0) {
                button.setVisibility(View.GONE);
                stateIcon.setVisibility(View.GONE);
                shareButton.setVisibility(View.GONE);
            } else {
                button.setVisibility(View.VISIBLE);
                button.setText("参与");
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (fragment.getAuthState() == 1) {
                            showJoinDialog(button, item);
                        } else {
                            fragment.showAuthTip();
                        }
                    }
                });
                stateIcon.setVisibility(View.GONE);
                shareButton.setVisibility(View.GONE);
            }

        } else {
            button.setVisibility(View.GONE);
            stateIcon.setVisibility(View.VISIBLE);
            // Maps 5 to the win icon, 6 to the no-win icon and 7 to the no-ticket icon. Any other
            // value leaves the icon visible with its current image.
            if (state == 5) {
                stateIcon.setImageResource(R.drawable.lottery);
            } else if (state == 6) {
                stateIcon.setImageResource(R.drawable.no_lottery);
            }else if (state == 7) {
                stateIcon.setImageResource(R.drawable.no_ticket);
            }
            shareButton.setVisibility(View.GONE);
        }
    }

    /**
     * State 0 always counts down to stopSellTime. States 1 to 4 count down while parts remain and
     * show a fixed status text once sold out. States 5 to 7 always show fixed text. A state
     * outside 0 to 7 changes neither view.
     */
    private void updateLotteryState(int state, TextView timeText, TextView descText, long stopSellTime, int remainCount) {
        if (state == 0) {
            startCountdown(timeText, stopSellTime);
            descText.setVisibility(View.GONE);
            timeText.setVisibility(View.VISIBLE);
        } else if (state == 1) {
            if (remainCount == 0) {
                descText.setText("参与成功，待店铺确认出票");
                descText.setVisibility(View.VISIBLE);
                timeText.setVisibility(View.GONE);
            } else {
                startCountdown(timeText, stopSellTime);
                descText.setVisibility(View.GONE);
                timeText.setVisibility(View.VISIBLE);
            }

        } else if (state == 2) {
            if (remainCount == 0) {
                descText.setText("参与成功，待店铺出票");
                descText.setVisibility(View.VISIBLE);
                timeText.setVisibility(View.GONE);
            } else {
                startCountdown(timeText, stopSellTime);
                descText.setVisibility(View.GONE);
                timeText.setVisibility(View.VISIBLE);
            }

        } else if (state == 3) {
            if (remainCount == 0) {
                descText.setText("出票成功，待开奖");
                descText.setVisibility(View.VISIBLE);
                timeText.setVisibility(View.GONE);
            } else {
                startCountdown(timeText, stopSellTime);
                descText.setVisibility(View.GONE);
                timeText.setVisibility(View.VISIBLE);
            }

        } else if (state == 4) {
            if (remainCount == 0) {
                descText.setText("已开奖，待确认是否中奖");
                descText.setVisibility(View.VISIBLE);
                timeText.setVisibility(View.GONE);
            } else {
                startCountdown(timeText, stopSellTime);
                descText.setVisibility(View.GONE);
                timeText.setVisibility(View.VISIBLE);
            }

        } else if (state == 5) {
            descText.setText("恭喜中奖！奖金已存入个人账户");
            descText.setVisibility(View.VISIBLE);
            timeText.setVisibility(View.GONE);
        } else if (state == 6) {
            descText.setText("很遗憾，您没有中奖");
            descText.setVisibility(View.VISIBLE);
            timeText.setVisibility(View.GONE);
        }else if (state == 7) {
            descText.setText("未出票，金额已退回个人账户");
            descText.setVisibility(View.VISIBLE);
            timeText.setVisibility(View.GONE);
        }
    }
}
