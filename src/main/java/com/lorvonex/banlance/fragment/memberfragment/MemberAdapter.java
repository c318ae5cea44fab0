/*
 * Shows members in a RecyclerView as a header row, member rows and an optional trailing footer
 * row. getItemViewType picks the row kind from the position, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder fills the header and member rows from the members list.
 * That list is the presenter's own ArrayList, handed in through setMembers, so the presenter's
 * clears and appends change what this adapter reads, and only a notifyDataSetChanged call makes
 * the change visible. Whether the footer slot exists is read live from the fragment's loading flag
 * in getItemCount.
 */
package com.lorvonex.banlance.fragment.memberfragment;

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
import com.lorvonex.banlance.bean.MemberListBean;
import com.lorvonex.banlance.utils.UIUtils;
import com.lorvonex.banlance.view.CircularImage;
import com.lorvonex.banlance.view.img.ImageLoader;

import java.util.ArrayList;

/**
 * Adapter with a header at position 0, member rows, and a footer shown only while the fragment's
 * loading is true.
 */
public class MemberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Members in server order; index 0 also feeds the header, so item rows show index 1 onward.
     * setMembers replaces this reference rather than copying into it.
     */
    private ArrayList<MemberListBean.List> members;
    /**
     * Read for its loading flag in getItemCount, and used to start MyAccountActivity from row
     * clicks.
     */
    MemberFregment fragment;
    /**
     * Total member count from the server, shown in the header text; it stays 0 until setTotalCount
     * is called.
     */
    private int totalCount = 0;

    public MemberAdapter(MemberFregment memberFregment) {
        this.fragment = memberFregment;
        members = new ArrayList<>();
    }


    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view type comes from getItemViewType: 0 is the header, 1 a member row and 2 the
        // footer.
        switch (viewType) {
            case 0:
                View header = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_member_header, parent, false);
                return new HeaderViewHolder(header);
            case 1:
                View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_member, parent, false);
                return new ItemViewHolder(item);
            case 2:
                View footer = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer, parent, false);
                return new FooterViewHolder(footer);
            default:
                return new ItemViewHolder(null);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Item rows bind members.get(position) directly, so position 1 shows the second member;
        // the first member appears only through the header.
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            final MemberListBean.List member = members.get(position);
            itemViewHolder.nameView.setText(member.nickName);
            // An amount that UIUtils.isNull flags is shown as 0; any other value has to parse as a
            // double, or parseDouble throws.
            if(UIUtils.isNull(member.amount))
                itemViewHolder.prizeView.setText("0");
            else
                itemViewHolder.prizeView.setText(""+UIUtils.formatDouble(Double.parseDouble(member.amount)));

            ImageLoader.getInstance().load(UIUtils.getContext(), itemViewHolder.avatarView, member.headImg);
            // The listener captures this row's member, so a click opens the account screen of the
            // member bound at that time and passes userId and shopId as strings.
            itemViewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(UIUtils.getContext(),MyAccountActivity.class);
                    intent.putExtra("userid",""+member.userId);
                    intent.putExtra("shopid",""+member.shopId);
                    fragment.startActivity(intent);
                }
            });
        } else if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            // With an empty list the header keeps its inflated state, with no name and no total
            // text.
            if (members.size() > 0) {
                final MemberListBean.List member = members.get(0);
                // The header shows the first member's name, amount and avatar, and becomes
                // clickable, only when that member's isShopOwner is 1; otherwise only the total
                // line below is set.
                if(members.get(0).isShopOwner==1) {
                    headerViewHolder.nameView.setText(member.nickName);
                    if(UIUtils.isNull(member.amount))
                        headerViewHolder.prizeView.setText("0");
                    else
                        headerViewHolder.prizeView.setText(""+UIUtils.formatDouble(Double.parseDouble(member.amount)));
                    ImageLoader.getInstance().load(UIUtils.getContext(), headerViewHolder.avatarView, member.headImg);
                    headerViewHolder.headerLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(UIUtils.getContext(),MyAccountActivity.class);
                            intent.putExtra("userid",""+member.userId);
                            intent.putExtra("shopid",""+member.shopId);
                            fragment.startActivity(intent);
                        }
                    });
                }

                // The total text is set whenever the list has members, whoever is first.
                headerViewHolder.totalView.setText("共"+totalCount+"位会员");
            }

        } else if (holder instanceof FooterViewHolder) {
            // The footer needs no binding
        }

    }

    @Override
    public int getItemCount() {
        // The extra slot is the footer. For example, 10 members with loading set gives 11 items,
        // and position 10 is the footer.
        return fragment.loading ? members.size() + 1 : members.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the header, even when the list is empty and loading adds a slot.
        // With 10 members, positions 1 to 9 are rows and position 10 is the footer, which is only
        // requested while loading makes getItemCount 11.
        if (position == 0) {
            return 0;
        } else if (position == members.size()) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * Keeps the given list by reference, so the presenter's later in-place changes show after the
     * next notifyDataSetChanged.
     */
    public void setMembers(ArrayList<MemberListBean.List> list) {
        this.members = list;
        notifyDataSetChanged();
    }

    /**
     * Redraws all rows so the header picks up the new total.
     */
    public void setTotalCount(int totalNum) {
        this.totalCount = totalNum;
        notifyDataSetChanged();
    }

    /**
     * Holds the header's views; tv_total carries the count and ll_header is the click target.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {
        CircularImage avatarView;
        TextView totalView;
        TextView nameView;
        TextView prizeView;
        LinearLayout headerLayout;
        public HeaderViewHolder(View itemView) {
            super(itemView);
            avatarView = (CircularImage) itemView.findViewById(R.id.civ_header);
            totalView = (TextView) itemView.findViewById(R.id.tv_total);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            prizeView = (TextView) itemView.findViewById(R.id.tv_prize);
            headerLayout = (LinearLayout) itemView.findViewById(R.id.ll_header);
        }
    }


    /**
     * Looks up the same civ_header, tv_name and tv_prize ids as the header, with ll_item as the
     * click target.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        CircularImage avatarView;
        TextView nameView;
        TextView prizeView;
        LinearLayout itemLayout;
        public ItemViewHolder(View itemView) {
            super(itemView);
            avatarView = (CircularImage) itemView.findViewById(R.id.civ_header);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.ll_item);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            prizeView = (TextView) itemView.findViewById(R.id.tv_prize);
        }
    }

    /**
     * The footer has no views to bind; its layout is shown as inflated.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);

        }
    }


}
