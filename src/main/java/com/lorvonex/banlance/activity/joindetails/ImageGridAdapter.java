/*
 * Fills a grid with images, one cell per URL string, loading each center-cropped through
 * ImageLoader. Tapping any cell hands the whole URL list to the owning JoinDetailsActivity's
 * showImages, so every cell opens the same set no matter which one was tapped.
 */
package com.lorvonex.banlance.activity.joindetails;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorvonex.banlance.R;
import com.lorvonex.banlance.utils.UIUtils;
import com.lorvonex.banlance.view.img.ImageLoader;

import java.util.ArrayList;

public class ImageGridAdapter extends BaseAdapter {

    /**
     * Replaced by reference, not copied, in the constructor and in setUrls; getCount and getView
     * read it directly.
     */
    private ArrayList<String> urls = new ArrayList<>();

    private JoinDetailsActivity activity;

    public ImageGridAdapter(JoinDetailsActivity activity, ArrayList<String> urls) {
        this.activity = activity;
        this.urls = urls;
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself rather than the URL at it; a caller wanting the URL must
        // index urls.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ImageGridHolder holder = null;
        if (convertView == null) {
            holder = new ImageGridHolder();
            convertView = LayoutInflater.from(UIUtils.getContext()).inflate(R.layout.item_grid_img, parent, false);
        } else {
            holder = (ImageGridHolder) convertView.getTag();
        }
        // The holder is stored as the tag so a recycled convertView yields it back, but the view
        // lookups below still run on every call.
        convertView.setTag(holder);
        holder.imageView = (ImageView) convertView.findViewById(R.id.iv_img_upload);
        holder.imageLayout = (RelativeLayout) convertView.findViewById(R.id.rl_img);
        holder.imageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the full list, not the tapped position, to the activity.
                activity.showImages(urls);
            }
        });
        ImageLoader.getInstance().load_centercrop(UIUtils.getContext(), holder.imageView, urls.get(position));
        return convertView;
    }

    public void setUrls(ArrayList<String> urls) {
        this.urls = urls;
        notifyDataSetChanged();
    }


    static class ImageGridHolder {
        public ImageView imageView;
        public RelativeLayout imageLayout;
    }
}
