/*
 * Lists member search results, one row per member with no header, so adapter positions match list
 * indexes directly. setResults swaps in a new list and redraws. Tapping a row opens
 * MyAccountActivity with the member's user and shop ids as string extras.
 */
package com.lorvonex.banlance.activity.search;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvonex.banlance.R;
import com.lorvonex.banlance.activity.myaccountinfo.MyAccountActivity;
import com.lorvonex.banlance.bean.SearchListBean;
import com.lorvonex.banlance.utils.UIUtils;
import com.lorvonex.banlance.view.CircularImage;
import com.lorvonex.banlance.view.img.ImageLoader;

import java.util.ArrayList;

public class ResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Held by reference: after setResults it is the list the presenter keeps clearing and
     * refilling.
     */
    private ArrayList<SearchListBean.List> results=new ArrayList<>();
    SearchActivity activity;

    public ResultAdapter(SearchActivity activity)
    {
        this.activity=activity;
    }

    @Override
    public
    @NonNull
    RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // There is only one view type, so viewType is ignored.
        View memberView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_search_member, parent, false);
        return new ResultHolder(memberView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        if (holder instanceof ResultHolder)
        {
            ResultHolder resultHolder = (ResultHolder) holder;
            // Unlike HistoryAdapter there is no header offset, so position 0 reads results.get(0).
            final SearchListBean.List member = results.get(position);
            resultHolder.nameView.setText(member.nickName);
            resultHolder.prizeView.setText(UIUtils.formatDouble(member.amount) + "");
            ImageLoader.getInstance().load(UIUtils.getContext(), resultHolder.avatar, member.headImg);
            resultHolder.itemLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(UIUtils.getContext(), MyAccountActivity.class);
                    // Ids are converted to strings by prepending "", with the same extras
                    // HistoryAdapter sends.
                    intent.putExtra("userid", "" + member.userId);
                    intent.putExtra("shopid", "" + member.shopId);
                    activity.startActivity(intent);
                }
            });

        }
    }

    @Override
    public int getItemCount()
    {
        return results.size();
    }

    public void setResults(ArrayList<SearchListBean.List> results)
    {
        // The list is not copied, so when the presenter later clears it, this adapter shows the
        // change on its next redraw.
        this.results = results;
        notifyDataSetChanged();
    }

    /**
     * Finds the same view ids as HistoryAdapter's member holder, since both inflate
     * list_search_member.
     */
    class ResultHolder extends RecyclerView.ViewHolder
    {
        CircularImage avatar;
        TextView nameView;
        TextView prizeView;
        LinearLayout itemLayout;
        public ResultHolder(View itemView)
        {
            super(itemView);
            avatar = (CircularImage) itemView.findViewById(R.id.civ_header);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.ll_item);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            prizeView = (TextView) itemView.findViewById(R.id.tv_prize);
        }
    }
}
