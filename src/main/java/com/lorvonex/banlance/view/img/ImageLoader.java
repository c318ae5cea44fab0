/*
 * Process-wide facade over ILoader. getInstance lazily creates one shared instance. setImageLoader
 * plugs in a concrete loader such as GlideLoader, and every load method forwards its arguments
 * unchanged to it. setImageLoader must run before any load call; otherwise the delegate is null
 * and the forward throws NullPointerException.
 */
package com.lorvonex.banlance.view.img;

import android.content.Context;
import android.widget.ImageView;

/**
 * ImageLoader
 * <p>
 * 图片加载
 */

public class ImageLoader implements ILoader
{
    /**
     * The single shared instance, created on the first getInstance call.
     */
    private static ImageLoader imageManager;
    /**
     * Delegate that all callers of the singleton share; it stays null until setImageLoader is
     * called.
     */
    private ILoader mImageLoader;

    /**
     * The constructor is private so that instances come only from getInstance.
     */
    private ImageLoader() {
    }

    public static ImageLoader getInstance() {
        // The outer check skips locking once the instance exists. The inner check keeps two
        // threads that both saw null from each creating an instance.
        if (imageManager == null) {
            synchronized (ImageLoader.class) {
                if (imageManager == null) {
                    imageManager = new ImageLoader();
                }
            }
        }
        return imageManager;
    }

    /**
     * Replaces the delegate for every user of the singleton at once, including loads issued later
     * from other screens.
     */
    public void setImageLoader(ILoader imageLoader) {
        this.mImageLoader = imageLoader;
    }

    /**
     * Each override forwards to the delegate of the same name and signature.
     */
    @Override
    public void load(Context context, ImageView imageView, int id) {
        mImageLoader.load(context, imageView, id);
    }

    @Override
    public void load(Context context, ImageView imageView, String url) {
        mImageLoader.load(context, imageView, url);
    }

    @Override
    public void load(Context context, ImageView imageView, byte[] b) {
        mImageLoader.load(context, imageView, b);
    }

    @Override
    public void load_fitcenter(Context context, ImageView imageView, int id) {
        mImageLoader.load_fitcenter(context, imageView, id);
    }

    @Override
    public void load_fitcenter(Context context, ImageView imageView, String url) {
        mImageLoader.load_fitcenter(context, imageView, url);
    }

    @Override
    public void load_fitcenter(Context context, ImageView imageView, byte[] b) {
        mImageLoader.load_fitcenter(context, imageView, b);
    }

    @Override
    public void load_centercrop(Context context, ImageView imageView, int id) {
        mImageLoader.load_centercrop(context, imageView, id);
    }

    @Override
    public void load_centercrop(Context context, ImageView imageView, String url) {
        mImageLoader.load_centercrop(context, imageView, url);
    }

    @Override
    public void load_centercrop(Context context, ImageView imageView, byte[] b) {
        mImageLoader.load_centercrop(context, imageView, b);
    }

    @Override
    public void load(Context context, ImageView imageView, int id, int errorId) {
        mImageLoader.load(context, imageView, id, errorId);
    }

    @Override
    public void load(Context context, ImageView imageView, String url, int errorId) {
        mImageLoader.load(context, imageView, url, errorId);
    }

    @Override
    public void load(Context context, ImageView imageView, byte[] b, int errorId) {
        mImageLoader.load(context, imageView, b, errorId);
    }
}
