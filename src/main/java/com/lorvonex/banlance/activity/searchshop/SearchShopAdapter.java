/*
 * Renders search results as rows with an avatar, a name and a shop number. Each row shows either a
 * join or a quit button, chosen by its joinOrNot flag, where "0" means not joined. Tapping a row
 * opens the shop through the activity's openShopDetail. A join or quit tap calls toggleJoinState,
 * which posts the shop id and the user's AccessToken to the join or exit URL. Before joining,
 * UserUtils.isAuth() must pass; otherwise a confirm dialog offers the identity screen. The list is
 * replaced as a whole only through setShopList.
 */
package com.lorvonex.banlance.activity.searchshop;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lorvonex.banlance.R;
import com.lorvonex.banlance.activity.IdentifyPersonActivity;
import com.lorvonex.banlance.base.ApiUrls;
import com.lorvonex.banlance.bean.SearchShopListBean;
import com.lorvonex.banlance.bean.StateBean;
import com.lorvonex.banlance.event.ShopMembershipChangedEvent;
import com.lorvonex.banlance.utils.GsonUtil;
import com.lorvonex.banlance.utils.LogUtils;
import com.lorvonex.banlance.utils.ToastUtils;
import com.lorvonex.banlance.utils.UIUtils;
import com.lorvonex.banlance.utils.UserUtils;
import com.lorvonex.banlance.view.CircularImage;
import com.lorvonex.banlance.view.ConfirmDialog;
import com.lorvonex.banlance.view.img.ImageLoader;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class SearchShopAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Starts empty, so getItemCount is 0 before the first setShopList. setShopList replaces this
     * field with the caller's list rather than copying it.
     */
    private ArrayList<SearchShopListBean.List> shopList = new ArrayList<>();
    SearchShopActivity activity;

    public SearchShopAdapter(SearchShopActivity searchShopActivity) {
        this.activity = searchShopActivity;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_search_shop, parent, false);
        return new ShopItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ShopItemViewHolder) {
            final ShopItemViewHolder itemHolder = (ShopItemViewHolder) holder;
            // position is captured as final here and reused by the click listeners below. A click
            // therefore acts on whatever item sits at that index of shopList when toggleJoinState
            // runs.
            final SearchShopListBean.List item = shopList.get(position);
            itemHolder.nameText.setText(item.name);
            itemHolder.numText.setText("编号：" + item.shopNum);
            ImageLoader.getInstance().load(UIUtils.getContext(), itemHolder.headImage, item.headImg);
            // Exactly one of the two buttons is visible. "0" shows join, and any other value, such
            // as "1" after a join, shows quit.
            if (item.joinOrNot.equals("0")) {
                itemHolder.quitButton.setVisibility(View.GONE);
                itemHolder.joinButton.setVisibility(View.VISIBLE);
            } else {
                itemHolder.joinButton.setVisibility(View.GONE);
                itemHolder.quitButton.setVisibility(View.VISIBLE);
            }
            itemHolder.joinButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only authenticated users reach the join request. Others get a dialog whose
                    // confirm button opens IdentifyPersonActivity, and nothing is joined.
                    if (UserUtils.isAuth()) {
                        toggleJoinState(true, item.shopId, position, itemHolder.joinButton);
                    } else {
                        activity.showConfirmDialog("认证提示", "加入店铺,请先认证身份信息", "取消", "去认证", new ConfirmDialog.OnConfirmClick() {
                            @Override
                            public void onConfirmClick() {
                                activity.startActivity(new Intent(UIUtils.getContext(), IdentifyPersonActivity.class));
                            }
                        });
                    }

                }
            });
            itemHolder.quitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The quit path passes the join button as well; toggleJoinState uses that view
                    // only to set its clickable flag.
                    toggleJoinState(false, item.shopId, position, itemHolder.joinButton);
                }
            });

            itemHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.openShopDetail("" + item.shopId);
                }
            });
        }
    }

    /**
     * join true joins the shop and false leaves it. On success the shop that was at position is
     * changed in place and a ShopMembershipChangedEvent is posted so the screen reloads the search.
     */
    private void toggleJoinState(boolean join, final int shopId, final int position, final TextView joinButton) {
        // Looked up once before the request and captured by the callbacks, which flip joinOrNot on
        // this object instead of reading the list again.
        final SearchShopListBean.List item = shopList.get(position);
        if (join) {
            // Blocks repeated join taps until the response or error handler makes the button
            // clickable again.
            joinButton.setClickable(false);
            OkGo.post(ApiUrls.JOIN_SHOP_URL)
                    .tag(this)
                    .headers("AccessToken", UserUtils.getToken())
                    .params("shopId", shopId)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            handleResponse(s, call, response);
                        }

                        public void handleResponse(String s, Call call, Response response) {
                            LogUtils.i("wxLogin---------" + s);
                            try {
                                StateBean stateBean = GsonUtil.GsonToBean(s, StateBean.class);
                                // Code 1 means success. Any other code shows the server's msg and
                                // leaves joinOrNot unchanged. A body that fails to parse lands in
                                // the catch, which shows a data-error toast.
                                if (stateBean.code == 1) {
                                    ToastUtils.show("加入成功");
                                    // Flipped to "1" so the redraw swaps this row to the quit
                                    // button at once. The posted event then makes the activity
                                    // empty the adapter and fetch the search again.
                                    item.joinOrNot = "1";
                                    notifyDataSetChanged();
                                    EventBus.getDefault().post(new ShopMembershipChangedEvent());
                                } else {
                                    ToastUtils.show(stateBean.msg);
                                }
                            } catch (Exception e) {
                                ToastUtils.show("数据异常");
                            }
                            // Runs after every response, whether it parsed or not, so the button
                            // is clickable again whatever the outcome.
                            joinButton.setClickable(true);
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            ToastUtils.show("网络异常");
                            // A transport failure leaves joinOrNot as it was, and no event is
                            // posted.
                            joinButton.setClickable(true);
                        }
                    });
        } else {
            // Leaving has no authentication check and disables no button before the request.
            OkGo.post(ApiUrls.EXIT_SHOP_URL)
                    .tag(this)
                    .headers("AccessToken", UserUtils.getToken())
                    .params("shopId", shopId)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            handleResponse(s, call, response);
                        }

                        public void handleResponse(String s, Call call, Response response) {
                            LogUtils.i("wxLogin---------" + s);
                            try {
                                StateBean stateBean = GsonUtil.GsonToBean(s, StateBean.class);
                                if (stateBean.code == 1) {
                                    ToastUtils.show("退出店铺成功");
                                    // Flipped to "0" so the row shows the join button again before
                                    // the reload arrives.
                                    item.joinOrNot = "0";
                                    notifyDataSetChanged();
                                    EventBus.getDefault().post(new ShopMembershipChangedEvent());
                                } else {
                                    ToastUtils.show(stateBean.msg);
                                }
                            } catch (Exception e) {
                                ToastUtils.show("数据异常");
                            }
                            joinButton.setClickable(true);
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            ToastUtils.show("网络异常");
                            joinButton.setClickable(true);
                        }
                    });
        }

    }

    @Override
    public int getItemCount() {
        return shopList.size();
    }

    class ShopItemViewHolder extends RecyclerView.ViewHolder {
        LinearLayout itemLayout;
        TextView nameText;
        TextView numText;
        TextView joinButton;
        TextView quitButton;
        CircularImage headImage;

        public ShopItemViewHolder(View itemView) {
            super(itemView);
            this.headImage = (CircularImage) itemView.findViewById(R.id.civ_header);
            this.itemLayout = (LinearLayout) itemView.findViewById(R.id.ll_item);
            this.nameText = (TextView) itemView.findViewById(R.id.tv_name);
            this.numText = (TextView) itemView.findViewById(R.id.tv_num);
            this.joinButton = (TextView) itemView.findViewById(R.id.tv_to_join);
            this.quitButton = (TextView) itemView.findViewById(R.id.tv_no_join);
        }
    }

    public void setShopList(ArrayList<SearchShopListBean.List> shopList) {
        // Keeps the caller's list object itself, so both the activity's fresh empty lists and the
        // presenter's shared result list become the live data. notifyDataSetChanged then redraws
        // every row.
        this.shopList = shopList;
        notifyDataSetChanged();
    }
}
