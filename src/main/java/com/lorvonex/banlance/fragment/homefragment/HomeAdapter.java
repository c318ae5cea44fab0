/*
 * Feeds a RecyclerView with one header row, one row per joined plan and one footer row. Each plan
 * row's buttons and network actions depend on the plan's numeric state and on whether the
 * signed-in user's id matches the plan's shopId. The owning HomeFregment supplies the loading
 * flag, dialogs, navigation and reloadData, and the setters below replace the adapter's data and
 * redraw every row. Button clicks lead through a dialog to an OkGo POST carrying the user's
 * AccessToken header; on success the fragment reloads and a follow-up screen opens. Rows in a
 * countdown state get a ValueAnimator ticker that is kept in the time view's tag and cancelled
 * when the row is recycled.
 */
package com.lorvonex.banlance.fragment.homefragment;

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
import com.lorvonex.banlance.activity.MainActivity;
import com.lorvonex.banlance.activity.RecordActivity;
import com.lorvonex.banlance.activity.VpImgActivity;
import com.lorvonex.banlance.activity.uploadticket.UploadTicketActivity;
import com.lorvonex.banlance.activity.uploadticket.UploadTicketResultActivity;
import com.lorvonex.banlance.base.ApiUrls;
import com.lorvonex.banlance.base.AppConstants;
import com.lorvonex.banlance.base.BaseActivity;
import com.lorvonex.banlance.bean.HomeDataBean;
import com.lorvonex.banlance.bean.HomeListBean;
import com.lorvonex.banlance.bean.ShareBean;
import com.lorvonex.banlance.bean.ShopDetailBean;
import com.lorvonex.banlance.bean.StateBean;
import com.lorvonex.banlance.utils.GsonUtil;
import com.lorvonex.banlance.utils.LogUtils;
import com.lorvonex.banlance.utils.ShareUtils;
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

/**
 * Row layout is fixed: position 0 is the header, positions 1 to joinList.size() are plans, and the
 * last position is the footer. The header and footer rows are present even when the list is empty.
 */
