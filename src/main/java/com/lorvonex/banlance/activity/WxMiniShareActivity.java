/*
 * Shows a single row for the WeChat mini program, and tapping it shares an image and text to a
 * WeChat friend through the Umeng ShareAction. The result is reported with toasts: success shows
 * 分享成功, an error shows the library's message, and start and cancel are ignored.
 */
package com.lorvonex.banlance.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.lorvonex.banlance.R;
import com.lorvonex.banlance.base.BaseActivity;
import com.lorvonex.banlance.utils.ToastUtils;
import com.lorvonex.banlance.utils.UIUtils;
import com.lorvonex.banlance.view.ItemWxMiniShareView;
import com.lorvonex.banlance.view.TitleBar;

/**
 * 小程序推荐: recommends the WeChat mini program to a WeChat friend.
 */
public class WxMiniShareActivity extends BaseActivity {

    /**
     * The intent carries nothing to read; all setup happens in initData.
     */
    @Override
    protected void initViews() {

    }

    @Override
    protected View createContentView() {
        return UIUtils.inflate(R.layout.activity_wx_mini_share);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        new TitleBar(this).setLeftIco(R.drawable.back_black).setTitleText("小程序推荐").setLeftIcoListening(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back icon just finishes, with no extra handling.
                finish();
            }
        });
        ItemWxMiniShareView item = (ItemWxMiniShareView) getView(R.id.item_wx_mini);
        // The row tap is the only path to sharing.
        item.setDataNoLine(R.drawable.wechat_mini_chare, "清帐小程序", "推荐给微信好友，在微信里也能参与合买", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToWechat();
            }
        });
    }

    private void shareToWechat() {
        // The same drawable serves as the row icon and the shared image.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wechat_mini_chare);
        UMImage image = new UMImage(this, bitmap);
        // The thumbnail is built from the same bitmap as the main image.
        image.setThumb(new UMImage(UIUtils.getContext(), bitmap));
        new ShareAction(this)
                .setPlatform(SHARE_MEDIA.WEIXIN)
                .withText("清帐小程序")
                .withMedia(image)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        ToastUtils.show("分享成功");
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        // Falls back to 分享失败 when the throwable carries no message.
                        ToastUtils.show(throwable.getMessage() != null ? throwable.getMessage() : "分享失败");
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {

                    }
                })
                .share();
    }
}
