/*
 * Supplies cells for a grid of uploaded image keys, followed by an add cell while fewer than
 * maxCount images exist. Image cells load AppConstants.COS_HOST plus the stored key. Tapping any
 * image asks the ShopInfoView to preview the whole list. The add cell runs the listener supplied
 * by the owner. The delete button calls the view's shop or business delete method, chosen by the
 * type string. The list is held by reference, so the owner changes it and then calls setImages or
 * notifies the adapter.
 */
package com.lorvonex.banlance.activity.uploadshopinfo;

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

    private int maxCount;

    /**
     * Only "shop" and "bussiness" trigger a delete. Any other value makes the delete button do
     * nothing.
     */
    private String type;
    private ShopInfoView view;
    private ArrayList<String> images = new ArrayList<>();
    private View.OnClickListener addClickListener;

    public ImageGridAdapter(ShopInfoView view,String type, ArrayList<String> images, int maxCount,  View.OnClickListener addClickListener) {
        this.view = view;
        this.images = images;
        this.maxCount = maxCount;
        this.type =  type;
        this.addClickListener = addClickListener;
    }

    @Override
    public int getCount() {
        // Adds the trailing add cell only while below the cap. For example, with maxCount 9 and 3
        // images there are 4 cells; with 9 images there are 9 cells and no add cell.
        if (images.size() >= maxCount) {
            return images.size();
        } else {
            return images.size() + 1;
        }
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the image key.
        return i;
    }

    /**
     * Swaps the list reference and redraws, so later edits to the new list also show after a
     * notify.
     */
    public void setImages(ArrayList<String> images){
        this.images = images;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(UIUtils.getContext()).inflate(R.layout.item_upload_img, viewGroup ,false);
        }else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // The tag is set on every bind, and the four views are looked up again each time, so a
        // recycled view gets fresh references either way.
        view.setTag(viewHolder);

        viewHolder.image = (ImageView) view.findViewById(R.id.iv_img_upload);
        viewHolder.addLayout = (RelativeLayout) view.findViewById(R.id.rl_add);
        viewHolder.imageLayout = (RelativeLayout) view.findViewById(R.id.rl_img);
        viewHolder.deleteView = (TextView) view.findViewById(R.id.tv_delete);

        // Previews the full list whatever cell was tapped. The tapped position is not passed on.
        viewHolder.imageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageGridAdapter.this.view.previewImages(images);
            }
        });


        // True only for the extra cell that getCount adds below the cap, since image indices run
        // from 0 to size-1.
        if (position == images.size()) {
            viewHolder.addLayout.setVisibility(View.VISIBLE);
            viewHolder.imageLayout.setVisibility(View.GONE);
        }else {
            viewHolder.addLayout.setVisibility(View.GONE);
            viewHolder.imageLayout.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().load_centercrop(UIUtils.getContext(),viewHolder.image,AppConstants.COS_HOST+images.get(position));
        }

        viewHolder.addLayout.setOnClickListener(addClickListener);

        // The captured position equals the list index for image cells, and the view uses that
        // index to remove the entry.
        viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (type.equals("shop")){
                    ImageGridAdapter.this.view.deleteShopImage(position);
                }else if (type.equals("bussiness")){
                    ImageGridAdapter.this.view.deleteBusinessImage(position);
                }
            }
        });

        return view;
    }

    static class ViewHolder {
        public TextView deleteView;
        public ImageView image;
        public RelativeLayout imageLayout;
        public RelativeLayout addLayout;

    }
}