public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {




    /**
     * Header sources; either may be null. The header fills from whichever is set. shopDetail is
     * applied second, so when both are set its name and head image win.
     */
    private HomeDataBean.Result homeData;
    private ShopDetailBean.Result shopDetail;
    /**
     * Share count chosen in the join dialog. It is shared by the plus, minus and pay listeners of
     * the open dialog, and showJoinDialog resets it to 1 each time.
     */
    private int buyCount;
    /**
     * Holds the last join dialog built, so submitJoin can dismiss it from outside the dialog's own
     * listeners.
     */
    private ButtomDialogView joinDialog;

    /**
     * Plan rows; row position p maps to index p - 1. setJoinList replaces this reference with the
     * caller's list.
     */
    private ArrayList<HomeListBean.List> joinList = new ArrayList<>();
    /**
     * Stays true while a share request is in flight, so repeated taps on a share button send only
     * one request. Both callbacks reset it.
     */
    boolean isShareLoading = false;
    /**
     * Host fragment; bindings read its loading flag, and clicks use it for dialogs, reloads and
     * startActivity.
     */
    HomeFregment fragment;

    public HomeAdapter(HomeFregment fragment) {
        this.fragment = fragment;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rootView;
        switch (viewType) {
            case 0:
                rootView = LayoutInflater.from(parent.getContext()).inflate(R
                        .layout.list_home_header, parent, false);
                return new HeaderViewHolder(rootView);
            case 1:
                rootView = LayoutInflater.from(parent.getContext()).inflate(R
                        .layout.list_home, parent, false);
                return new ItemViewHolder(rootView);

            case 2:
                rootView = LayoutInflater.from(parent.getContext()).inflate(R
                        .layout.footer, parent, false);
                return new FooterViewHolder(rootView);

        }
        // Reached only for a type other than 0, 1 or 2, which getItemViewType never returns.
        return new ItemViewHolder(null);
    }



    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof ItemViewHolder){
            final ItemViewHolder itemHolder = (ItemViewHolder)holder;
            // The header takes position 0, so position 1 reads joinList index 0. For example, with
            // 3 plans, positions 1 to 3 read indexes 0 to 2.
            final HomeListBean.List item =  joinList.get(position - 1);
            itemHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // joinId is an int, turned into a String by concatenation before it is handed
                    // to the fragment.
                    fragment.openJoinDetails(item.joinId + "");
                }
            });

            // The lottery image URL is looked up from lotteryId, also passed as a String.
            ImageLoader.getInstance().load(UIUtils.getContext(),itemHolder.lotteryImg, UIUtils.getLotteryImg(item.lotteryId+""));
            itemHolder.infoText.setText(item.lotteryName +" 第" + item.lotteryDate +"期");
            itemHolder.stateText.setText(UIUtils.getJoinState(item.state + ""));
            // These reset lines undo visibility left by a previously bound plan in this reused
            // holder.
            itemHolder.zjInfoLayout.setVisibility(View.VISIBLE);//默认显示
            itemHolder.meWinText.setVisibility(View.GONE);//默认不显示

            // A state-5 row shows the total prize and the per-share prize. Every other state shows
            // the plan's total cost and per-share cost in the same two views, with a different
            // label.
            if(item.state == 5){//如果该上单已中奖开奖
                itemHolder.zjIntro.setText("奖金 ");
                itemHolder.prizeAllText.setText("¥ " + UIUtils.formatDouble(item.winPrice));//全部奖金
                itemHolder.prizeOneText.setText("¥ " + UIUtils.formatDouble(item.partWinPrice));//单份奖金
            }else{
                itemHolder.zjIntro.setText("共计 ");
                itemHolder.prizeAllText.setText("¥" + UIUtils.formatDouble(item.totalPrice));//该上单的总金额
                itemHolder.prizeOneText.setText("¥" + UIUtils.formatDouble(item.partPrice));//该上单的单份金额
            }

            // A full plan (remainCount 0) or a state-7 plan shows only the total share count.
            // Otherwise it shows remaining over total, e.g. remainCount 2 and partCount 10 give
            // "剩余 2/10 份".
            if(item.remainCount == 0 || item.state == 7){//该上单已满员 或者 未出票，单独显示共计多少份
                itemHolder.countLotteryText.setText("共"+ item.partCount +"份");//该上单的总份数
            }else{
               //该上单未满员
                itemHolder.countLotteryText.setText("剩余 "+ item.remainCount +"/"+ item.partCount +" 份");//该上单的剩余份数
            }


            // Sets the countdown or status text before the buttons. It starts a new ticker for
            // countdown states.
            updateStateView(item.state,itemHolder.timeText,itemHolder.descText,item.stopSellTime,item.remainCount);

            //设置按钮显示状态
            if (item.state == 0) {//仅上单状态
                    // The branches below set the visibility of ticketButton, shareButton and
                    // stateIcon each time, because a recycled holder keeps what the last plan set.
                    // The current user owns the plan when their id string equals shopId as a
                    // String. In state 0 the owner gets Share and anyone else gets Join.
                    if(UserUtils.getUserId().equals(item.shopId+"")){
                        itemHolder.ticketButton.setVisibility(View.GONE);
                        itemHolder.shareButton.setVisibility(View.VISIBLE);
                        itemHolder.stateIcon.setVisibility(View.GONE);
                        // Listeners are replaced on each bind, so a click always acts on the item
                        // captured in this bind, not on a plan previously shown in the holder.
                        itemHolder.shareButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                shareShop(itemHolder.shareButton,item.joinId,item.shopId);
                            }
                        });
                    }else{
                        itemHolder.ticketButton.setVisibility(View.VISIBLE);
                        itemHolder.ticketButton.setText("参与");
                        itemHolder.stateIcon.setVisibility(View.GONE);
                        itemHolder.shareButton.setVisibility(View.GONE);
                        itemHolder.ticketButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showJoinDialog(itemHolder.ticketButton,item);
                            }
                        });
                    }

            }else if(item.state == 1){//上单完毕状态

                    // In state 1 only the owner gets a button. "确认" starts the two-request confirm
                    // flow through showConfirmTicketDialog; other users see no action.
                    if(UserUtils.getUserId().equals(item.shopId+"")){
                        itemHolder.ticketButton.setVisibility(View.VISIBLE);
                        itemHolder.ticketButton.setText("确认");
                        itemHolder.stateIcon.setVisibility(View.GONE);
                        itemHolder.shareButton.setVisibility(View.GONE);

                        itemHolder.ticketButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showConfirmTicketDialog(item.joinId+"",item.lotteryName+"",item.lotteryDate+"");
                            }
                        });
                    }else{
                        itemHolder.ticketButton.setVisibility(View.GONE);
                        itemHolder.stateIcon.setVisibility(View.GONE);
                        itemHolder.shareButton.setVisibility(View.GONE);
                    }

            }else if(item.state == 2){//出票上单完毕状态
                //剩余为0 只有店铺显示出票
                if(item.remainCount > 0){
                    // In state 2 the owner always gets "出票", whatever remainCount is. Other users
                    // get Join only while shares remain (remainCount > 0) and no button once the
                    // plan is full.
                    if(UserUtils.getUserId().equals(item.shopId+"")){
                        itemHolder.ticketButton.setVisibility(View.VISIBLE);
                        itemHolder.ticketButton.setText("出票");
                        itemHolder.stateIcon.setVisibility(View.GONE);
                        itemHolder.shareButton.setVisibility(View.GONE);
                        itemHolder.ticketButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // UploadTicketActivity receives the join id as "id", the lottery
                                // name as "type" and the issue as "qishu", all as Strings.
                                Intent intent = new Intent(UIUtils.getContext(), UploadTicketActivity.class);
                                intent.putExtra("id",item.joinId+"");
                                intent.putExtra("type",item.lotteryName + "");
                                intent.putExtra("qishu",item.lotteryDate + "");
                                fragment.startActivity(intent);
                            }
                        });
                    }else{
                        itemHolder.ticketButton.setVisibility(View.VISIBLE);
                        itemHolder.ticketButton.setText("参与");
                        itemHolder.stateIcon.setVisibility(View.GONE);
                        itemHolder.shareButton.setVisibility(View.GONE);
                        itemHolder.ticketButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showJoinDialog(itemHolder.ticketButton,item);
                            }
                        });
                    }

                }else{
                    // Full plan in state 2: the owner's button is the same as in the branch above,
                    // and others get nothing.
                    if(UserUtils.getUserId().equals(item.shopId+"")){
                        itemHolder.ticketButton.setVisibility(View.VISIBLE);
                        itemHolder.ticketButton.setText("出票");
                        itemHolder.stateIcon.setVisibility(View.GONE);
                        itemHolder.shareButton.setVisibility(View.GONE);
                        itemHolder.ticketButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(UIUtils.getContext(), UploadTicketActivity.class);
                                intent.putExtra("id",item.joinId+"");
                                intent.putExtra("type",item.lotteryName + "");
                                intent.putExtra("qishu",item.lotteryDate + "");
                                fragment.startActivity(intent);
                            }
                        });
                    }else{
                        itemHolder.ticketButton.setVisibility(View.GONE);
                        itemHolder.stateIcon.setVisibility(View.GONE);
                        itemHolder.shareButton.setVisibility(View.GONE);

                    }

                }

            }else if(item.state == 3){//已出票状态

                // In state 3, while shares remain, the owner can share and others can join. Once
                // full, nobody gets a button.
                if(item.remainCount > 0){
                    if(UserUtils.getUserId().equals(item.shopId+"")){
                        itemHolder.ticketButton.setVisibility(View.GONE);
                        itemHolder.shareButton.setVisibility(View.VISIBLE);
                        itemHolder.stateIcon.setVisibility(View.GONE);
                        itemHolder.shareButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                shareShop(itemHolder.shareButton,item.joinId,item.shopId);
                            }
                        });
                    }else{
                        itemHolder.ticketButton.setVisibility(View.VISIBLE);
                        itemHolder.ticketButton.setText("参与");
                        itemHolder.stateIcon.setVisibility(View.GONE);
                        itemHolder.shareButton.setVisibility(View.GONE);
                        itemHolder.ticketButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showJoinDialog(itemHolder.ticketButton,item);
                            }
                        });
                    }

                }else{
                    itemHolder.ticketButton.setVisibility(View.GONE);
                    itemHolder.shareButton.setVisibility(View.GONE);
                    itemHolder.stateIcon.setVisibility(View.GONE);

                }

            }else if(item.state == 4){//已开奖状态

                    // In state 4 only the owner gets "确认结果". It opens UploadTicketResultActivity
                    // with the same three String extras plus "count", the total share count as an
                    // int.
                    if(UserUtils.getUserId().equals(item.shopId+"")){
                        itemHolder.ticketButton.setVisibility(View.VISIBLE);
                        itemHolder.ticketButton.setText("确认结果");
                        itemHolder.shareButton.setVisibility(View.GONE);
                        itemHolder.stateIcon.setVisibility(View.GONE);
                        itemHolder.ticketButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(UIUtils.getContext(), UploadTicketResultActivity.class);
                                intent.putExtra("id",item.joinId+"");
                                intent.putExtra("type",item.lotteryName + "");
                                intent.putExtra("qishu",item.lotteryDate + "");
                                intent.putExtra("count",item.partCount);
                                fragment.startActivity(intent);
                            }
                        });
                    }else{
                        itemHolder.ticketButton.setVisibility(View.GONE);
                        itemHolder.shareButton.setVisibility(View.GONE);
                        itemHolder.stateIcon.setVisibility(View.GONE);

                    }



            }else if(item.state == 5){//中奖状态
                // States 5, 6 and 7 have no buttons for anyone and show only a fixed state icon.
                itemHolder.ticketButton.setVisibility(View.GONE);
                itemHolder.shareButton.setVisibility(View.GONE);
                itemHolder.stateIcon.setImageResource(R.drawable.lottery);
                itemHolder.stateIcon.setVisibility(View.VISIBLE);

            }else if(item.state == 6){//未中奖
                itemHolder.ticketButton.setVisibility(View.GONE);
                itemHolder.shareButton.setVisibility(View.GONE);
                itemHolder.stateIcon.setImageResource(R.drawable.no_lottery);
                itemHolder.stateIcon.setVisibility(View.VISIBLE);

            }else if(item.state == 7){//未出票
                itemHolder.ticketButton.setVisibility(View.GONE);
                itemHolder.shareButton.setVisibility(View.GONE);

                itemHolder.stateIcon.setImageResource(R.drawable.no_ticket);
                itemHolder.stateIcon.setVisibility(View.VISIBLE);

            }



        }else if(holder instanceof  HeaderViewHolder){
            final HeaderViewHolder headerHolder = (HeaderViewHolder)holder;
            // Header fill from homeData. The licence click listener is set only when homeData is
            // present.
            if(homeData != null){
                //店铺名称
                headerHolder.shopName.setText(homeData.name);
                //头像
                ImageLoader.getInstance().load(UIUtils.getContext(),headerHolder.shopImg, homeData.headImg);
                //商家认证
                //头部点击事件
                headerHolder.toBusinessImgs.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // license is a comma-separated list of image addresses. For example,
                        // "a.jpg,b.jpg" becomes a two-entry list that VpImgActivity receives under
                        // "imgs".
                        String[] imgs =  homeData.license.split(",");
                        ArrayList<String> imgList = new ArrayList<>();
                        for(int i = 0; i < imgs.length;i ++){
                            imgList.add(imgs[i]);
                        }
                        Intent intent = new Intent(UIUtils.getContext(), VpImgActivity.class);
                        intent.putExtra("imgs",imgList);
                        fragment.startActivity(intent);
                    }
                });
            }

            // Header fill from shopDetail, applied after homeData so its name and head image take
            // precedence.
            if(shopDetail != null){
                //店铺名称
                headerHolder.shopName.setText(shopDetail.name);

                //店铺介绍
                headerHolder.shopIntro.setText(shopDetail.intro);

                //店铺编号
                headerHolder.shopNum.setText("编号：" + shopDetail.shopNum);

                //头像
                ImageLoader.getInstance().load(UIUtils.getContext(),headerHolder.shopImg, shopDetail.headImg);
                //会员总数
                if(shopDetail.userCount != -1){
                    // A userCount of -1 leaves the member count text as it was; any other value is
                    // shown.
                    headerHolder.vipCount.setText("本店会员：" + shopDetail.userCount + "人");
                }

                //会员头像列表
                ArrayList<String> headImgList = shopDetail.headImgList;
                // At most five member avatars are shown. For example, 8 head images produce 5
                // avatar views. An empty list skips this block.
                if(headImgList.size() > 0){
                    // The container is cleared first, so each rebind of the header rebuilds the
                    // avatars instead of appending to the old ones.
                    headerHolder.vipImgs.removeAllViews();
                    for(int i = 0; i < headImgList.size() && i < 5; i ++){
                        View view = UIUtils.inflate(R.layout.item_shop_header);
                        CircularImage iv = (CircularImage) view.findViewById(R.id.civ);
                        ImageLoader.getInstance().load_centercrop(UIUtils.getContext(), iv , headImgList.get(i));
                        headerHolder.vipImgs.addView(view);
                    }


                }
                //电话显示
                if(shopDetail.telPublic == 1){
                    // The phone number and its icon are shown only when telPublic is 1; any other
                    // value hides both.
                    headerHolder.phoneText.setText(shopDetail.tel);
                    UIUtils.showUI(headerHolder.phoneIcon,headerHolder.phoneText);
                }else{
                    UIUtils.hideUI(headerHolder.phoneIcon,headerHolder.phoneText);
                }

                //电话事件
                headerHolder.callLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The call dialog opens only when UIUtils.isNull reports the number as
                        // present. The click is wired whether or not the number is public.
                        LogUtils.i("tel----" + shopDetail.tel);
                        if(!UIUtils.isNull(shopDetail.tel)){
                            fragment.showCallDialog(shopDetail.tel);
                        }
                    }
                });
            }



            // The empty-state views appear only when there are no plans and the fragment is not
            // loading, so a first load in progress does not flash the empty message.
            if(joinList.size() == 0 && !fragment.loading){
                headerHolder.noNetsLayout.setVisibility(View.VISIBLE);
                headerHolder.identifyText.setVisibility(View.VISIBLE);
            }else{
                headerHolder.noNetsLayout.setVisibility(View.GONE);
                headerHolder.identifyText.setVisibility(View.GONE);
            }

            // This listener is attached whether or not identifyText is visible.
            headerHolder.identifyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.showChooseDialog();

                }
            });
        }else if(holder instanceof  FooterViewHolder){
            FooterViewHolder footerHolder = (FooterViewHolder)holder;

            // Footer has three cases. While loading, the spinner shows. With plans and not
            // loading, the record link shows. With no plans and not loading, both views are
            // hidden.
            if(fragment.loading){
                footerHolder.footerText.setVisibility(View.GONE);
                footerHolder.loadingView.setVisibility(View.VISIBLE);

            }else if(joinList.size() > 0 ){

                footerHolder.footerText.setVisibility(View.VISIBLE);
                footerHolder.footerText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(UIUtils.getContext(), RecordActivity.class);
                        // The signed-in user's id is passed as both shopid and memberid, and
                        // isUseShopUrl is set to true.
                        intent.putExtra("shopid",UserUtils.getUserId());
                        intent.putExtra("memberid",UserUtils.getUserId());
                        intent.putExtra("isUseShopUrl",true);
                        fragment.startActivity(intent);

                    }
                });
                footerHolder.loadingView.setVisibility(View.GONE);

            }else {
                footerHolder.footerText.setVisibility(View.GONE);
                footerHolder.loadingView.setVisibility(View.GONE);
            }


        }
    }

    @Override
    public int getItemCount() {
        // Header and footer always add two rows. For example, 0 plans give 2 rows and 3 plans give
        // 5.
        return joinList.size()+2;
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // A row is recycled before it is bound again: its countdown stops with it.
        if (holder instanceof ItemViewHolder && ((ItemViewHolder) holder).timeText.getTag() instanceof ValueAnimator) {
            ((ValueAnimator) ((ItemViewHolder) holder).timeText.getTag()).cancel();
        }
    }

    /**
     * With 3 plans: position 0 returns 0, position 4 (size + 1) returns 2, and positions 1 to 3
     * return 1.
     */
    @Override
    public int getItemViewType(int position) {
        if(position == 0){
            return 0;
        }else if(position == joinList.size() + 1){
            return 2;
        }
        return 1;
    }

    /**
     * Footer row views: a loading indicator and a tappable text, both toggled in onBindViewHolder.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {

        View loadingView,footerText;
        public FooterViewHolder(View itemView) {

            super(itemView);
             loadingView = itemView.findViewById(R.id.loading);
             footerText = itemView.findViewById(R.id.tv_footer);
        }
    }


    /**
     * Caches header view lookups once per inflated header, so rebinding does not repeat
     * findViewById.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {
        ImageView phoneIcon;
        TextView identifyText,shopName,shopIntro,vipCount,phoneText,shopNum;
        CircularImage shopImg;
        LinearLayout vipImgs,callLayout,bottomLayout,noNetsLayout,toBusinessImgs;
        public HeaderViewHolder(View itemView) {
            super(itemView);
            phoneIcon = (ImageView)itemView.findViewById(R.id.iv_phone_icon);
            identifyText = (TextView)itemView.findViewById(R.id.tv_identify);
            shopName = (TextView)itemView.findViewById(R.id.tv_shop_name);
            shopNum = (TextView)itemView.findViewById(R.id.tv_shop_num);
            shopIntro = (TextView)itemView.findViewById(R.id.tv_shop_intro);
            vipCount = (TextView)itemView.findViewById(R.id.tv_vip_count);
            phoneText = (TextView)itemView.findViewById(R.id.tv_phone);
            shopImg = (CircularImage)itemView.findViewById(R.id.iv_shop_img);
            vipImgs = (LinearLayout)itemView.findViewById(R.id.ll_vip_imgs);
            callLayout = (LinearLayout)itemView.findViewById(R.id.ll_call);
            bottomLayout = (LinearLayout)itemView.findViewById(R.id.ll_bottom);
            noNetsLayout = (LinearLayout)itemView.findViewById(R.id.ll_no_nets);
            toBusinessImgs = (LinearLayout)itemView.findViewById(R.id.ll_to_bussiness_imgs);

        }
    }

    /**
     * Caches plan row views once per inflated row. timeText's tag holds the running countdown
     * animator for onViewRecycled.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        LinearLayout itemLayout,zjInfoLayout;
        TextView  zjIntro,zjIntro2,stateText,timeText,descText,shareButton,ticketButton,prizeAllText,prizeOneText,countLotteryText,meWinText;
        CircularImage lotteryImg;
        TextView infoText;
        ImageView stateIcon;
        public ItemViewHolder(View itemView) {
            super(itemView);
            itemLayout = (LinearLayout)itemView.findViewById(R.id.ll_item);
            meWinText = (TextView)itemView.findViewById(R.id.tv_me_win);


            //上单信息
            zjInfoLayout = (LinearLayout)itemView.findViewById(R.id.ll_zj_info);
            lotteryImg = (CircularImage) itemView.findViewById(R.id.civ_lottery);
            stateIcon = (ImageView) itemView.findViewById(R.id.iv_state);
            infoText = (TextView) itemView.findViewById(R.id.tv_info);

            //奖金
            zjIntro = (TextView)itemView.findViewById(R.id.tv_zj_intro);
            zjIntro2 = (TextView)itemView.findViewById(R.id.tv_zj_intro2);
            stateText = (TextView)itemView.findViewById(R.id.tv_state);
            timeText = (TextView)itemView.findViewById(R.id.tv_time);
            descText = (TextView)itemView.findViewById(R.id.tv_desc);


            //按钮
            shareButton = (TextView)itemView.findViewById(R.id.tv_share);
            ticketButton = (TextView)itemView.findViewById(R.id.tv_chupiao);

            //全部奖金
            prizeAllText  = (TextView)itemView.findViewById(R.id.tv_prize_all);
            //单份奖金
            prizeOneText  = (TextView)itemView.findViewById(R.id.tv_prize_one);
            //份数
            countLotteryText  = (TextView)itemView.findViewById(R.id.tv_count_lottery);
        }
    }

    /**
     * Replacing the data redraws every row, not only the header.
     */
    public void setHomeData( HomeDataBean.Result data){
       this.homeData = data;
        notifyDataSetChanged();
    }

    /**
     * Stores the given list itself. Later changes made to that list reach the screen only after
     * another notify call.
     */
    public void setJoinList(ArrayList<HomeListBean.List> data){
       this.joinList = data;
        notifyDataSetChanged();
    }

    /*时间倒计时*/
    private void startCountdown(final TextView timeText,final long stopTime ){
        // The animated int values are never read. The update listener only serves as a per-frame
        // tick that recomputes the remaining time from the wall clock, so the display follows the
        // real clock even if frames are dropped.
        ValueAnimator countdownAnimation = ValueAnimator.ofInt(60 * 1 * 1000, 0);
        // The duration is 1000 minutes, so the ticker keeps firing for that whole span once
        // started, until its row is recycled.
        countdownAnimation.setDuration(1000 * 60 * 1000);
        countdownAnimation.setInterpolator(new LinearInterpolator());
        countdownAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                try {
                    // Remaining time is stopTime minus now, in milliseconds, and may be negative
                    // after the stop time.
                    long curtime = System.currentTimeMillis();
                    UIUtils.timeParse(stopTime - curtime,timeText);
                    // Inside the window from 200 ms past the stop time up to the stop time, the
                    // zero text replaces timeParse's output. For example, 150 ms past the stop
                    // time shows "倒计时：00:00:00". More than 200 ms past, only timeParse's output
                    // remains.
                    if (stopTime - curtime <= 0 && stopTime - curtime > -200 ) {
                        timeText.setText("倒计时：00:00:00");
                    }
                } catch (Exception e) {
                }
            }
        });
        countdownAnimation.start();
        // The tag is how onViewRecycled later finds and cancels this animator.
        timeText.setTag(countdownAnimation);
        // Draws the time once straight away, so the text is right before the first animation frame
        // arrives.
        UIUtils.timeParse(stopTime - System.currentTimeMillis(),timeText);
    }
    /**
     * Like the other setters, this redraws all rows.
     */
    public void setShopDetail(ShopDetailBean.Result data ){
        this.shopDetail = data;
        notifyDataSetChanged();
    }


    /*
     * 弹出确认出票对话框
     */
    private void showConfirmTicketDialog(final String joinId, final String lotteryName, final String lotteryDate) {
        // First step of the confirm flow. The server's result text becomes the body of the confirm
        // dialog, and only the dialog's confirm button sends the second request, in confirmTicket.
        fragment.showLoading();

        // Tagging requests with this adapter lets OkGo cancel them together by tag.
        OkGo.<String>post(ApiUrls.BEFORE_CONFIRM_BUY_LOTTERY_URL).tag(this)
                .headers("AccessToken", UserUtils.getToken())
                .params("joinId", joinId)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {

                        LogUtils.i("beforeConfirmBuyLottery---------" + s);
                        try {
                            StateBean bean = GsonUtil.GsonToBean(s, StateBean.class);
                            // A code of 1 means success. Any other code shows the server's msg.
                            // The host activity must be a BaseActivity for the dialog cast to
                            // succeed.
                            if (bean.code == 1) {
                                ((BaseActivity) fragment.getActivity()).showConfirmDialog("确认出票", bean.result, "取消", "出票", new ConfirmDialog.OnConfirmClick() {
                                    @Override
                                    public void onConfirmClick() {
                                        confirmTicket(joinId, lotteryName, lotteryDate);
                                    }
                                });

                            } else {
                                ToastUtils.show(bean.msg);
                            }

                        } catch (Exception e) {
                            // A parse failure or a null field lands here and shows a generic data
                            // error, and the hideLoading below still runs.
                            ToastUtils.show("数据异常");
                        }

                        // Placed after the try/catch, so loading ends on success, on an error code
                        // and on a parse failure.
                        fragment.hideLoading();
                    }



                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        ToastUtils.show("网络异常");
                        fragment.hideLoading();
                    }
                });
    }


    /**
     * Second confirm request for joinId. On success it reloads the fragment's data and opens
     * UploadTicketActivity with the same id, type and qishu extras as the "出票" button.
     */
    public void confirmTicket(final String joinId, final String lotteryName, final String lotteryDate) {
        fragment.showLoading();

        OkGo.<String>post(ApiUrls.CONFIRM_BUY_LOTTERY_URL).tag(this)
                .headers("AccessToken", UserUtils.getToken())
                .params("joinId", joinId)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {

                        // Loading is hidden before parsing here, so every success path clears it.
                        fragment.hideLoading();
                        LogUtils.i("confirmBuyLottery---------" + s);
                        try {
                            StateBean bean = GsonUtil.GsonToBean(s, StateBean.class);
                            if (bean.code == 1) {

                                // Reloads before navigating, so the list is refreshed when the
                                // user returns from the upload screen.
                                fragment.reloadData();
                                Intent intent = new Intent(UIUtils.getContext(), UploadTicketActivity.class);
                                intent.putExtra("id", joinId + "");
                                intent.putExtra("type", lotteryName + "");
                                intent.putExtra("qishu", lotteryDate + "");
                                fragment.startActivity(intent);


                            } else {
                                ToastUtils.show(bean.msg);
                            }

                        } catch (Exception e) {
                            ToastUtils.show("数据异常");
                        }

                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        ToastUtils.show("网络异常");
                        fragment.hideLoading();
                    }
                });
    }


    /*分享门店*/
    private void shareShop(TextView shareButton, int joinid, int shopId) {
        // Ignores taps while a share request is still in flight.
        if(!isShareLoading){
            isShareLoading = true;
            fragment.showLoading();

            OkGo.<String>post(ApiUrls.SHARE_BANLANCE_URL).tag(this)
                    .headers("AccessToken", UserUtils.getToken())
                    .params("joinId", joinid)
                    .params("page", AppConstants.INVITE_URL_PREFIX + joinid)
                    .params("shopId" , shopId)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            try {
                                ShareBean shareBean = GsonUtil.GsonToBean(s, ShareBean.class);
                                if (shareBean.code == 1) {
                                    // The share card's title is the shop name, and its text is the
                                    // lottery name and issue followed by "期 参与方案". It links to the
                                    // returned codeUrl.
                                    ShareUtils.share_shop(fragment.getActivity(),shareBean.result.shopName,shareBean.result.shopImgUrl,shareBean.result.lotteryName+" " + shareBean.result.lotteryDate + "期 参与方案",shareBean.result.codeUrl);
                                }else {
                                    ToastUtils.show(shareBean.msg);
                                }

                            } catch (Exception e) {
                                ToastUtils.show("数据异常");
                            }
                            fragment.hideLoading();
                            isShareLoading = false;

                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            ToastUtils.show("网络异常");
                            fragment.hideLoading();
                            isShareLoading = false;

                        }
                    });
        }
    }

    /*
   * 显示参与上单对话框
   * */
    private void showJoinDialog(final TextView button, final HomeListBean.List item) {
        // Each dialog starts at one share, whatever was chosen the last time it opened.
        buyCount = 1;
        // Builds a fresh dialog per tap. Its listeners capture this item and update the shared
        // buyCount.
        View contentView = View.inflate(UIUtils.getContext(), R.layout.dialog_join_plan, null);
        //每份金额
        TextView priceMoneyText = (TextView) contentView.findViewById(R.id.tv_prize_one);

        //支出金额
        final TextView payButton = (TextView) contentView.findViewById(R.id.tv_pay);

        //剩余多少份
        TextView countText = (TextView) contentView.findViewById(R.id.tv_count);

        //购买份数
        final TextView countBuyText = (TextView) contentView.findViewById(R.id.tv_count_buy);
        TextView jiaButton = (TextView) contentView.findViewById(R.id.tv_jia);
        TextView jianButton = (TextView) contentView.findViewById(R.id.tv_jian);


        priceMoneyText.setText("单份 ￥" + UIUtils.formatDouble(item.partPrice));
        countText.setText("剩余 " + item.remainCount + "/" + item.partCount + " 份");
        payButton.setText("确认支出（￥" + UIUtils.formatDouble(item.partPrice) + "）");

        jiaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count stays between 1 and remainCount. For example, with remainCount 3 and
                // partPrice 2.5, pressing plus twice reaches 3, the pay text shows 7.5, and a
                // third press does nothing.
                if (buyCount < item.remainCount) {
                    buyCount++;
                    countBuyText.setText(buyCount + "");
                    payButton.setText("确认支出（￥" + UIUtils.formatDouble(buyCount * item.partPrice) + "）");
                }

            }
        });
        jianButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buyCount > 1) {
                    buyCount--;
                    countBuyText.setText(buyCount + "");
                    payButton.setText("确认支出（￥" + UIUtils.formatDouble(buyCount * item.partPrice) + "）");

                }
            }
        });


        // Pay opens a second confirm dialog with the current total. The host activity must be a
        // MainActivity for the cast.
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((MainActivity) fragment.getActivity()).showConfirmDialog("确定支出", "支出金额 ¥ " + UIUtils.formatDouble(buyCount * item.partPrice), "取消", "确定", new ConfirmDialog.OnConfirmClick() {
                    @Override
                    public void onConfirmClick() {
                        // buyCount is read when confirm is pressed, so it is the value left by the
                        // plus and minus buttons. The price passed is the single-share price, not
                        // the total.
                        submitJoin(button, item.joinId, buyCount, UIUtils.formatDouble(item.partPrice), item);
                    }
                });

            }
        });

        joinDialog = new ButtomDialogView(fragment.getActivity(), contentView, true, true);
        joinDialog.show();

    }


    /*参与方案*/
    private void submitJoin(final TextView button, int joinId, int buyCount, String price, final HomeListBean.List item) {

        // Closes the join dialog and disables the row button until either callback re-enables it,
        // so a second tap cannot send a duplicate join.
        joinDialog.dismiss();
        button.setEnabled(false);
        fragment.showLoading();
        OkGo.<String>post(ApiUrls.JOIN_LOTTERY_URL).tag(this)
                .headers("AccessToken", UserUtils.getToken())
                .params("joinId", joinId)
                .params("buyCount", buyCount)
                .params("expend", price)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtils.i("sssss---------" + s);
                        try {
                            StateBean bean = GsonUtil.GsonToBean(s, StateBean.class);

                            // On code 1 the fragment reloads and JoinSuccessActivity opens with
                            // type "join", the shop id and the join id as Strings.
                            if (bean.code == 1) {
                                ToastUtils.show("参与成功");

                                fragment.reloadData();


                                Intent intent = new Intent(UIUtils.getContext(), JoinSuccessActivity.class);
                                intent.putExtra("type", "join");
                                intent.putExtra("shopid", item.shopId + "");

                                intent.putExtra("joinid", item.joinId + "");
                                fragment.startActivity(intent);
                                joinDialog.dismiss();

                            } else {
                                ToastUtils.show(bean.msg);

                            }
                        } catch (Exception e) {
                            ToastUtils.show("数据异常");

                        }
                        // Runs after the try/catch, so loading ends and the button is enabled
                        // again on every success outcome, including a parse failure.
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
     * States 0 to 4 show a countdown to stopSellTime while shares remain, and state 0 always
     * counts down. States 1 to 4 with no shares left, and states 5 to 7, show a fixed message
     * instead. Any other state changes neither view.
     */
    private void updateStateView(int state,TextView timeText,TextView descText,long stopSellTime,int remainCount){
        if (state == 0) {//仅上单状态
            startCountdown(timeText, stopSellTime);
            descText.setVisibility(View.GONE);
            timeText.setVisibility(View.VISIBLE);

        }else if(state == 1){
            //如果剩余为0 显示结果
            if(remainCount == 0){
                // A full plan in state 1 shows the confirm prompt instead of a countdown.
                descText.setText("参与成功，请确认是否出票");
                descText.setVisibility(View.VISIBLE);
                timeText.setVisibility(View.GONE);
            }else{//不为0 显示倒计时
                startCountdown(timeText, stopSellTime);
                descText.setVisibility(View.GONE);
                timeText.setVisibility(View.VISIBLE);

            }

        }else if(state == 2){//出票上单完毕状态

            if(remainCount == 0){
                descText.setText("参与成功，待店铺出票");
                descText.setVisibility(View.VISIBLE);
                timeText.setVisibility(View.GONE);
            }else{//不为0 显示倒计时
                startCountdown(timeText, stopSellTime);
                descText.setVisibility(View.GONE);
                timeText.setVisibility(View.VISIBLE);
            }
        }else if(state == 3){//已出票状态
            if(remainCount == 0){
                descText.setText("出票成功，待开奖");
                descText.setVisibility(View.VISIBLE);
                timeText.setVisibility(View.GONE);
            }else{
                startCountdown(timeText, stopSellTime);
                descText.setVisibility(View.GONE);
                timeText.setVisibility(View.VISIBLE);
            }

        }else if(state == 4){//已开奖状态

            if(remainCount == 0){
                descText.setText("已开奖，待确认是否中奖");
                descText.setVisibility(View.VISIBLE);
                timeText.setVisibility(View.GONE);
            }else{
                startCountdown(timeText, stopSellTime);
                descText.setVisibility(View.GONE);
                timeText.setVisibility(View.VISIBLE);
            }

        }else if(state == 5){//中奖状态
            // States 5 to 7 show a fixed result message and never start a countdown.
            descText.setText("恭喜中奖！奖金已存入个人账户");
            descText.setVisibility(View.VISIBLE);
            timeText.setVisibility(View.GONE);
        }else if(state == 6){//未中奖
            descText.setText("很遗憾，您没有中奖");
            descText.setVisibility(View.VISIBLE);
            timeText.setVisibility(View.GONE);
        }else if(state == 7){//未出票

            descText.setText("未出票，金额已退回个人账户");
            descText.setVisibility(View.VISIBLE);
            timeText.setVisibility(View.GONE);
        }
    }
}
