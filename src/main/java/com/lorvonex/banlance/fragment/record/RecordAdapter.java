/*
 * Renders a scrolling list of lottery participation plans, plus a footer row while the owning
 * fragment reports it is loading. Binding branches on the item's state (0 to 7) and on whether the
 * logged-in user id equals the item's shopId. It sets the price block, the share count, a
 * countdown or status sentence, and which action button or result icon shows. Button clicks open
 * other screens or post to the server with OkGo, wrapping each request in the fragment's
 * showLoading and hideLoading. Successful joins and ticket confirmations call fragment.reload,
 * which is expected to hand a new list back through setItems.
 */
package com.lorvonex.banlance.fragment.record;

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
import com.lzy.okgo.request.PostRequest;
import com.lorvonex.banlance.R;
import com.lorvonex.banlance.activity.JoinSuccessActivity;
import com.lorvonex.banlance.activity.RecordActivity;
import com.lorvonex.banlance.activity.uploadticket.UploadTicketActivity;
import com.lorvonex.banlance.activity.uploadticket.UploadTicketResultActivity;
import com.lorvonex.banlance.base.ApiUrls;
import com.lorvonex.banlance.base.AppConstants;
import com.lorvonex.banlance.base.BaseActivity;
import com.lorvonex.banlance.bean.HomeListBean;
import com.lorvonex.banlance.bean.ShareBean;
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

