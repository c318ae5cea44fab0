package com.lorvonex.banlance.view.img;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.d.b.c_2;
import com.bumptech.glide.l;
import com.lorvonex.banlance.R;

/**
 * GlideLoader
 * Glide图片加载实现类
 */

public class GlideLoader implements ILoader
{

    /**
     * Every method passes c_2.ALL in the same chain, so changing that setting means changing all
     * twelve methods.
     */
    @Override
    public void load(Context context, ImageView imageView, int id) {
        l.c(context).a(id).a(c_2.ALL)
                .a(imageView);

    }

    @Override
    public void load(Context context, ImageView imageView, String url) {
        // Only the String overloads pass R.drawable.default_header; the id and byte[] overloads
        // leave that step out.
        l.c(context).a(url).j(R.drawable.default_header).a(c_2.ALL)
                .a(imageView);

    }

    @Override
    public void load(Context context, ImageView imageView, byte[] b) {
        l.c(context).a(b).a(c_2.ALL)
                .a(imageView);

    }

    @Override
    public void load_fitcenter(Context context, ImageView imageView, int id) {
        // The fitcenter variants differ from load only by the extra e() call; the centercrop
        // variants use d() instead.
        l.c(context).a(id).e().a(c_2.ALL)
                .a(imageView);

    }

    @Override
    public void load_fitcenter(Context context, ImageView imageView, String url) {
        l.c(context).a(url).e().j(R.drawable.default_header).a(c_2.ALL)
                .a(imageView);

    }

    @Override
    public void load_fitcenter(Context context, ImageView imageView, byte[] b) {
        l.c(context).a(b).e().a(c_2.ALL)
                .a(imageView);
    }

    @Override
    public void load_centercrop(Context context, ImageView imageView, int id) {
        l.c(context).a(id).d().a(c_2.ALL)
                .a(imageView);

    }

    @Override
    public void load_centercrop(Context context, ImageView imageView, String url) {
        l.c(context).a(url).d().j(R.drawable.default_header).a(c_2.ALL)
                .a(imageView);

    }

    @Override
    public void load_centercrop(Context context, ImageView imageView, byte[] b) {
        l.c(context).a(b).d().a(c_2.ALL)
                .a(imageView);
    }

    @Override
    public void load(Context context, ImageView imageView, int id, int errorId) {
        // The errorId overloads pass the caller's id where the String overloads pass
        // R.drawable.default_header.
        l.c(context).a(id).j(errorId).a(c_2.ALL)
                .a(imageView);
    }

    @Override
    public void load(Context context, ImageView imageView, String url, int errorId) {
        l.c(context).a(url).j(errorId).a(c_2.ALL)
                .a(imageView);

    }

    @Override
    public void load(Context context, ImageView imageView, byte[] b, int errorId) {
        l.c(context).a(b).j(errorId).a(c_2.ALL)
                .a(imageView);
    }
}
