/*
 * Builds and shows a bottom share dialog for a shop, with a card holding its avatar, name,
 * description and image. The views and the dialog sit in static fields that each share_shop call
 * overwrites. Click handlers and the shared listener read these fields at click time, so they act
 * on the latest dialog. The WeChat friend and Moments buttons capture the card as a bitmap and
 * share it through the Umeng ShareAction, while the save button first needs storage permission.
 */
package com.lorvonex.banlance.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.lorvonex.banlance.R;
import com.lorvonex.banlance.view.CircularImage;
import com.lorvonex.banlance.view.MatchDialogView;

public class ShareUtils {

    private static CircularImage civ;
    private static TextView tv_shop_name;
    private static TextView tv_desc;
    private static ImageView iv_img;
    private static View inflate;
    private static View ll_share_info;
    /**
     * Public and static so listener can dismiss it after a successful share; it stays null until
     * the first share_shop call.
     */
    public static MatchDialogView buttomDialogView;

    /**
     * Requested with request code 1 when the save button finds write permission missing.
     */
    public static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};


    /**
     * 商家首页的分享
     * @param activity
     * @param shop_name 名字
     * @param shop_head_pic 头像
     * @param shop_desc  描述
     * @param shop_advert 图片
     */
    public static void share_shop(final Activity activity, final String shop_name, String shop_head_pic, String shop_desc, String shop_advert) {
        inflate = UIUtils.inflate(R.layout.dialog_share_shop);
        ll_share_info = inflate.findViewById(R.id.ll_share_info);
        civ = (CircularImage) inflate.findViewById(R.id.civ);
        // Memory and disk caching are both off, so the avatar and advert images are fetched again
        // on each call.
        Glide.with(UIUtils.getContext()).load(shop_head_pic).centerCrop().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(civ);
        tv_shop_name = (TextView) inflate.findViewById(R.id.tv_shop_name);
        tv_shop_name.setText(shop_name);
        tv_desc = (TextView) inflate.findViewById(R.id.tv_desc);
        tv_desc.setText(shop_desc);
        iv_img = (ImageView) inflate.findViewById(R.id.iv_img);
        Glide.with(UIUtils.getContext()).load(shop_advert).fitCenter().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(iv_img);
        View ll_all = inflate.findViewById(R.id.ll_all);
        //点击空白处 隐藏弹框
        ll_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Handlers read buttomDialogView when clicked, after it is assigned below, not
                // when they are created.
                buttomDialogView.dismiss();
            }
        });
        View ll_share_wx = inflate.findViewById(R.id.ll_share_wx);
        //发送给微信好友
        ll_share_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The drawing cache turns the card view, as currently laid out, into a bitmap.
                // That bitmap serves as both the shared image and its thumbnail.
                ll_share_info.setDrawingCacheEnabled(true);
                ll_share_info.buildDrawingCache();
                Bitmap bitmap = ll_share_info.getDrawingCache();

                // The image is built on the foreground activity and the thumb on the application
                // context, both from the same bitmap.
                UMImage image = new UMImage(UIUtils.getForegroundActivity(),bitmap);
                UMImage thumb =  new UMImage(UIUtils.getContext(),bitmap);
                image.setThumb(thumb);

                new ShareAction(activity)
                        .setPlatform(SHARE_MEDIA.WEIXIN)
                        .withText("【正在上演】"+shop_name)
                        .withMedia(image)
                        .setCallback(listener)
                        .share();

            }
        });
        View ll_share_pyq = inflate.findViewById(R.id.ll_share_pyq);
        //发送到朋友圈
        ll_share_pyq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ll_share_info.setDrawingCacheEnabled(true);
                ll_share_info.buildDrawingCache();
                Bitmap bitmap = ll_share_info.getDrawingCache();

                UMImage image = new UMImage(UIUtils.getForegroundActivity(),bitmap);
                UMImage thumb =  new UMImage(UIUtils.getContext(),bitmap);
                image.setThumb(thumb);

                // Same capture as the friend button, but posted to the Moments platform with the
                // same title text.
                new ShareAction(activity)
                        .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                        .withText("【正在上演】"+shop_name)
                        .withMedia(image)
                        .setCallback(listener)
                        .share();
            }
        });
        View ll_save = inflate.findViewById(R.id.ll_save);
        //保存图片
        ll_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without write permission this tap only asks for it and saves nothing.
                if (ActivityCompat.checkSelfPermission(UIUtils.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // Permission is not granted,获取权限
                    ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, 1);
                }else{
                    // Hands the card view to DrawableUtils, then confirms with a toast and closes
                    // the dialog.
                    DrawableUtils.getImageFroView(ll_share_info);
                    ToastUtils.show("图片已保存");
                    buttomDialogView.dismiss();
                }
            }
        });
        // Created after all child listeners are set, and assigned before show, so clicks find it
        // non-null.
        buttomDialogView = new MatchDialogView(activity,inflate,true,true);
        //显示弹框
        buttomDialogView.show();
    }

    /**
     * 监听回调
     */
    static UMShareListener listener = new UMShareListener() {

        @Override
        public void onStart(SHARE_MEDIA share_media) {
            LogUtils.i("onStart");
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            //分享成功关闭弹框
            if (buttomDialogView != null) {
                // Guarded because the listener is static and could fire before any dialog exists.
                buttomDialogView.dismiss();
            }
            ToastUtils.show("分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {

            // getMessage can return null. LogUtils.i discards the text anyway.
            if (throwable.getMessage() != null) {
                LogUtils.i(throwable.getMessage().toString().trim());
            }
        }

        // Cancelling leaves the dialog open and shows no toast.
        @Override
        public void onCancel(SHARE_MEDIA share_media) {

        }
    };

}