public class RecordAdapter extends
		RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * Backing list indexed directly by adapter position. The optional footer sits one past its
	 * last index, so only positions below items.size() are read. setItems replaces the reference
	 * rather than copying the contents.
	 */
	private ArrayList<HomeListBean.List> items = new ArrayList<>();

	/**
	 * Share count chosen in the join dialog. showJoinPlanDialog resets it to 1, the plus and minus
	 * buttons change it, and the pay button reads it when the user confirms.
	 */
	private int buyCount;
	/**
	 * Dialog from the most recent showJoinPlanDialog call. It stays null until that call, and
	 * submitJoin dismisses it before posting.
	 */
	private ButtomDialogView buyDialog;
	
	/**
	 * Host fragment that supplies the loading flag used for the footer, the loading overlay,
	 * reload, openDetail, startActivity and the host activity for dialogs.
	 */
	RecordFregment fragment;
	public RecordAdapter(RecordFregment fragment) {
		this.fragment=fragment;
	}

	@Override
	public @NonNull
	RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		// View types come from getItemViewType: 1 is a plan row inflated from list_home and 2 is
		// the loading footer.
		switch (viewType) {
		case 1:
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_home, parent, false);
			return new ItemViewHolder(view);
		case 2:
			View footer = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer, parent, false);
			return new FooterViewHolder(footer);
		default:
			return new ItemViewHolder(null);
		}
	}

	@Override
	public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
		if (holder instanceof ItemViewHolder) {
			final ItemViewHolder itemHolder = (ItemViewHolder) holder;
			// The footer holder is not an ItemViewHolder, so position is below items.size() here.
			// Listeners are set again on every bind because holders are reused for other items,
			// and each closure captures this bind's item.
			final HomeListBean.List item = items.get(position);

			itemHolder.itemLayout.setOnClickListener(new View.OnClickListener() {//进入详情
				@Override
				public void onClick(View v) {
					fragment.openDetail(""+item.joinId);
				}
			});

			// The lottery image and the title text such as "name 第123期" come from the lotteryId,
			// lotteryName and lotteryDate fields.
			ImageLoader.getInstance().load(UIUtils.getContext(), itemHolder.lotteryImage, UIUtils.getLotteryImg(""+item.lotteryId));
			itemHolder.infoText.setText(item.lotteryName+" 第"+item.lotteryDate+"期");
			itemHolder.stateText.setText(UIUtils.getJoinState(""+item.state));

			// Ownership test compares the stored user id string with shopId turned into a string,
			// so shopId 42 matches only the id "42". The same test repeats in the state branches
			// below and in updateStatusText.
			if(UserUtils.getUserId().equals(""+item.shopId)){ //查看自己的
				itemHolder.winInfoLayout.setVisibility(View.VISIBLE);
				itemHolder.myWinText.setVisibility(View.GONE);
				// The owner of a won plan sees the winning totals with a space after ¥. Other
				// states show the plan's total and per-share price without the space.
				if(item.state==5){//已中奖
					itemHolder.prizeIntroText.setText("奖金 ");
					itemHolder.totalPriceText.setText("¥ "+UIUtils.formatDouble(item.winPrice));
					itemHolder.partPriceText.setText("¥ "+UIUtils.formatDouble(item.partWinPrice));
				}else{
					itemHolder.prizeIntroText.setText("共计 ");
					itemHolder.totalPriceText.setText("¥"+UIUtils.formatDouble(item.totalPrice));
					itemHolder.partPriceText.setText("¥"+UIUtils.formatDouble(item.partPrice));
				}
			}else{ //查看别人的
				// Another viewer of a won plan sees only their own winnings in myWinText, with the
				// price block hidden.
				if(item.state==5){//已中奖
					itemHolder.winInfoLayout.setVisibility(View.GONE);
					itemHolder.myWinText.setVisibility(View.VISIBLE);
					itemHolder.myWinText.setText("奖金¥"+UIUtils.formatDouble(item.userWinPrice));
				}else{//其他状态
					itemHolder.winInfoLayout.setVisibility(View.VISIBLE);
					itemHolder.myWinText.setVisibility(View.GONE);
					itemHolder.prizeIntroText.setText("共计 ");
					itemHolder.totalPriceText.setText("¥"+UIUtils.formatDouble(item.totalPrice));
					itemHolder.partPriceText.setText("¥"+UIUtils.formatDouble(item.partPrice));
				}
			}
			
			// Full plans and state 7 show the total count only. Otherwise, for example,
			// remainCount 3 and partCount 10 give "剩余 3/10 份".
			if(item.remainCount==0 || item.state==7 ){//已满员或未出票 显示总份数
				itemHolder.countText.setText("共"+item.partCount+"份");
			}else{//未满员
				itemHolder.countText.setText("剩余 "+item.remainCount+"/"+item.partCount+" 份");
			}

			// Sets the countdown or status sentence before the buttons are decided. For states 0
			// to 4 with shares left, it starts a countdown animator that onViewRecycled later
			// cancels.
			updateStatusText(item.state,itemHolder.timeText,itemHolder.descText, item.stopSellTime, item.remainCount, item);//聚合参与状态
			
			// Owners get a share button while the plan is open. Non-owners go through
			// updateActionButtons, which shows "参与" when shares remain and hides everything when
			// the plan is full.
			if(item.state==0){//参与中
				if(UserUtils.getUserId().equals(""+item.shopId)){//查看自己的方案 - 分享 
					itemHolder.ticketButton.setVisibility(View.GONE);
					itemHolder.shareButton.setVisibility(View.VISIBLE);
					itemHolder.stateIcon.setVisibility(View.GONE);
					itemHolder.shareButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							shareJoin(item.joinId,item.shopId);
						}
					});
				}else{//查看别人的方案-参与
					updateActionButtons(item.state,itemHolder.ticketButton,itemHolder.shareButton,itemHolder.stateIcon, item.remainCount,item);
				}
			}else if(item.state==1){//已投注
				// In state 1 the owner's button first asks the server for a confirmation text
				// through beforeConfirmBuy, then confirmBuy is called, then the upload screen
				// opens.
				if(UserUtils.getUserId().equals(""+item.shopId)){//查看自己的方案 - 确认 
					itemHolder.ticketButton.setVisibility(View.VISIBLE);
					itemHolder.ticketButton.setText("确认");
					itemHolder.stateIcon.setVisibility(View.GONE);
					itemHolder.shareButton.setVisibility(View.GONE);
					itemHolder.ticketButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							beforeConfirmBuy(""+item.joinId,""+item.lotteryName,""+item.lotteryDate);
						}
					});
				}else{//查看别人的方案 
					updateActionButtons(item.state,itemHolder.ticketButton,itemHolder.shareButton,itemHolder.stateIcon, item.remainCount,item);
				}
			}else if(item.state==2){//参与成功
				// Both remainCount branches give the owner the same "出票" button. Its Intent extras
				// "id", "type" and "qishu" match the ones confirmBuy sends to
				// UploadTicketActivity.
				if(item.remainCount>0){//未满员
					if(UserUtils.getUserId().equals(""+item.shopId)){//查看自己的方案 - 出票 
						itemHolder.ticketButton.setVisibility(View.VISIBLE);
						itemHolder.ticketButton.setText("出票");
						itemHolder.stateIcon.setVisibility(View.GONE);
						itemHolder.shareButton.setVisibility(View.GONE);
						itemHolder.ticketButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent=new Intent(UIUtils.getContext(),UploadTicketActivity.class);
								intent.putExtra("id",""+item.joinId);
								intent.putExtra("type",""+item.lotteryName);
								intent.putExtra("qishu",""+item.lotteryDate);
								fragment.startActivity(intent);
							}
						});
					}else{//查看别人的方案 
						updateActionButtons(item.state,itemHolder.ticketButton,itemHolder.shareButton,itemHolder.stateIcon, item.remainCount,item);
					}
				}else{//已满员
					if(UserUtils.getUserId().equals(""+item.shopId)){//查看自己的方案 - 出票
						itemHolder.ticketButton.setVisibility(View.VISIBLE);
						itemHolder.ticketButton.setText("出票");
						itemHolder.stateIcon.setVisibility(View.GONE);
						itemHolder.shareButton.setVisibility(View.GONE);
						itemHolder.ticketButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent=new Intent(UIUtils.getContext(),UploadTicketActivity.class);
								intent.putExtra("id",""+item.joinId);
								intent.putExtra("type",""+item.lotteryName);
								intent.putExtra("qishu",""+item.lotteryDate);
								fragment.startActivity(intent);
							}
						});
					}else{//查看别人的方案
						updateActionButtons(item.state,itemHolder.ticketButton,itemHolder.shareButton,itemHolder.stateIcon, item.remainCount,item);
					}
				}

			}else if(item.state==3){//出票成功
				if(item.remainCount>0){//未满员
					if(UserUtils.getUserId().equals(""+item.shopId)){//查看自己的方案 - 分享
						itemHolder.ticketButton.setVisibility(View.GONE);
						itemHolder.shareButton.setVisibility(View.VISIBLE);
						itemHolder.stateIcon.setVisibility(View.GONE);
						itemHolder.shareButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								shareJoin(item.joinId,item.shopId);
							}
						});
					}else{//查看别人的方案 - 参与
						updateActionButtons(item.state,itemHolder.ticketButton,itemHolder.shareButton,itemHolder.stateIcon, item.remainCount,item);
					}
				}else{//已满员
					// A full plan after a successful ticket upload has no action for its owner, so
					// all three controls are hidden.
					if(UserUtils.getUserId().equals(""+item.shopId)){//查看自己的方案
						itemHolder.ticketButton.setVisibility(View.GONE);
						itemHolder.shareButton.setVisibility(View.GONE);
						itemHolder.stateIcon.setVisibility(View.GONE);
					}else{//查看别人的方案
						updateActionButtons(item.state,itemHolder.ticketButton,itemHolder.shareButton,itemHolder.stateIcon, item.remainCount,item);
					}
				}
			}else if(item.state==4){//已开奖
				// The owner confirms the draw result on UploadTicketResultActivity. It also
				// receives partCount as an int extra "count", unlike the string extras.
				if(UserUtils.getUserId().equals(""+item.shopId)){//查看自己的方案 - 确认
					itemHolder.ticketButton.setVisibility(View.VISIBLE);
					itemHolder.ticketButton.setText("确认结果");
					itemHolder.shareButton.setVisibility(View.GONE);
					itemHolder.stateIcon.setVisibility(View.GONE);
					itemHolder.ticketButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent=new Intent(UIUtils.getContext(),UploadTicketResultActivity.class);
							intent.putExtra("id",""+item.joinId);
							intent.putExtra("type",""+item.lotteryName);
							intent.putExtra("qishu",""+item.lotteryDate);
							intent.putExtra("count",item.partCount);
							fragment.startActivity(intent);
						}
					});
				}else{//查看别人的方案
					updateActionButtons(item.state,itemHolder.ticketButton,itemHolder.shareButton,itemHolder.stateIcon, item.remainCount,item);
				}
			}else if(item.state==5 || item.state==6 || item.state==7){//已中奖 未中奖 未出票
				updateActionButtons(item.state,itemHolder.ticketButton,itemHolder.shareButton,itemHolder.stateIcon, item.remainCount,item);
			}

		} else if (holder instanceof FooterViewHolder) {

		}
	}
 
	@Override
	public int getItemCount() {
		// An empty list reports 0 rows even while loading, so no footer appears on its own. With
		// 10 items and loading true it reports 11, and position 10 becomes the footer.
		if (items.size() == 0)
			return 0;
		if (fragment.loading)
			return items.size() + 1;
		else
			return items.size();
	}

	@Override
	public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
		super.onViewRecycled(holder);
		// A row is recycled before it is bound again: its countdown stops with it.
		if (holder instanceof ItemViewHolder && ((ItemViewHolder) holder).timeText.getTag() instanceof ValueAnimator) {
			((ValueAnimator) ((ItemViewHolder) holder).timeText.getTag()).cancel();
		}
	}

	@Override
	public int getItemViewType(int position) {
		// Matches getItemCount: position items.size() exists only while fragment.loading is true,
		// and it is the only footer position.
		if (fragment.loading && position == items.size())
			return 2;
		else
			return 1;
	}

	/**
	 * Looks up every row view once from list_home. onBindViewHolder then only sets text,
	 * visibility and listeners on these references.
	 */
	private class ItemViewHolder extends RecyclerView.ViewHolder {
		LinearLayout winInfoLayout;
		ImageView stateIcon;//参与结果图标
		CircularImage lotteryImage;
		TextView stateText,infoText,myWinText;
		TextView totalPriceText,partPriceText,countText,prizeIntroText,prizeIntro2Text;
		TextView timeText,descText;
		TextView ticketButton,shareButton;
		
		LinearLayout itemLayout;
		public ItemViewHolder(View itemView) {
			super(itemView);
			itemLayout = (LinearLayout) itemView.findViewById(R.id.ll_item);
			winInfoLayout=(LinearLayout) itemView.findViewById(R.id.ll_zj_info);
			lotteryImage = (CircularImage) itemView.findViewById(R.id.civ_lottery);
			stateIcon=(ImageView) itemView.findViewById(R.id.iv_state);
			infoText = (TextView) itemView.findViewById(R.id.tv_info);
			myWinText = (TextView) itemView.findViewById(R.id.tv_me_win);
			stateText = (TextView) itemView.findViewById(R.id.tv_state);
			timeText = (TextView) itemView.findViewById(R.id.tv_time);
			descText = (TextView) itemView.findViewById(R.id.tv_desc);
			shareButton = (TextView) itemView.findViewById(R.id.tv_share);
			ticketButton = (TextView) itemView.findViewById(R.id.tv_chupiao);
			
			totalPriceText = (TextView) itemView.findViewById(R.id.tv_prize_all);
			partPriceText = (TextView) itemView.findViewById(R.id.tv_prize_one);
			countText = (TextView) itemView.findViewById(R.id.tv_count_lottery);
			prizeIntroText = (TextView) itemView.findViewById(R.id.tv_zj_intro);
			prizeIntro2Text = (TextView) itemView.findViewById(R.id.tv_zj_intro2);
		}
	}

	class FooterViewHolder extends RecyclerView.ViewHolder {
		public FooterViewHolder(View view) {
			super(view);
		}
	}

	public void setItems(ArrayList<HomeListBean.List> items) {
		this.items = items;
		// Triggers a full rebind, because no per-item change ranges are known.
		notifyDataSetChanged();
	}
	

	/**
	 * 显示倒计时
	 * @param tv
	 * @param endTime
	 */
	private void startCountdown(final TextView tv,final long endTime) {
		// The animator's int values are never read; it only serves as a per-frame tick. 60,000,000
		// ms lasts 1000 minutes. Each tick recomputes endTime minus the current time and formats
		// it into tv through UIUtils.timeParse.
		ValueAnimator va = ValueAnimator.ofInt(60000,0).setDuration(60000000);
		va.setInterpolator(new LinearInterpolator());
		va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				try{
					long nowT = System.currentTimeMillis();
					UIUtils.timeParse(endTime - nowT,tv);
					// A remaining time between -200 ms and 0 ms forces the zero display. For
					// example, -150 ms shows 倒计时：00:00:00, while -500 ms is left to timeParse.
					// Exceptions inside the tick are swallowed so the animation keeps running.
					if((endTime - nowT)<=0 && (endTime - nowT)>-200 )
						tv.setText("倒计时：00:00:00");
				}catch (Exception e){
				}
			}
		});
		va.start();
		// Storing the animator as the view's tag lets onViewRecycled find and cancel it when the
		// row is reused.
		tv.setTag(va);
		// Renders the remaining time immediately instead of waiting for the first animation frame.
		UIUtils.timeParse(endTime - System.currentTimeMillis(),tv);
	}


	/**
	 * First step of the owner's confirmation. It posts joinId with the AccessToken header, and
	 * when code is 1 shows the server's result text in a dialog whose "出票" button calls
	 * confirmBuy. The host activity must be a BaseActivity for the cast to succeed.
	 */
	private void beforeConfirmBuy(final String joinId,final String lotteryName,final String lotteryDate){
		fragment.showLoading();
		OkGo.<String>post(ApiUrls.BEFORE_CONFIRM_BUY_LOTTERY_URL)
				.tag(this)
				.headers("AccessToken", UserUtils.getToken())
				.params("joinId",joinId)
				.execute(new StringCallback() {
					@Override
					public void onSuccess(String s, Call call, Response response) {
						LogUtils.i("beforeConfirmBuyLottery---------"+s);
						try {
							StateBean bean= GsonUtil.GsonToBean(s, StateBean.class);
							if(bean.code==1){
								((BaseActivity) fragment.getActivity()).showConfirmDialog("确认出票", bean.result, "取消", "出票", new ConfirmDialog.OnConfirmClick() {
									@Override
									public void onConfirmClick() {
										confirmBuy(joinId,lotteryName,lotteryDate);
									}
								});
							}else{
								ToastUtils.show(bean.msg);
							}
						}catch (Exception e){
							ToastUtils.show("数据异常");
						}
						// Runs after both the success and the failure branch, including a parse
						// exception, so the loading overlay is hidden in every onSuccess path.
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
	 * Second step, reached from the dialog in beforeConfirmBuy. On code 1 it reloads the list and
	 * opens UploadTicketActivity with the same extras the "出票" button uses.
	 */
	public void confirmBuy(final String joinId,final String lotteryName,final String lotteryDate){
		fragment.showLoading();
		OkGo.<String>post(ApiUrls.CONFIRM_BUY_LOTTERY_URL)
				.tag(this)
				.headers("AccessToken", UserUtils.getToken())
				.params("joinId",joinId)
				.execute(new StringCallback() {
					@Override
					public void onSuccess(String s, Call call, Response response) {
						// Loading is hidden before parsing here, unlike in the other requests,
						// which hide it after handling the response.
						fragment.hideLoading();
						LogUtils.i("confirmBuyLottery---------"+s);
						try {
							StateBean bean=GsonUtil.GsonToBean(s,StateBean.class);
							if(bean.code==1){
								fragment.reload();
								Intent intent=new Intent(UIUtils.getContext(),UploadTicketActivity.class);
								intent.putExtra("id",""+joinId);
								intent.putExtra("type",""+lotteryName);
								intent.putExtra("qishu",""+lotteryDate);
								fragment.startActivity(intent);
							}else{
								ToastUtils.show(bean.msg);
							}
						}catch (Exception e){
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

	/**
	 * Requests share content for a plan. The page parameter is INVITE_URL_PREFIX with joinId
	 * appended. On code 1 the returned shop name, image, title and code URL go to
	 * ShareUtils.share_shop.
	 */
	private void shareJoin(final int joinId,final int shopId){
		fragment.showLoading();
		OkGo.<String>post(ApiUrls.SHARE_BANLANCE_URL)
				.tag(this)
				.headers("AccessToken", UserUtils.getToken())
				.params("joinId",joinId)
				.params("page",AppConstants.INVITE_URL_PREFIX+joinId)
				.params("shopId",shopId)
				.execute(new StringCallback() {
					@Override
					public void onSuccess(String s, Call call, Response response) {
						try {
							ShareBean bean=GsonUtil.GsonToBean(s,ShareBean.class);
							if(bean.code==1){
								// Title combines lotteryName, a space, lotteryDate and "期 参与方案".
								// For example, name "X" and date "2024001" give "X 2024001期 参与方案".
								ShareUtils.share_shop(fragment.getActivity(),
										bean.result.shopName,
										bean.result.shopImgUrl,
										bean.result.lotteryName+" "+bean.result.lotteryDate+"期 参与方案",
										bean.result.codeUrl);
							}else{
								ToastUtils.show(bean.msg);
							}
						}catch (Exception e){
							ToastUtils.show("数据异常");
						}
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
	 * Buttons for non-owner views and for finished states. Any state outside 0 to 4 shows the
	 * result icon and hides both buttons.
	 */
	private void updateActionButtons(final int state,final TextView ticketButton,final TextView shareButton,final ImageView stateIcon,final int remainCount,final HomeListBean.List item){
		if(state!=0&&state!=1&&state!=2&&state!=3&&state!=4){//已完成
			ticketButton.setVisibility(View.GONE);
			shareButton.setVisibility(View.GONE);
			stateIcon.setVisibility(View.VISIBLE);
			// Only states 5, 6 and 7 set a drawable. Another finished state keeps whatever image
			// the icon already had.
			if(state==5){//已中奖
				stateIcon.setImageResource(R.drawable.lottery);
			}else if(state==6){//未中奖
				stateIcon.setImageResource(R.drawable.no_lottery);
			}else if(state==7){//未出票
				stateIcon.setImageResource(R.drawable.no_ticket);
			}
		}else{//进行中的
			// An active plan with no shares left offers no action, so all three controls are
			// hidden.
			if(remainCount==0){//已满员
				ticketButton.setVisibility(View.GONE);
				stateIcon.setVisibility(View.GONE);
				shareButton.setVisibility(View.GONE);
			}else{//未满 可参与
				ticketButton.setVisibility(View.VISIBLE);
				ticketButton.setText("参与");
				// The "参与" button passes itself to the join dialog so that submitJoin can disable
				// it while the request is in flight.
				ticketButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showJoinPlanDialog(ticketButton,item);
					}
				});
				stateIcon.setVisibility(View.GONE);
				shareButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Chooses between a live countdown to stopSellTime and a fixed status sentence, and shows
	 * exactly one of timeText and descText. State 0 always counts down. States 1 to 4 count down
	 * only while remainCount is above 0.
	 */
	private void updateStatusText(final int state,final TextView timeText,final TextView descText, final long stopSellTime,final int remainCount,final HomeListBean.List item){
		if(state==0){//参与中
			startCountdown(timeText,stopSellTime);
			descText.setVisibility(View.GONE);
			timeText.setVisibility(View.VISIBLE);
		}else if(state==1){//已投注
			// With no shares left in state 1, the sentence depends on ownership: the owner is
			// asked to confirm the ticket, and others wait for the shop.
			if(remainCount==0){
				if(UserUtils.getUserId().equals(""+item.shopId)){//查看自己的方案
					descText.setText("参与成功，请确认是否出票");
				}else{
					descText.setText("参与成功，待店铺确认出票");
				}
				descText.setVisibility(View.VISIBLE);
				timeText.setVisibility(View.GONE);
			}else{//未满员
				startCountdown(timeText,stopSellTime);
				descText.setVisibility(View.GONE);
				timeText.setVisibility(View.VISIBLE);
			}
			
		}else if(state==2){//参与成功
			if(remainCount==0){//已满员
				descText.setText("参与成功，待店铺出票");
				descText.setVisibility(View.VISIBLE);
				timeText.setVisibility(View.GONE);
			}else{
				startCountdown(timeText,stopSellTime);
				descText.setVisibility(View.GONE);
				timeText.setVisibility(View.VISIBLE);
			}
			
		}else if(state==3){//出票成功
			if(remainCount==0){//已满员
				descText.setText("出票成功，待开奖");
				descText.setVisibility(View.VISIBLE);
				timeText.setVisibility(View.GONE);
			}else{
				startCountdown(timeText,stopSellTime);
				descText.setVisibility(View.GONE);
				timeText.setVisibility(View.VISIBLE);
			}
		}else if(state==4){//已开奖
			if(remainCount==0){//已满员
				descText.setText("已开奖，待确认是否中奖");
				descText.setVisibility(View.VISIBLE);
				timeText.setVisibility(View.GONE);
			}else{
				startCountdown(timeText,stopSellTime);
				descText.setVisibility(View.GONE);
				timeText.setVisibility(View.VISIBLE);
			}
		}else if(state==5){//已中奖
			descText.setText("恭喜中奖！奖金已存入个人账户");
			descText.setVisibility(View.VISIBLE);
			timeText.setVisibility(View.GONE);
		}else if(state==6){//未中奖
			descText.setText("很遗憾，您没有中奖");
			descText.setVisibility(View.VISIBLE);
			timeText.setVisibility(View.GONE);
		}else if(state==7){//未出票
			descText.setText("未出票，金额已退回个人账户");
			descText.setVisibility(View.VISIBLE);
			timeText.setVisibility(View.GONE);
		}
	}

	/**
	 * buyCount restarts at 1 for every dialog. Plus stops at remainCount and minus stops at 1. For
	 * example, partPrice 2.0 and remainCount 3: two plus taps give count 3 and pay 6.0, and a
	 * third tap changes nothing.
	 */
	private void showJoinPlanDialog(final TextView joinButton,final HomeListBean.List item){
		buyCount=1;
		View joinView = View.inflate(UIUtils.getContext(), R.layout.dialog_join_plan,null);
		TextView prizeOneText=(TextView)joinView.findViewById(R.id.tv_prize_one);
		final TextView buyCountText=(TextView)joinView.findViewById(R.id.tv_count_buy);
		TextView countText=(TextView)joinView.findViewById(R.id.tv_count);
		final TextView payText=(TextView)joinView.findViewById(R.id.tv_pay);
		TextView addButton=(TextView)joinView.findViewById(R.id.tv_jia);
		TextView minusButton=(TextView)joinView.findViewById(R.id.tv_jian);

		prizeOneText.setText("单份 ￥"+ UIUtils.formatDouble(item.partPrice));
		countText.setText("剩余 "+item.remainCount+"/"+item.partCount+" 份");
		payText.setText("确认支出（￥"+UIUtils.formatDouble(item.partPrice)+"）");
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(buyCount<item.remainCount){
					buyCount++;
					buyCountText.setText(""+buyCount);
					payText.setText("确认支出（￥"+ UIUtils.formatDouble(buyCount*item.partPrice)+"）");
				}
			}
		});
		minusButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(buyCount>1){
					buyCount--;
					buyCountText.setText(""+buyCount);
					payText.setText("确认支出（￥"+UIUtils.formatDouble(buyCount*item.partPrice)+"）");
				}
			}
		});
		// The total is computed from buyCount when the pay text is tapped. The host activity must
		// be a RecordActivity for the cast to succeed.
		payText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((RecordActivity) fragment.getActivity()).showConfirmDialog("确定支出", "支出金额 ¥ "+UIUtils.formatDouble(buyCount*item.partPrice), "取消", "确定", new ConfirmDialog.OnConfirmClick() {
					@Override
					public void onConfirmClick() {
						// expend is the formatted single-share price, not buyCount times
						// partPrice. The buyCount passed here is the value at the moment the user
						// confirms.
						submitJoin(joinButton,item.joinId, buyCount, UIUtils.formatDouble(item.partPrice),item);
					}
				});
			}
		});

		// Each call creates a new dialog and overwrites the buyDialog field.
		buyDialog=new ButtomDialogView(fragment.getActivity(),joinView,true,true);
		buyDialog.show();
	}

	/**
	 * 提交参与数据
	 */
	private void submitJoin(final TextView button,final int joinId,final int buyCount,final String expend,final HomeListBean.List item){

		// The picker dialog closes before the request is sent, and the tapped button is disabled
		// until a response or error arrives. Both onSuccess and onError enable it again.
		buyDialog.dismiss();
		button.setEnabled(false);
		fragment.showLoading();
		OkGo.<String>post(ApiUrls.JOIN_LOTTERY_URL)
				.tag(this)
				.headers("AccessToken", UserUtils.getToken())
				.params("joinId",joinId)
				.params("buyCount",buyCount)
				.params("expend",expend)
				.execute(new StringCallback() {
					@Override
					public void onSuccess(String s, Call call, Response response) {
						LogUtils.i("sssss---------"+s);
						try {
							StateBean bean = GsonUtil.GsonToBean(s, StateBean.class);
							if (bean.code == 1) {

								ToastUtils.show("参与成功");
								// On success the list is reloaded and JoinSuccessActivity opens
								// with type "join" plus the shop and join ids as strings.
								fragment.reload();
								Intent intent=new Intent(UIUtils.getContext(), JoinSuccessActivity.class);
								intent.putExtra("type","join");
								intent.putExtra("shopid",""+item.shopId);
								intent.putExtra("joinid",""+item.joinId);
								fragment.startActivity(intent);
								buyDialog.dismiss();

							} else {
								ToastUtils.show(bean.msg);
							}
						} catch (Exception e) {
							ToastUtils.show( "数据异常");
						}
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
}
