/*
 * Shows picked images in a grid, with one extra add tile while there are fewer than maxCount of
 * them. Image cells load AppConstants.COS_HOST plus the stored string. Delete and preview taps
 * call back into the UploadView, which owns the list and passes the changed list back through
 * setImages.
 */
package com.lorvonex.banlance.activity.uploadlottery;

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
    /**
     * This is the caller's own list object, not a copy. Removals happen in the UploadView, so
     * positions here must match its indices.
     */
    private ArrayList<String> images = new ArrayList<>();
    private UploadView uploadView;
    private int maxCount;
    private View.OnClickListener addClickListener;

    public ImageGridAdapter(UploadView uploadView, ArrayList<String> images, int maxCount, View.OnClickListener addClickListener) {
        this.uploadView = uploadView;
        this.images = images;
        this.maxCount = maxCount;
        this.addClickListener = addClickListener;
    }

    @Override
    public int getCount() {
        // The extra cell is the add tile. For example, with maxCount 4, two images give 3 cells
        // and four images give 4 cells with no add tile.
        if (images.size() >= maxCount) {
            return images.size();
        } else {
            return images.size() + 1;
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
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(UIUtils.getContext()).inflate(R.layout.item_upload_img_small, parent, false);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Child views are looked up again on every call, so the holder is refreshed even for a
        // recycled cell.
        convertView.setTag(holder);
        holder.imageView = (ImageView) convertView.findViewById(R.id.iv_img_upload);
        holder.addLayout = (RelativeLayout) convertView.findViewById(R.id.rl_add);
        holder.imageLayout = (RelativeLayout) convertView.findViewById(R.id.rl_img);
        holder.deleteText= (TextView) convertView.findViewById(R.id.tv_delete);
        // The listener captures this call's position, and UploadView.removeImage uses it as the
        // list index. Because listeners are rebound on every getView call, the index stays correct
        // after a removal.
        holder.deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uploadView.removeImage(position);
            }
        });
        //设置添加按钮和预览图
        if (position == images.size()) {
            // Only the cell at index images.size() can be the add tile, and that cell exists only
            // when getCount added it.
            holder.addLayout.setVisibility(View.VISIBLE);
            holder.imageLayout.setVisibility(View.GONE);
        } else {
            holder.addLayout.setVisibility(View.GONE);
            holder.imageLayout.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().load_centercrop(UIUtils.getContext(), holder.imageView, AppConstants.COS_HOST + images.get(position));
        }
        holder.addLayout.setOnClickListener(addClickListener);
        holder.imageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping any image previews the whole list, not just that one image.
                uploadView.previewImages(images);
            }
        });
        return convertView;
    }

    /**
     * notifyDataSetChanged makes the grid call getCount again. After a removal drops the count
     * below the cap, this brings the add tile back.
     */
    public void setImages(ArrayList<String> images) {
        this.images = images;
        notifyDataSetChanged();
    }

    static class ViewHolder {
        public ImageView imageView;
        public RelativeLayout addLayout;
        public RelativeLayout imageLayout;
        public TextView deleteText;
    }
}
