/*
 * Backs the complaint image grid: one cell for each uploaded image URL, plus a trailing add cell
 * while the count is below maxCount. Each image cell shows a thumbnail loaded from COS_HOST plus
 * the stored URL. Tapping an image opens all images through ComplaintView, tapping delete asks the
 * view to remove that index, and tapping the add cell runs the listener given at construction. The
 * view replaces the URL list through setImageUrls after each change.
 */
package com.lorvonex.banlance.activity.complaint;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvonex.banlance.R;
import com.lorvonex.banlance.base.AppConstants;
import com.lorvonex.banlance.utils.UIUtils;
import com.lorvonex.banlance.view.img.ImageLoader;

import java.util.ArrayList;

public class ImageGridAdapter extends BaseAdapter {

    private ComplaintView listener;
    private ArrayList<String> imageUrls = new ArrayList<>();
    private int maxCount;
    private View.OnClickListener addClickListener;

    public ImageGridAdapter(ComplaintView listener, ArrayList<String> urls, int maxCount, View.OnClickListener addClickListener) {
        this.listener = listener;
        this.imageUrls = urls;
        this.maxCount = maxCount;
        this.addClickListener = addClickListener;
    }

    @Override
    public int getCount() {
        // With maxCount 3, two URLs give three cells, the last being the add cell; three URLs give
        // three image cells and no add cell.
        if (imageUrls.size() >= maxCount) {
            return imageUrls.size();
        } else {
            return imageUrls.size() + 1;
        }
    }

    @Override
    public Object getItem(int position) {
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
            convertView = LayoutInflater.from(UIUtils.getContext()).inflate(R.layout.item_upload_img_71, parent, false);
        } else {
            holder = (ImageViewHolder) convertView.getTag();
        }

        // Views are looked up again on every bind and all listeners are reset, because a recycled
        // cell may have been an add cell or a different image.
        convertView.setTag(holder);
        holder.image = (ImageView) convertView.findViewById(R.id.iv_img_upload);
        holder.addLayout = (RelativeLayout) convertView.findViewById(R.id.rl_add);
        holder.imageLayout = (RelativeLayout) convertView.findViewById(R.id.rl_img);
        holder.deleteText = (TextView) convertView.findViewById(R.id.tv_delete);

        holder.imageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.showImages(imageUrls);
            }
        });

        // The index equal to the list size can only be the add cell, since getCount adds that cell
        // only below maxCount.
        if (position == imageUrls.size()) {
            holder.addLayout.setVisibility(View.VISIBLE);
            holder.imageLayout.setVisibility(View.GONE);
        } else {
            holder.addLayout.setVisibility(View.GONE);
            holder.imageLayout.setVisibility(View.VISIBLE);

            ImageLoader.getInstance().load_centercrop(UIUtils.getContext(), holder.image, AppConstants.COS_HOST + imageUrls.get(position));
        }
        holder.addLayout.setOnClickListener(addClickListener);
        holder.deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is fixed when the cell is bound; after each removal the grid is rebound
                // through setImageUrls.
                listener.removeImage(position);
            }
        });
        return convertView;
    }


    static class ImageViewHolder {
        public ImageView image;
        public RelativeLayout addLayout;
        public RelativeLayout imageLayout;
        public TextView deleteText;

    }

    public void setImageUrls(ArrayList<String> urls) {
        // The given list is kept, not copied; the activity passes in its own imageUrls.
        imageUrls = urls;
        notifyDataSetChanged();
    }

}
