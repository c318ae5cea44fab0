/*
 * Implements ILoader with Glide: each method starts a request bound to the given Context, loads a
 * drawable resource id, a URL string or raw bytes, and shows the result in the ImageView. Every
 * request uses DiskCacheStrategy.ALL, so Glide can reuse cached data on later loads. String
 * variants without an errorId fall back to R.drawable.default_header on failure. The id and
 * byte-array variants get an error drawable only through the errorId overloads.
 */
package com.lorvonex.banlance.view.img;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.lorvonex.banlance.R;

/**
 * GlideLoader
 * Glide图片加载实现类
 */

public class GlideLoader implements ILoader
{

    /**
     * Default strategy: no fitCenter or centerCrop call and no error drawable, so Glide's own
     * defaults decide scaling and failure display.
     */
    @Override
    public void load(Context context, ImageView imageView, int id) {
        Glide.with(context).load(id).diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);

    }

    @Override
    public void load(Context context, ImageView imageView, String url) {
        // If the URL load fails, error() shows default_header instead. The fitcenter and
        // centercrop String variants repeat this same fallback.
        Glide.with(context).load(url).error(R.drawable.default_header).diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);

    }

    @Override
    public void load(Context context, ImageView imageView, byte[] b) {
        // Raw bytes go through the same caching and display chain as the other sources and have no
        // error fallback.
        Glide.with(context).load(b).diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);

    }

    @Override
    public void load_fitcenter(Context context, ImageView imageView, int id) {
        // The fitcenter variants differ from load only by the extra fitCenter() call; the centercrop
        // variants use centerCrop() instead.
        Glide.with(context).load(id).fitCenter().diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);

    }

    @Override
    public void load_fitcenter(Context context, ImageView imageView, String url) {
        Glide.with(context).load(url).fitCenter().error(R.drawable.default_header).diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);

    }

    @Override
    public void load_fitcenter(Context context, ImageView imageView, byte[] b) {
        Glide.with(context).load(b).fitCenter().diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }

    @Override
    public void load_centercrop(Context context, ImageView imageView, int id) {
        // centerCrop scales the image until it fills the view and crops what overflows, whereas
        // fitCenter scales it to fit wholly inside the view.
        Glide.with(context).load(id).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);

    }

    @Override
    public void load_centercrop(Context context, ImageView imageView, String url) {
        Glide.with(context).load(url).centerCrop().error(R.drawable.default_header).diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);

    }

    @Override
    public void load_centercrop(Context context, ImageView imageView, byte[] b) {
        Glide.with(context).load(b).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }

    /**
     * The errorId overloads take the fallback drawable from the caller instead of default_header
     * and apply no fitCenter or centerCrop.
     */
    @Override
    public void load(Context context, ImageView imageView, int id, int errorId) {
        Glide.with(context).load(id).error(errorId).diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }

    @Override
    public void load(Context context, ImageView imageView, String url, int errorId) {
        Glide.with(context).load(url).error(errorId).diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);

    }

    @Override
    public void load(Context context, ImageView imageView, byte[] b, int errorId) {
        Glide.with(context).load(b).error(errorId).diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }
}
