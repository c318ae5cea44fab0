package com.lorvonex.banlance.view.img;

import android.content.Context;
import android.support.annotation.p;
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
    void load(Context context, ImageView target, @p int id);

    /**
     * Each strategy comes in three overloads, for a resource id, a URL string and raw bytes, so
     * implementations provide all twelve methods.
     */
    void load(Context context, ImageView target, String url);

    void load(Context context, ImageView target, byte[] b);

    /**
     * FitCenter策略
     */
    void load_fitcenter(Context context, ImageView target, @p int id);

    void load_fitcenter(Context context, ImageView target, String url);

    void load_fitcenter(Context context, ImageView target, byte[] b);

    /**
     * CenterCrop策略
     */
    void load_centercrop(Context context, ImageView target, @p int id);

    void load_centercrop(Context context, ImageView target, String url);

    void load_centercrop(Context context, ImageView target, byte[] b);

    void load(Context context, ImageView imageView, @p int id, @p int errorId);

    void load(Context context, ImageView imageView, String url, @p int errorId);

    void load(Context context, ImageView imageView, byte[] b, @p int errorId);
}
