/*
 * Feeds the ticket-photo grid with one cell per uploaded image path, plus a trailing add cell
 * while fewer than maxCount images exist. Image cells load the path prefixed with
 * AppConstants.COS_HOST, and tapping one opens VpImgActivity with the whole prefixed list. The add
 * cell runs the listener passed in. Each delete button calls back into
 * UploadTicketActivity.removeImage with its row position. The list is replaced through setImages,
 * which also redraws the grid.
 */
package com.lorvonex.banlance.activity.uploadticket;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvonex.banlance.R;
import com.lorvonex.banlance.activity.VpImgActivity;
import com.lorvonex.banlance.base.AppConstants;
import com.lorvonex.banlance.utils.UIUtils;
import com.lorvonex.banlance.view.img.ImageLoader;

import java.util.ArrayList;

public class UploadImageAdapter extends BaseAdapter{

    private UploadTicketActivity activity;
    /**
     * Holds the reference it is given rather than a copy, so after setImages this adapter and the
     * activity work on the same list object.
     */
    private ArrayList<String> images = new ArrayList<>();
    private View.OnClickListener addClickListener;
    private int maxCount;

    public UploadImageAdapter(UploadTicketActivity activity, ArrayList<String> images, int maxCount, View.OnClickListener addClickListener){
        this.activity = activity;
        this.images = images;
        this.maxCount = maxCount;
        this.addClickListener = addClickListener;
    }

    @Override
    public int getCount() {
        // Adds one slot for the add cell until the limit is reached: with maxCount 4, two images
        // give 3 cells, while four images give 4 cells and no add cell.
        return images.size() >= maxCount ? images.size() : images.size()+1;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the image path; getView reads from images directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ImageViewHolder holder;
        if (convertView == null) {
            holder = new ImageViewHolder();
            convertView = LayoutInflater.from(UIUtils.getContext()).inflate(R.layout.item_upload_img_small, parent, false);
        } else {
            holder = (ImageViewHolder) convertView.getTag();
        }
        convertView.setTag(holder);
        holder.image = (ImageView) convertView.findViewById(R.id.iv_img_upload);
        holder.addLayout = (RelativeLayout) convertView.findViewById(R.id.rl_add);
        holder.imgLayout = (RelativeLayout) convertView.findViewById(R.id.rl_img);
        holder.deleteText = (TextView) convertView.findViewById(R.id.tv_delete);

        // The cell just past the last image is the add cell, and getCount only creates that cell
        // while images.size() is below maxCount.
        if (position == images.size()) {
            holder.addLayout.setVisibility(View.VISIBLE);
            holder.imgLayout.setVisibility(View.GONE);
        }else{
            holder.addLayout.setVisibility(View.GONE);
            holder.imgLayout.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().load_centercrop(UIUtils.getContext(), holder.image, AppConstants.COS_HOST +images.get(position));
            holder.imgLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The viewer receives every image with the host prefix under the "imgs" extra,
                    // not only the tapped one, and no start index is passed.
                    ArrayList<String> list = new ArrayList<>();
                    for (int i = 0; i< images.size(); i ++){
                        list.add(AppConstants.COS_HOST +images.get(i));
                    }
                    Intent intent = new Intent(UIUtils.getContext(), VpImgActivity.class);
                    intent.putExtra("imgs", list);
                    activity.startActivity(intent);
                }
            });
        }
        holder.addLayout.setOnClickListener(addClickListener);
        holder.deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured when the cell is bound, so the activity removes whatever
                // entry sat at that index when the cell was drawn.
                activity.removeImage(position);
            }
        });
        return convertView;
    }

    public void setImages(ArrayList<String> images) {
        this.images = images;
        notifyDataSetChanged();
    }

    static class ImageViewHolder {
        public ImageView image;
        public RelativeLayout addLayout;
        public RelativeLayout imgLayout;
        public TextView deleteText;
    }

}
