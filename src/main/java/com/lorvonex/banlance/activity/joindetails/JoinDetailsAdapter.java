/*
 * Drives a RecyclerView whose position 0 is a header describing a lottery order split into parts,
 * positions 1 to n show one participant each, and the last position is a footer for loading and
 * authorization status. The activity feeds data through setInfo, setPersons, setShowOrderNum and
 * setAuthorized, each of which rebinds everything; the activity's loading and joinedByMe fields
 * are also read during binding. The header's countdown is a ValueAnimator kept in the time view's
 * tag and cancelled when that header is recycled.
 */
package com.lorvonex.banlance.activity.joindetails;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvonex.banlance.R;
import com.lorvonex.banlance.bean.JoinInfoBean;
import com.lorvonex.banlance.bean.JoinPersonListBean;
import com.lorvonex.banlance.utils.UIUtils;
import com.lorvonex.banlance.view.CircularImage;
import com.lorvonex.banlance.view.img.ImageLoader;

import java.util.ArrayList;

public class JoinDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder; the three
     * values must stay distinct.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;
    /**
     * Null until setInfo is called; while null the header binds nothing and keeps what its layout
     * inflated with.
     */
    private JoinInfoBean.Result info;
    /**
     * Rows 1 to n of the list; replaced wholesale by setPersons, with row position p showing
     * persons.get(p - 1).
     */
    private ArrayList<JoinPersonListBean.List> persons = new ArrayList<>();
    private boolean showOrderNum = true; //是否显示订单号
    /**
     * When false, the header hides the empty-list notice and the footer shows its no-authorization
     * layout once loading ends.
     */
    private boolean authorized = true;
    JoinDetailsActivity activity;
    /**
     * Copy of info.state taken in setInfo; 5 switches both header and rows from purchase amounts
     * and times to prize amounts.
     */
    int state;

    public JoinDetailsAdapter(JoinDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public
    @NonNull
    RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // getItemViewType only returns the three codes handled here.
        switch (viewType) {
            case TYPE_HEADER: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_join_details_header, parent, false);
                holder = new HeaderHolder(view);
                break;
            }
            case TYPE_ITEM: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_join_details, parent, false);
                holder = new ItemHolder(view);
                break;
            }
            case TYPE_FOOTER: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer, parent, false);
                holder = new FooterHolder(view);
                break;
            }
            default: {
                holder = new ItemHolder(null);
                break;
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemHolder) {
            ItemHolder itemHolder = (ItemHolder) holder;
            // Position 0 is the header, so row p maps to persons index p - 1; with 3 persons,
            // positions 1 to 3 read indexes 0 to 2 and position 4 is the footer.
            JoinPersonListBean.List person = persons.get(position - 1);
            ImageLoader.getInstance().load_centercrop(UIUtils.getContext(), itemHolder.headerImage, person.headImg);
            // Concatenating with an empty string turns the count into text for setText.
            itemHolder.buyCountText.setText(person.count + "");
            itemHolder.nameText.setText(person.name);
            // Amounts are shown as a yuan sign followed by UIUtils.formatDouble's output; this one
            // is what the person spent.
            itemHolder.prizeText.setText("¥" + UIUtils.formatDouble(person.expend));
            // In state 5 the last column shows this person's winnings in red, otherwise their
            // purchase time in dark grey. Both branches set the color because a recycled row keeps
            // whatever color it had.
            if (state == 5) {
                itemHolder.timeText.setText("¥" + UIUtils.formatDouble(person.winPrice));
                itemHolder.timeText.setTextColor(Color.parseColor("#E52E29"));
            } else {
                itemHolder.timeText.setText(person.time);
                itemHolder.timeText.setTextColor(Color.parseColor("#333333"));
            }
        } else if (holder instanceof HeaderHolder) {
            HeaderHolder headerHolder = (HeaderHolder) holder;
            // Until setInfo supplies info, the header keeps its inflated defaults.
            if (info != null) {
                ImageLoader.getInstance().load(UIUtils.getContext(), headerHolder.lotteryImage, UIUtils.getLotteryImg(info.lotteryId + ""));
                // The title joins lotteryName with lotteryDate wrapped in the issue pattern 第…期.
                headerHolder.nameText.setText(info.lotteryName + " 第" + info.lotteryDate + "期");
                // Uses the adapter's state copy, equal to info.state since both come from setInfo;
                // state 5 swaps the intro labels and amounts to the prize total and per-part
                // prize.
                if (state == 5) {
                    headerHolder.headerIntroText.setText("奖金金额");
                    headerHolder.prizeIntroText.setText("奖金 ");
                    headerHolder.prizeAllText.setText("¥ " + UIUtils.formatDouble(info.winPrice));
                    headerHolder.prizeOneText.setText("¥ " + UIUtils.formatDouble(info.partWinPrice));
                } else {
                    headerHolder.headerIntroText.setText("购买时间");
                    headerHolder.prizeIntroText.setText("方案金额 ");
                    headerHolder.prizeAllText.setText("¥" + UIUtils.formatDouble(info.totalPrice));
                    headerHolder.prizeOneText.setText("¥" +  UIUtils.formatDouble(info.partPrice));
                }
                // States 0 to 7 each choose between the countdown (timeText) and a status message
                // (stateText), and whether noFanganLayout shows. State 0 always counts down,
                // states 1 to 6 count down only while parts remain (remainCount != 0), and state 7
                // never does. Any other state value leaves these three views as the previous bind
                // set them.
                if (info.state == 0) {
                    // Every bind starts a new animator; it is cancelled when the header is
                    // recycled (onViewRecycled), which also happens when the screen is destroyed.
                    startCountdown(headerHolder.timeText, info.stopSellTime);
                    headerHolder.timeText.setVisibility(View.VISIBLE);
                    headerHolder.stateText.setVisibility(View.GONE);
                    headerHolder.noFanganLayout.setVisibility(View.GONE);
                } else if (info.state == 1) {
                    // With every part taken, the message depends on whether the viewing user
                    // joined, read from activity.joinedByMe.
                    if (info.remainCount == 0) {
                        if (activity.joinedByMe) {
                            headerHolder.stateText.setText("参与成功，请确认是否出票");
                        } else {
                            headerHolder.stateText.setText("参与成功，待店铺确认出票");
                        }
                        headerHolder.timeText.setVisibility(View.GONE);
                        headerHolder.stateText.setVisibility(View.VISIBLE);
                    } else {
                        startCountdown(headerHolder.timeText, info.stopSellTime);
                        headerHolder.timeText.setVisibility(View.VISIBLE);
                        headerHolder.stateText.setVisibility(View.GONE);
                    }
                    headerHolder.noFanganLayout.setVisibility(View.GONE);
                } else if (info.state == 2) {
                    if (info.remainCount == 0) {
                        headerHolder.stateText.setText("参与成功，待店铺出票");
                        headerHolder.timeText.setVisibility(View.GONE);
                        headerHolder.stateText.setVisibility(View.VISIBLE);
                    } else {
                        startCountdown(headerHolder.timeText, info.stopSellTime);
                        headerHolder.timeText.setVisibility(View.VISIBLE);
                        headerHolder.stateText.setVisibility(View.GONE);
                    }
                    headerHolder.noFanganLayout.setVisibility(View.GONE);
                } else if (info.state == 3) {
                    if (info.remainCount == 0) {
                        headerHolder.stateText.setText("出票成功，待开奖");
                        headerHolder.timeText.setVisibility(View.GONE);
                        headerHolder.stateText.setVisibility(View.VISIBLE);
                    } else {
                        startCountdown(headerHolder.timeText, info.stopSellTime);
                        headerHolder.timeText.setVisibility(View.VISIBLE);
                        headerHolder.stateText.setVisibility(View.GONE);
                    }
                    // noFanganLayout is shown in states 3 to 6 and hidden in states 0 to 2 and 7.
                    headerHolder.noFanganLayout.setVisibility(View.VISIBLE);
                } else if (info.state == 4) {
                    if (info.remainCount == 0) {
                        headerHolder.stateText.setText("已开奖，待确认是否中奖");
                        headerHolder.timeText.setVisibility(View.GONE);
                        headerHolder.stateText.setVisibility(View.VISIBLE);
                    } else {
                        startCountdown(headerHolder.timeText, info.stopSellTime);
                        headerHolder.timeText.setVisibility(View.VISIBLE);
                        headerHolder.stateText.setVisibility(View.GONE);
                    }
                    headerHolder.noFanganLayout.setVisibility(View.VISIBLE);
                } else if (info.state == 5) {
                    if (info.remainCount == 0) {
                        headerHolder.stateText.setText("恭喜中奖，奖金已存入个人账户");
                        headerHolder.timeText.setVisibility(View.GONE);
                        headerHolder.stateText.setVisibility(View.VISIBLE);
                    } else {
                        startCountdown(headerHolder.timeText, info.stopSellTime);
                        headerHolder.timeText.setVisibility(View.VISIBLE);
                        headerHolder.stateText.setVisibility(View.GONE);
                    }
                    headerHolder.noFanganLayout.setVisibility(View.VISIBLE);
                } else if (info.state == 6) {
                    if (info.remainCount == 0) {
                        headerHolder.stateText.setText("很遗憾，您没有中奖");
                        headerHolder.timeText.setVisibility(View.GONE);
                        headerHolder.stateText.setVisibility(View.VISIBLE);
                    } else {
                        startCountdown(headerHolder.timeText, info.stopSellTime);
                        headerHolder.timeText.setVisibility(View.VISIBLE);
                        headerHolder.stateText.setVisibility(View.GONE);
                    }
                    headerHolder.noFanganLayout.setVisibility(View.VISIBLE);
                } else if (info.state == 7) {
                    headerHolder.stateText.setText("未出票，金额已退回个人账户");
                    headerHolder.timeText.setVisibility(View.GONE);
                    headerHolder.stateText.setVisibility(View.VISIBLE);
                    headerHolder.noFanganLayout.setVisibility(View.GONE);
                }
                // The prediction text, the count label and the image grids below are set in every
                // state.
                headerHolder.lotteryInfoText.setText(info.prediction);
                // A sold-out or refunded (state 7) order shows only the total part count;
                // otherwise remaining over total, e.g. remainCount 3 and partCount 10 give "剩余
                // 3/10 份".
                if (info.remainCount == 0 || info.state == 7) {
                    headerHolder.countText.setText("共" + info.partCount + "份");
                } else {
                    headerHolder.countText.setText("剩余 " + info.remainCount + "/" + info.partCount + " 份");
                }
                // predictionImg is a comma-separated URL list; each piece split out becomes one
                // grid cell, e.g. "a.jpg,b.jpg" gives two cells. A new ImageGridAdapter is built
                // on every bind.
                if (UIUtils.isNull(info.predictionImg)){
                    headerHolder.shopImgGrid.setVisibility(View.GONE);
                }else {
                    headerHolder.shopImgGrid.setVisibility(View.VISIBLE);
                    String[] urls = info.predictionImg.split(",");
                    ArrayList<String> datas = new ArrayList<String>();
                    for (int i = 0; i < urls.length; i++) {
                        datas.add(urls[i]);
                    }
                    headerHolder.shopImgGrid.setAdapter(new ImageGridAdapter(activity, datas));
                }
                // showOrderNum gates the order number, the fanganLayout section and the ticket
                // image grid; when false the two no-permission texts show in their place.
                if (showOrderNum) {
                    headerHolder.orderNumText.setText("订单号：" + info.joinNum);
                    headerHolder.orderNumText.setVisibility(View.VISIBLE);
                    headerHolder.fanganLayout.setVisibility(View.VISIBLE);
                    headerHolder.noPermissionText.setVisibility(View.GONE);
                    headerHolder.noPermissionText2.setVisibility(View.GONE);
                    // Set visible first; the lotteryImg check just below decides the final
                    // visibility.
                    headerHolder.ticketGrid.setVisibility(View.VISIBLE);
                    if (UIUtils.isNull(info.lotteryImg)){
                        headerHolder.ticketGrid.setVisibility(View.GONE);
                    }else {
                        headerHolder.ticketGrid.setVisibility(View.VISIBLE);
                        // Same comma splitting as predictionImg, here for the ticket images.
                        String[] urls = info.lotteryImg.split(",");
                        ArrayList<String> datas = new ArrayList<String>();
                        for (int i = 0; i < urls.length; i++) {
                            datas.add(urls[i]);
                        }
                        headerHolder.ticketGrid.setAdapter(new ImageGridAdapter(activity, datas));
                    }
                } else {
                    headerHolder.orderNumText.setVisibility(View.GONE);
                    headerHolder.fanganLayout.setVisibility(View.GONE);
                    headerHolder.noPermissionText.setVisibility(View.VISIBLE);
                    headerHolder.noPermissionText2.setVisibility(View.VISIBLE);
                    headerHolder.ticketGrid.setVisibility(View.GONE);
                }

                // The empty-list notice appears only when authorized, no persons are held and the
                // activity is not loading; while activity.loading is true it stays hidden even
                // with an empty list.
                if (authorized) {
                    if (persons.size() == 0 && !activity.loading) {
                        headerHolder.noDatasLayout.setVisibility(View.VISIBLE);
                    } else {
                        headerHolder.noDatasLayout.setVisibility(View.GONE);
                    }
                } else {
                    headerHolder.noDatasLayout.setVisibility(View.GONE);
                }
            }
        } else if (holder instanceof FooterHolder) {
            FooterHolder footerHolder = (FooterHolder) holder;
            // Loading takes priority: the spinner shows and the no-auth layout hides whatever
            // authorized says; after loading, the no-auth layout appears only when authorized is
            // false.
            if (activity.loading) {
                footerHolder.loadingView.setVisibility(View.VISIBLE);
                footerHolder.noAuthLayout.setVisibility(View.GONE);
            } else {
                if (authorized) {
                    footerHolder.loadingView.setVisibility(View.GONE);
                    footerHolder.noAuthLayout.setVisibility(View.GONE);
                } else {
                    footerHolder.loadingView.setVisibility(View.GONE);
                    footerHolder.noAuthLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // One header and one footer always surround the rows, so an empty persons list still
        // yields 2 items.
        return persons.size() + 2;
    }

    /**
     * Only headers carry an animator in timeText's tag, set by startCountdown; a header never
     * given a countdown has no such tag and the instanceof check skips it.
     */
    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // The header is recycled before it is bound again: its countdown stops with it.
        if (holder instanceof HeaderHolder && ((HeaderHolder) holder).timeText.getTag() instanceof ValueAnimator) {
            ((ValueAnimator) ((HeaderHolder) holder).timeText.getTag()).cancel();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position n + 1, where n is persons.size(), is the footer; with 0 persons position 1 is
        // the footer and no item rows exist.
        if (position == 0) {
            return TYPE_HEADER;
        } else if (position == persons.size() + 1) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    /**
     * Shows the time left until targetTime, an epoch value in milliseconds compared with
     * System.currentTimeMillis, and refreshes it on every animation frame.
     */
    private void startCountdown(TextView textView, final long targetTime) {

        //动画只用作定时器，每帧刷新一次倒计时
        ValueAnimator animator = ValueAnimator.ofInt(60 * 1000, 0).setDuration(60 * 1000 * 1000);
        // ofInt(60 000, 0) over 60 000 000 ms gives 1000 minutes of frame callbacks; the animated
        // value itself is never read, and updates stop once that span ends.
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                try {
                    long now = System.currentTimeMillis();
                    // Remaining time is recomputed from the wall clock each frame, so the text
                    // stays correct however irregular the frames are.
                    UIUtils.timeParse(targetTime - now, textView);
                    // For the first 200 ms after the target passes, the text is forced to zeros
                    // over whatever timeParse wrote; e.g. remaining -150 ms shows 倒计时：00:00:00,
                    // while -250 ms keeps timeParse's output.
                    if (targetTime - now <= 0 && targetTime - now > -200) {
                        textView.setText("倒计时：00:00:00");
                    }
                } catch (Exception e) {

                }
            }
        });
        animator.start();
        // Storing the animator in the tag is what lets onViewRecycled find and cancel it; a later
        // call on the same view overwrites the tag with the new animator.
        textView.setTag(animator);
        // Draws the first value immediately instead of waiting for the first frame.
        UIUtils.timeParse(targetTime - System.currentTimeMillis(), textView);
    }

    /**
     * Caches the header's views once per inflation; onBindViewHolder reads them on every bind.
     */
    class HeaderHolder extends RecyclerView.ViewHolder {

        GridView ticketGrid;
        GridView shopImgGrid;
        CircularImage lotteryImage;
        TextView nameText;
        TextView headerIntroText;
        TextView prizeIntroText;
        TextView prizeIntro2Text;
        TextView timeText;
        TextView noPermissionText;
        TextView noPermissionText2;
        TextView stateText;
        TextView orderNumText;
        TextView lotteryInfoText;
        TextView prizeAllText;
        TextView prizeOneText;
        TextView countText;
        LinearLayout noDatasLayout;
        LinearLayout fanganLayout;
        LinearLayout noHeaderLayout;
        LinearLayout noFanganLayout;

        public HeaderHolder(View itemView) {
            super(itemView);
            ticketGrid = (GridView) itemView.findViewById(R.id.gv_ticket_result);
            shopImgGrid = (GridView) itemView.findViewById(R.id.gv_shop_img);
            lotteryImage = (CircularImage) itemView.findViewById(R.id.civ_lottery);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            headerIntroText = (TextView) itemView.findViewById(R.id.tv_header_intro);
            prizeIntroText = (TextView) itemView.findViewById(R.id.tv_zj_intro);
            prizeIntro2Text = (TextView) itemView.findViewById(R.id.tv_zj_intro2);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            noPermissionText = (TextView) itemView.findViewById(R.id.tv_no_permission);
            noPermissionText2 = (TextView) itemView.findViewById(R.id.tv_no_permission2);
            stateText = (TextView) itemView.findViewById(R.id.tv_state);
            orderNumText = (TextView) itemView.findViewById(R.id.tv_order_num);
            lotteryInfoText = (TextView) itemView.findViewById(R.id.tv_lottery_info);
            prizeAllText = (TextView) itemView.findViewById(R.id.tv_prize_all);
            prizeOneText = (TextView) itemView.findViewById(R.id.tv_prize_one);
            countText = (TextView) itemView.findViewById(R.id.tv_count_or_all);
            noDatasLayout = (LinearLayout) itemView.findViewById(R.id.ll_no_datas);
            fanganLayout = (LinearLayout) itemView.findViewById(R.id.ll_fangan);
            noHeaderLayout = (LinearLayout) itemView.findViewById(R.id.ll_no_header);
            noFanganLayout = (LinearLayout) itemView.findViewById(R.id.ll_no_fangan);
        }
    }

    /**
     * Row views for one participant: avatar, purchase count, name, amount and the time-or-prize
     * column.
     */
    class ItemHolder extends RecyclerView.ViewHolder {

        CircularImage headerImage;
        TextView timeText;
        TextView buyCountText;
        TextView nameText;
        TextView prizeText;

        public ItemHolder(View itemView) {
            super(itemView);
            headerImage = (CircularImage) itemView.findViewById(R.id.civ_header);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            buyCountText = (TextView) itemView.findViewById(R.id.tv_buy_count);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            prizeText = (TextView) itemView.findViewById(R.id.tv_prize);
        }
    }

    /**
     * Footer views toggled only by activity.loading and authorized.
     */
    class FooterHolder extends RecyclerView.ViewHolder {

        LinearLayout noAuthLayout;
        View loadingView;

        public FooterHolder(View itemView) {
            super(itemView);
            noAuthLayout = (LinearLayout) itemView.findViewById(R.id.ll_no_auth);
            loadingView = itemView.findViewById(R.id.loading);
        }
    }

    /**
     * Keeps the passed list itself rather than a copy, so changes its owner makes later show up on
     * the next bind.
     */
    public void setPersons(ArrayList<JoinPersonListBean.List> persons) {
        this.persons = persons;
        notifyDataSetChanged();
    }

    /**
     * info must be non-null: its state is read here and mirrored into state.
     */
    public void setInfo(JoinInfoBean.Result info) {
        this.info = info;
        this.state = info.state;
        notifyDataSetChanged();
    }

    /**
     * Each setter ends with notifyDataSetChanged, rebinding header, rows and footer.
     */
    public void setShowOrderNum(boolean showOrderNum) {
        this.showOrderNum = showOrderNum;
        notifyDataSetChanged();
    }

    public void setAuthorized(boolean authorized) {
        this.authorized = authorized;
        notifyDataSetChanged();
    }
}
