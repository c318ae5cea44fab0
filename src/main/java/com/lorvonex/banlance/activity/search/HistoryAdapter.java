/*
 * Drives the default list shown before a search: position 0 is a header with the search-history
 * tags and a clear button, and every later position is a ranked member row. SearchActivity feeds
 * it through setHistory and setMembers, which swap the backing list and redraw everything. The
 * header holder writes its tag and layout views into adapter fields, so updateHistoryVisibility,
 * addHistory and the clear-confirm callback all act on the most recently created header. Tapping a
 * tag fills the search box and asks the presenter to search, and tapping a member opens that
 * member's account screen.
 */
package com.lorvonex.banlance.activity.search;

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
import com.lorvonex.banlance.activity.myaccountinfo.MyAccountActivity;
import com.lorvonex.banlance.bean.SearchListBean;
import com.lorvonex.banlance.utils.ToastUtils;
import com.lorvonex.banlance.utils.UIUtils;
import com.lorvonex.banlance.view.CircularImage;
import com.lorvonex.banlance.view.ConfirmDialog;
import com.lorvonex.banlance.view.FlowlayoutTags;
import com.lorvonex.banlance.view.img.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Rank rows, replaced by reference in setMembers, so this is the presenter's own list and not
     * a copy.
     */
    private ArrayList<SearchListBean.List> members=new ArrayList<>();
    /**
     * Search keywords shown as tags: replaced by reference in setHistory, appended to by
     * addHistory and emptied by the clear action.
     */
    ArrayList<String> history=new ArrayList<>();
    /**
     * Set by the HeaderHolder constructor, not here, so it stays null until the header view has
     * been created.
     */
    FlowlayoutTags historyTags;
    LinearLayout historyLayout;
    SearchActivity activity;

    public HistoryAdapter(SearchActivity activity)
    {
        this.activity=activity;
    }

    @Override
    public
    @NonNull
    RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // View type 0 comes from getItemViewType for position 0 only, and every other position is
        // type 1.
        switch (viewType)
        {
            case 0:
                View headView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_search_header, parent, false);
                return new HeaderHolder(headView);
            case 1:
                View memberView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_search_member, parent, false);
                return new MemberHolder(memberView);
        }
        return new MemberHolder(null);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        if (holder instanceof MemberHolder)
        {
            MemberHolder memberHolder = (MemberHolder) holder;
            // The header takes position 0, so rows shift by one: with three members the count is 4
            // and position 3 reads members.get(2).
            final SearchListBean.List item = members.get(position-1);
            memberHolder.nameView.setText(item.nickName);
            // Adding an empty string turns the formatted amount into text for the label.
            memberHolder.prizeView.setText((UIUtils.formatDouble(item.amount)) + "");
            ImageLoader.getInstance().load(UIUtils.getContext(), memberHolder.avatar, item.headImg);
            memberHolder.itemLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(UIUtils.getContext(), MyAccountActivity.class);
                    // Ids go into the intent as strings, with "" prepended so numeric ids are
                    // converted.
                    intent.putExtra("userid", "" + item.userId);
                    intent.putExtra("shopid", "" + item.shopId);
                    activity.startActivity(intent);
                }
            });

        } else if (holder instanceof HeaderHolder)
        {
            ((HeaderHolder) holder).removeButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    activity.showConfirmDialog("清空搜索", "确定清空搜索内容？", "取消", "确定", new ConfirmDialog.OnConfirmClick()
                    {
                        @Override
                        public void onConfirmClick()
                        {
                            // Empties the local list at once and then asks the server to delete
                            // its copy. The server reply is only logged, so the tags disappear
                            // even if that request fails.
                            history.clear();
                            activity.clearHistory();
                            updateHistoryVisibility(historyTags, historyLayout);
                            ToastUtils.show("历史记录删除成功");
                        }
                    });
                }
            });
            // Rebinding on every header bind keeps the tags in step with the current history list.
            updateHistoryVisibility(historyTags, historyLayout);
        }
    }

    /**
     * Rebinds the tag flow in both branches, so an emptied list also drops stale tags. The block
     * is shown only when at least one keyword exists.
     */
    private void updateHistoryVisibility(FlowlayoutTags historyTags, View historyLayout)
    {
        if (history.size() > 0)
        {
            bindTags(historyTags, history);
            historyTags.setOnTagClickListener(new FlowlayoutTags.OnTagClickListener()
            {
                @Override
                public void onTagClick(String tagName)
                {
                    activity.showLoading();
                    // The text must be set before loadMembers, because the presenter reads the
                    // keyword back from this field through getKeyword.
                    activity.searchEdit.setText(tagName);
                    activity.searchEdit.setSelection(tagName.length());
                    activity.presenter.loadMembers();
                }
            });
            historyLayout.setVisibility(View.VISIBLE);
        }else
            {
                bindTags(historyTags, history);
            historyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount()
    {
        // One extra slot for the header, so the count is 1 even with no members.
        return members.size()+1;
    }

    public void setMembers(ArrayList<SearchListBean.List> members)
    {
        this.members = members;
        notifyDataSetChanged();
    }

    public void setHistory(ArrayList<String> history)
    {
        this.history = history;
        notifyDataSetChanged();
    }

    public void bindTags(FlowlayoutTags tags, List<String> stringList)
    {
        // Old tag views are removed first so that setTags does not add to them.
        tags.removeAllViews();
        tags.setTags(stringList);
        tags.setTagsUncheckedColorAnimal(false);
    }

    /**
     * Appends the box's text untrimmed. SearchActivity calls this only after checking that the
     * trimmed text is not empty, and duplicate keywords are kept.
     */
    public void addHistory()
    {
        history.add(activity.searchEdit.getText().toString());
        updateHistoryVisibility(historyTags,historyLayout);
    }

    /**
     * Row views for a ranked member, using the same view ids as ResultAdapter's holder.
     */
    class MemberHolder extends RecyclerView.ViewHolder
    {
        CircularImage avatar;
        TextView nameView;
        TextView prizeView;
        LinearLayout itemLayout;
        public MemberHolder(View itemView)
        {
            super(itemView);
            avatar = (CircularImage) itemView.findViewById(R.id.civ_header);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.ll_item);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            prizeView = (TextView) itemView.findViewById(R.id.tv_prize);
        }
    }

    class HeaderHolder extends RecyclerView.ViewHolder
    {
        LinearLayout headerLayout;
        ImageView removeButton;
        /**
         * Besides its own fields, it stores the history layout and tag flow in the outer adapter,
         * so code outside binding can refresh them.
         */
        public HeaderHolder(View itemView)
        {
            super(itemView);
            headerLayout = (LinearLayout) itemView.findViewById(R.id.ll_search_header);
            historyLayout = (LinearLayout) itemView.findViewById(R.id.ll_history);
            removeButton = (ImageView) itemView.findViewById(R.id.iv_remove_history);
            historyTags = (FlowlayoutTags) itemView.findViewById(R.id.flt_history);
        }
    }

    @Override
    public int getItemViewType(int position)
    {
        // Only the first position is the header.
        if (position == 0)
        {
            return 0;
        }
        return 1;
    }
}
