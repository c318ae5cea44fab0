/*
 * Settings screen: logout, entry to the push settings, phone and password change, and display of
 * the user's phone and avatar. Logout clears the login through UserUtils, deletes the five push
 * tags that PushChooseActivity manages, and closes this screen and MainActivity. It then opens the
 * login screen. The push row is hidden when the stored "is_raoshen" flag is "true".
 */
package com.lorvonex.banlance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.umeng.message.PushAgent;
import com.lorvonex.banlance.R;
import com.lorvonex.banlance.activity.login.ChangePwdSendCodeActivity;
import com.lorvonex.banlance.activity.login.LoginMainActivity;
import com.lorvonex.banlance.base.BaseActivity;
import com.lorvonex.banlance.bean.LoginBean;
import com.lorvonex.banlance.utils.SpUtils;
import com.lorvonex.banlance.utils.ToastUtils;
import com.lorvonex.banlance.utils.UIUtils;
import com.lorvonex.banlance.utils.UserUtils;
import com.lorvonex.banlance.view.CircularImage;
import com.lorvonex.banlance.view.ConfirmDialog;
import com.lorvonex.banlance.view.TitleBar;
import com.lorvonex.banlance.view.img.ImageLoader;

public class SettingActivity extends BaseActivity {

    private TextView phoneView;
    private CircularImage avatarView;

    @Override
    protected View createContentView() {
        return UIUtils.inflate(R.layout.activity_setting);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        new TitleBar(this).setLeftIco(R.drawable.back_black)
                .setTitleText("设置")
                .setLeftIcoListening(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        getView(R.id.tv_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens unless the user confirms in the dialog. Cancel only closes it.
                showConfirmDialog("退出登录", "确定退出登录？","取消","退出登录", new ConfirmDialog.OnConfirmClick() {
                    @Override
                    public void onConfirmClick() {


                        UserUtils.logout();



                            PushAgent mPushAgent = PushAgent.getInstance(UIUtils.getContext());
                            // Deletes all five tag names whatever the user's current settings are.
                            // The null callback means the outcome is not handled.
                            mPushAgent.getTagManager().deleteTags(
                                    null,
                                    "bLottery1Open", 
                                    "bLottery2Open", 
                                    "bLottery3Open", 
                                    "bLottery4Open", 
                                    "bLottery5Open"); 



                        // Closes this screen and MainActivity before starting the login screen.
                        finish();
                        UIUtils.finishActivity(MainActivity.class);
                        startActivity(new Intent(UIUtils.getContext(), LoginMainActivity.class));


                        ToastUtils.show("退出登录成功");
                    }
                });
            }
        });


        // If this check throws, the row keeps the visibility set in the layout.
        try {
            if(SpUtils.getString("is_raoshen").equals("true")){
                getView(R.id.ll_push_choose).setVisibility(View.GONE);
            }
            else {

                getView(R.id.ll_push_choose).setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e){

        }

        // The listener is attached even when the row is hidden; it can only be used when the row
        // is visible.
        getView(R.id.ll_push_choose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(UIUtils.getContext(),PushChooseActivity.class));
            }
        });

        getView(R.id.ll_change_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone and password entries open the same activity. Only the "type" extra,
                // "change_phone" or "forget_pwd", tells them apart.
                Intent intent = new Intent(UIUtils.getContext(),ChangePwdSendCodeActivity.class);
                intent.putExtra("type","change_phone");
                startActivity(intent);
            }
        });

        getView(R.id.ll_change_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UIUtils.getContext(),ChangePwdSendCodeActivity.class);
                intent.putExtra("type","forget_pwd");
                startActivity(intent);
            }
        });

        phoneView = (TextView) getView(R.id.tv_phone);
        avatarView = (CircularImage) getView(R.id.civ_header);

        // The user info arrives as a serializable extra named "info". Without it, the avatar stays
        // unset; the phone is the stored one.
        LoginBean.Result result = (LoginBean.Result) getIntent().getSerializableExtra("info");
        // The phone comes from the stored login whether or not the "info" extra is present.
        phoneView.setText(UserUtils.getPhoneNumber());
        // The avatar is loaded only when the extra exists and its headImg passes isTextNotNull.
        // Otherwise the view keeps its layout image.
        if (result != null && UIUtils.isTextNotNull(result.headImg)) {

            ImageLoader.getInstance().load_centercrop(UIUtils.getContext(), avatarView, result.headImg);
        }
    }
}
