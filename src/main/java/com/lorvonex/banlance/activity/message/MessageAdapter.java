/*
 * Binds the presenter's message list to a RecyclerView and adds one footer row at the end while
 * the activity's loading flag is set. Each message row shows a title, content, time, an unread dot
 * and a see-more area. Tapping a row posts a read-state update to the server. Depending on the
 * message type, it also opens a detail screen or finishes the activity and posts an EventBus
 * event. A successful read-state reply marks the item read and redraws the list.
 */
package com.lorvonex.banlance.activity.message;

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
import com.lzy.okgo.request.PostRequest;
import com.lorvonex.banlance.R;
import com.lorvonex.banlance.activity.ShopDetailActivity;
import com.lorvonex.banlance.activity.joindetails.JoinDetailsActivity;
import com.lorvonex.banlance.base.ApiUrls;
import com.lorvonex.banlance.bean.MsgBean;
import com.lorvonex.banlance.bean.StateBean;
import com.lorvonex.banlance.event.MessageTypeFiveEvent;
import com.lorvonex.banlance.event.MessageTypeThreeEvent;
import com.lorvonex.banlance.utils.GsonUtil;
import com.lorvonex.banlance.utils.LogUtils;
import com.lorvonex.banlance.utils.UIUtils;
import com.lorvonex.banlance.utils.UserUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * 消息条目类型
     */
    private static final int ITEM_TYPE = 1;
    /**
     * 页尾类型
     */
    private static final int FOOT_TYPE = 2;
    /**
     * 数据
     */
    private ArrayList<MsgBean.List> messages = new ArrayList<>();
    /**
     * Read for the loading flag in getItemCount and used to start screens or finish from row
     * clicks.
     */
    MessageActivity activity;

    public MessageAdapter(MessageActivity activity) {
        this.activity = activity;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case ITEM_TYPE: {
                //消息条目
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_message,
                        parent,
                false);
                return new ItemViewHolder(view);
            }
            case FOOT_TYPE: {
                //尾部
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer,
                        parent,
                false);
                return new FooterViewHolder(view);
            }
            default:
                return new ItemViewHolder(null);
        }

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Footer rows need no binding; only message rows are filled in.
        if(holder instanceof ItemViewHolder){
            final ItemViewHolder itemHolder = (ItemViewHolder) holder;
            // Kept final so the click listener and the read-state reply both work on this same
            // message object.
            final MsgBean.List item = messages.get(position);
            itemHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //更新消息的阅读状态
                    PostRequest request = OkGo.post(ApiUrls.UPDATE_READ_STATE_URL)
                            .tag(this)
                            .headers("AccessToken", UserUtils.getToken())
                            .params("messageId", item.id); // 参数
                    // This request runs on its own. The navigation below happens at once and does
                    // not wait for the reply.
                    request.execute(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            updateReadState(s,call,response);
                        }

                        public void updateReadState(String data, Call call, Response response) {
                            LogUtils.i("updateReadState---------"+data);
                            try{
                                StateBean bean=GsonUtil.GsonToBean(data, StateBean.class);
                                // Only a reply with code 1 changes the item. Any other code, or a
                                // body that fails to parse, leaves the dot as it is, because the
                                // exception is caught and ignored.
                                if(bean.code==1){
                                    // Marks the message that was tapped, wherever the list has
                                    // moved it since.
                                    item.readState=1;
                                    notifyDataSetChanged();
                                }
                            }catch (Exception e){}

                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                        }
                    });
                    // Messages with no type only send the read-state update. Types 2 and 4 open
                    // join or shop details with the matching id as a string extra. Types 3 and 5
                    // close this screen and post their event. Any other type does nothing further.
                    if(!UIUtils.isNull(messages.get(position).type)){



                        if (messages.get(position).type.equals("2")){//加盟详情
                            Intent intent=new Intent(UIUtils.getContext(),
                                    JoinDetailsActivity.class);
                            intent.putExtra("id",messages.get(position).joinId+"");
                            activity.startActivity(intent);

                        }else if (messages.get(position).type.equals("3")){
                            activity.finish();
                            EventBus.getDefault().post(new MessageTypeThreeEvent());

                        }else if (messages.get(position).type.equals("4")){//商家详情
                            Intent intent=new Intent(UIUtils.getContext(),
                                    ShopDetailActivity.class);
                            intent.putExtra("id",messages.get(position).shopId+"");
                            activity.startActivity(intent);

                        }else if (messages.get(position).type.equals("5")){
                            activity.finish();
                            EventBus.getDefault().post(new MessageTypeFiveEvent());

                        }
                    }
                }
            });

            //消息标题
            itemHolder.titleView.setText(item.messageName);
            //消息描述
            itemHolder.descView.setText(item.content);
            //消息时间
            itemHolder.timeView.setText(item.deliveryTimeStr);
            //消息是否已读
            if (item.readState == 0) {
                //显示小圆点
                itemHolder.pointView.setVisibility(View.VISIBLE);
            } else {
                // Any readState other than 0, such as the 1 set after a successful update, hides
                // the dot.
                itemHolder.pointView.setVisibility(View.GONE);
            }
            //显示查看更多与否
            if(UIUtils.isNull(messages.get(position).type)){
                // The see-more area is hidden for messages without a type, which are also the rows
                // whose tap opens nothing.
                itemHolder.moreLayout.setVisibility(View.GONE);
            }else{
                itemHolder.moreLayout.setVisibility(View.VISIBLE);
            }
        }else if(holder instanceof FooterViewHolder){

        }
    }

    @Override
    public int getItemCount() {
        // An empty list has no rows at all, so no lone footer shows while the first page loads.
        if(messages.size()==0){
            return 0;
        }
        // While loading, one extra row is counted: with 10 messages the count is 11, and position
        // 10 becomes the footer through getItemViewType.
        if (activity.loading) {
            //在有数据的情况下返回数据条数+Footer
            return messages.size() + 1;
        } else {
            return messages.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The position just past the last message is the footer, and it only exists when
        // getItemCount added the extra row.
        if (position == messages.size()) {
            return FOOT_TYPE;
        } else {
            return ITEM_TYPE;
        }
    }

    /**
     * Stores the given list itself, not a copy, so later changes the presenter makes to it appear
     * after the next notify.
     */
    public void setMessages(ArrayList<MsgBean.List> messageList) {
        this.messages = messageList;
        notifyDataSetChanged();
    }

    /**
     * Holds the row's views, found once for each inflated list_message layout so that binding does
     * not search for them again.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        View pointView;
        LinearLayout itemLayout;
        LinearLayout moreLayout;
        TextView descView;
        TextView timeView;
        TextView titleView;
        public ItemViewHolder(View itemView) {
            super(itemView);
            pointView = itemView.findViewById(R.id.v_point);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.ll_item);
            moreLayout = (LinearLayout) itemView.findViewById(R.id.ll_tosee_more);
            descView = (TextView) itemView.findViewById(R.id.tv_desc);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
        }
    }

    /**
     * The footer layout is static, so its holder keeps no views.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }
}
