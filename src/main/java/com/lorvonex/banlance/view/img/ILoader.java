/*
 * Declares the image-loading contract that ImageLoader forwards and GlideLoader implements. Each
 * display strategy (default, FitCenter, CenterCrop, and default with a caller-given error
 * drawable) has one overload per source type: drawable resource id, URL string and byte array.
 */
package com.lorvonex.banlance.view.img;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.widget.ImageView;

/**
 * ILoader
 * 图片加载接口类
 */

public interface ILoader
{
    /**
     * 默认显示策略
     */
    void load(Context context, ImageView target, @DrawableRes int id);

    void load(Context context, ImageView target, String url);

    void load(Context context, ImageView target, byte[] b);

    /**
     * FitCenter策略
     */
    void load_fitcenter(Context context, ImageView target, @DrawableRes int id);

    void load_fitcenter(Context context, ImageView target, String url);

    void load_fitcenter(Context context, ImageView target, byte[] b);

    /**
     * CenterCrop策略
     */
    void load_centercrop(Context context, ImageView target, @DrawableRes int id);

    void load_centercrop(Context context, ImageView target, String url);

    void load_centercrop(Context context, ImageView target, byte[] b);

    /**
     * errorId names the drawable shown when loading fails. Only the default strategy offers these
     * overloads.
     */
    void load(Context context, ImageView imageView, @DrawableRes int id, @DrawableRes int errorId);

    void load(Context context, ImageView imageView, String url, @DrawableRes int errorId);

    void load(Context context, ImageView imageView, byte[] b, @DrawableRes int errorId);
}
