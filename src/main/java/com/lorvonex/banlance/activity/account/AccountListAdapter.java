/*
 * Renders the presenter's bill list in a RecyclerView, with a footer row at the end while the
 * owning activity's loading flag is true. The flag is read directly on every count, so the
 * activity must call notifyDataSetChanged whenever loading changes. Each bill row shows the item
 * name, the signed amount and the time.
 */
package com.lorvonex.banlance.activity.account;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvonex.banlance.R;
import com.lorvonex.banlance.bean.AccountListBean;
import com.lorvonex.banlance.utils.UIUtils;

import java.util.ArrayList;

/**
 * Shows bill rows, plus one footer row (view type 2) while AccountActivity.loading is true.
 */
public class AccountListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<AccountListBean.List> items = new ArrayList<>();
    /**
     * Read only for its loading flag when rows are counted.
     */
    AccountActivity activity;

    public AccountListAdapter(AccountActivity activity) {
        this.activity = activity;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view;
        // Type 1 is a bill row and type 2 the footer; getItemViewType only ever returns these two.
        switch (viewType) {
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_account, parent, false);
                holder = new ItemViewHolder(view);
                break;
            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer, parent, false);
                holder = new FooterViewHolder(view);
                break;
            default:
                holder = new ItemViewHolder(null);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder viewHolder = (ItemViewHolder) holder;
            AccountListBean.List data = items.get(position);

            viewHolder.nameText.setText(data.itemName);
            // Positive amounts get a plus sign and one color; zero and negative amounts are shown
            // as formatted, in the other color.
            if (data.amount > 0) {
                viewHolder.amountText.setText("+" + UIUtils.formatDouble(data.amount));
                viewHolder.amountText.setTextColor(Color.parseColor("#E52E29"));
            } else {
                viewHolder.amountText.setText("" + UIUtils.formatDouble(data.amount));
                viewHolder.amountText.setTextColor(Color.parseColor("#09BB07"));
            }
            viewHolder.timeText.setText("" + data.timeStr);

        } else if (holder instanceof FooterViewHolder) {

        }
    }

    @Override
    public int getItemCount() {
        // An empty list counts zero even while loading, so no lone footer appears on the first
        // load or after a reset; with 10 bills and loading true the count is 11, and position 10
        // is the footer.
        if (items.size() == 0) {
            return 0;
        } else {
            return activity.loading ? items.size() + 1 : items.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only the index one past the last bill, the footer slot, is type 2.
        return position == items.size() ? 2 : 1;
    }

    public void setItems(ArrayList<AccountListBean.List> items) {
        // Keeps the given list itself, so the presenter's later appends and clears change this
        // adapter's data as well.
        this.items = items;
        notifyDataSetChanged();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        TextView amountText;
        TextView timeText;

        public ItemViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            amountText = (TextView) itemView.findViewById(R.id.tv_prize);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);

        }
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }
}
