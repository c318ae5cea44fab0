/*
 * Shows the joined-shop list as one header row, one card for each further shop, and a trailing
 * footer row, all in a single RecyclerView adapter. The header displays the first shop in the
 * list, and cards show the rest at their own positions. The footer shows either a spinner or a
 * link to shop search, depending on the fragment's public loading flag. A tap on the header or a
 * card opens that shop's detail through the fragment when its state is 1, and shows a
 * disabled-shop dialog otherwise. The list is replaced whole through setShops, which rebinds every
 * row.
 */
package com.lorvonex.banlance.fragment.vipshop;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvonex.banlance.R;
import com.lorvonex.banlance.activity.searchshop.SearchShopActivity;
import com.lorvonex.banlance.base.BaseActivity;
import com.lorvonex.banlance.bean.ShopListBean;
import com.lorvonex.banlance.utils.UIUtils;
import com.lorvonex.banlance.view.CircularImage;
import com.lorvonex.banlance.view.ConfirmDialog;
import com.lorvonex.banlance.view.img.ImageLoader;

import java.util.ArrayList;

public class ShopAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds the very list setShops was last given, not a copy; the presenter passes its own
     * shopList, so its later clears and appends show up here on the next rebind. Starts empty so
     * getItemCount works before any data arrives.
     */
    private ArrayList<ShopListBean.List> shops = new ArrayList<>();
    /**
     * Used to open shop details, reach the activity for dialogs, start search, and read the
     * loading flag that drives the footer.
     */
    ShopFregment fragment;

    /**
     * Footer row, whose loading indicator and text are toggled against each other depending on
     * whether a page is being fetched.
     */
    class FooterHolder extends RecyclerView.ViewHolder {
        View loadingView;
        TextView footerText;

        public FooterHolder(View itemView) {
            super(itemView);
            loadingView = itemView.findViewById(R.id.loading);
            footerText = (TextView) itemView.findViewById(R.id.tv_footer);
        }
    }

    /**
     * Card row for every shop after the first; it looks up the same view ids as HeaderHolder, but
     * in the list_shop layout.
     */
    class ShopHolder extends RecyclerView.ViewHolder {
        LinearLayout shopLayout;
        ImageView stateIcon;
        CircularImage headerImage;
        TextView shopName;
        TextView shopNum;
        TextView joinText;
        TextView prizeText;

        public ShopHolder(View itemView) {
            super(itemView);
            shopLayout = (LinearLayout) itemView.findViewById(R.id.ll_shop);
            stateIcon = (ImageView) itemView.findViewById(R.id.iv_shop_state);
            headerImage = (CircularImage) itemView.findViewById(R.id.civ_header);
            shopName = (TextView) itemView.findViewById(R.id.tv_shop_name);
            shopNum = (TextView) itemView.findViewById(R.id.tv_shop_num);
            joinText = (TextView) itemView.findViewById(R.id.tv_join);
            prizeText = (TextView) itemView.findViewById(R.id.tv_prize_all);
        }
    }

    /**
     * Header row bound to the first shop, inflated from list_shop_header.
     */
    class HeaderHolder extends RecyclerView.ViewHolder {
        LinearLayout shopLayout;
        ImageView stateIcon;
        CircularImage headerImage;
        TextView shopName;
        TextView shopNum;
        TextView joinText;
        TextView prizeText;

        public HeaderHolder(View itemView) {
            super(itemView);
            shopLayout = (LinearLayout) itemView.findViewById(R.id.ll_shop);
            stateIcon = (ImageView) itemView.findViewById(R.id.iv_shop_state);
            headerImage = (CircularImage) itemView.findViewById(R.id.civ_header);
            shopName = (TextView) itemView.findViewById(R.id.tv_shop_name);
            shopNum = (TextView) itemView.findViewById(R.id.tv_shop_num);
            joinText = (TextView) itemView.findViewById(R.id.tv_join);
            prizeText = (TextView) itemView.findViewById(R.id.tv_prize_all);
        }
    }

    public ShopAdapter(ShopFregment fragment) {
        this.fragment = fragment;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View types come from getItemViewType: 0 is the header, 1 a shop card, 2 the footer.
        switch (viewType) {
            case 0:
                View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_shop_header, parent, false);
                return new HeaderHolder(headerView);

            case 1:
                View cardView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_shop, parent, false);
                return new ShopHolder(cardView);

            case 2:
                View footerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer, parent, false);
                return new FooterHolder(footerView);
        }

        // Reached only for a type other than 0, 1 or 2, which getItemViewType never returns.
        return new ShopHolder(null);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ShopHolder) {
            ShopHolder shopHolder = (ShopHolder) holder;
            // Card positions map straight to list indices, so index 0 is never shown as a card and
            // is left to the header; with three shops, positions 1 and 2 bind shops 1 and 2.
            final ShopListBean.List item = shops.get(position);
            shopHolder.shopLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only state 1 opens the detail screen; any other state shows a dialog whose
                    // confirm action does nothing, and this cast needs the fragment's activity to
                    // be a BaseActivity.
                    if (item.state == 1) {
                        fragment.openShopDetail(item.userId);
                    } else {
                        ((BaseActivity)fragment.getActivity()).showConfirmDialog("已禁用", "该店铺因违规被禁用", "", "确定", new ConfirmDialog.OnConfirmClick() {
                            @Override
                            public void onConfirmClick() {

                            }
                        });
                    }
                }
            });

            ImageLoader.getInstance().load_centercrop(UIUtils.getContext(),shopHolder.headerImage,item.headImg);
            shopHolder.joinText.setText("参与进行中："+item.joinCount);
            shopHolder.prizeText.setText(""+UIUtils.formatDouble(item.remainMoney));
            shopHolder.shopName.setText(""+item.name);
            shopHolder.shopNum.setText("编号："+item.shopNum);
            // The icon is set both ways because recycled rows keep the visibility their last shop
            // gave them: hidden for state 1, shown for every other state.
            if(item.state == 1){
                shopHolder.stateIcon.setVisibility(View.GONE);
            }else{
                shopHolder.stateIcon.setVisibility(View.VISIBLE);
            }

        } else if (holder instanceof HeaderHolder) {
            HeaderHolder headerHolder = (HeaderHolder) holder;
            // With an empty list the header row still exists, since position 0 is always type 0,
            // but nothing is bound and its views are left untouched.
            if(shops.size()>0) {
                final ShopListBean.List item = shops.get(0);
                ImageLoader.getInstance().load_centercrop(UIUtils.getContext(), headerHolder.headerImage, item.headImg);
                headerHolder.joinText.setText("参与进行中：" + item.joinCount);
                headerHolder.prizeText.setText("" + UIUtils.formatDouble(item.remainMoney));
                headerHolder.shopName.setText("" + item.name);
                headerHolder.shopNum.setText("编号：" + item.shopNum);
                headerHolder.shopLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (item.state == 1) {
                            fragment.openShopDetail(item.userId);
                        } else {
                            ((BaseActivity)fragment.getActivity()).showConfirmDialog("已禁用", "该店铺因违规被禁用", "", "确定", new ConfirmDialog.OnConfirmClick() {
                                @Override
                                public void onConfirmClick() {

                                }
                            });
                        }
                    }
                });

                if(item.state == 1){
                    headerHolder.stateIcon.setVisibility(View.GONE);
                }else{
                    headerHolder.stateIcon.setVisibility(View.VISIBLE);
                }
            }
        }

        //footer部分
        else if (holder instanceof FooterHolder) {
            FooterHolder footerHolder = (FooterHolder) holder;
            // The footer reads loading only at bind time, so it changes only when the adapter
            // rebinds; the scroll listener's notifyDataSetChanged right after setting loading is
            // what switches it to the spinner.
            if (fragment.loading) {
                footerHolder.footerText.setVisibility(View.GONE);
                footerHolder.loadingView.setVisibility(View.VISIBLE);
            } else {
                footerHolder.footerText.setText("+更多店铺");
                footerHolder.footerText.setVisibility(View.VISIBLE);
                // The link opens shop search rather than loading another page; paging happens only
                // through the fragment's scroll listener.
                footerHolder.footerText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        fragment.startActivity(new Intent(UIUtils.getContext(), SearchShopActivity.class));
                    }
                });
                footerHolder.loadingView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // The header takes position 0 and shows shops[0], so n shops need n + 1 rows: the header,
        // n - 1 cards and the footer. With zero shops the count is 1 and that row is the header,
        // so no footer appears.
        return shops.size()+1;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is tested first, so an empty list yields only a header. Example: with 10
        // shops, position 0 is type 0, positions 1 to 9 are type 1, and position 10 is type 2.
        if (position == 0) {
            return 0;
        } else {
            if (position == shops.size()) {
                return 2;
            }
            return 1;
        }
    }

    /**
     * Keeps the reference itself and rebinds every row, which also refreshes the footer's loading
     * state.
     */
    public void setShops(ArrayList<ShopListBean.List> shops) {
        this.shops = shops;
        notifyDataSetChanged();
    }
}
