/*
 * Shows the result screen after a user either starts a plan ("upload") or joins one, choosing
 * titles, texts and the continue action from the "type" intent extra. In both modes the invite
 * button asks the share endpoint for the shop's share data, using the shopid and joinid extras,
 * and hands the result to ShareUtils. In upload mode the continue button opens a bottom dialog
 * with five lottery choices; each choice closes this screen and opens UploadLotteryActivity with
 * its lotteryId. In join mode the continue button just closes the screen. bottomDialog is created
 * when the dialog is shown, and the dialog's own listeners use it to dismiss it.
 */
package com.lorvonex.banlance.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;
import com.lorvonex.banlance.R;
import com.lorvonex.banlance.activity.uploadlottery.UploadLotteryActivity;
import com.lorvonex.banlance.base.ApiUrls;
import com.lorvonex.banlance.base.AppConstants;
import com.lorvonex.banlance.base.BaseActivity;
import com.lorvonex.banlance.bean.ShareBean;
import com.lorvonex.banlance.utils.GsonUtil;
import com.lorvonex.banlance.utils.ShareUtils;
import com.lorvonex.banlance.utils.ToastUtils;
import com.lorvonex.banlance.utils.UIUtils;
import com.lorvonex.banlance.utils.UserUtils;
import com.lorvonex.banlance.view.ButtomDialogView;
import com.lorvonex.banlance.view.TitleBar;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 参与成功页
 */
public class JoinSuccessActivity extends BaseActivity {

    private TextView titleView;
    private TextView descView;
    private TextView continueButton;
    private TextView inviteButton;
    /**
     * initViews overwrites this default with the intent extra, so the value "upload" only holds
     * until then.
     */
    private String type = "upload";
    private String shopId;
    private String joinId;
    private ButtomDialogView bottomDialog;

    @Override
    protected void initViews() {
        // The caller must send the extras under the lowercase keys "type", "shopid" and "joinid".
        type = getIntent().getStringExtra("type");
        shopId = getIntent().getStringExtra("shopid");
        joinId = getIntent().getStringExtra("joinid");
    }

    @Override
    protected View createContentView() {
        return UIUtils.inflate(R.layout.activity_join_success);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        //4个文本控件
        titleView = (TextView) getView(R.id.tv_title);
        descView = (TextView) getView(R.id.tv_desc);
        continueButton = (TextView) getView(R.id.tv_continue);
        inviteButton = (TextView) getView(R.id.tv_invite);
        // Any type value other than "upload" selects the join layout below.
        if (type.equals("upload")){
            //发起成功
            new TitleBar(this).setLeftIco(R.drawable.back_black).setTitleText("发起成功").setTitleRight("完成").
                    setTitleRightColor(Color.parseColor("#E52E29")).setLeftIcoListening(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            }).setRightTextListening(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both the back icon and the right text only finish the screen and return no
                    // result.
                    finish();
                }
            });
            titleView.setText("发起成功");
            descView.setText("赶快邀请好友来参与吧");
            continueButton.setText("继续发起");
            //继续发起
            continueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In upload mode, continue opens the lottery chooser so the user can start
                    // another plan directly from here.
                    showChooseLotteryDialog();
                }
            });
            //邀请好友发起
            inviteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitShareRequest();
                }
            });
        } else {
            //参与成功
            new TitleBar(this).setLeftIco(R.drawable.back_black).setTitleText("参与成功").setTitleRight("完成").
                    setTitleRightColor(Color.parseColor("#E52E29")).setLeftIcoListening(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            }).setRightTextListening(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            titleView.setText("参与成功");
            descView.setText("邀请更多好友参与可提高成功率");
            continueButton.setText("继续参与");
            //继续参与
            continueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In join mode, continue closes this screen and returns to whichever screen
                    // opened it.
                    finish();
                }
            });
            //邀请好友参与
            inviteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitShareRequest();
                }
            });
        }
    }

    /**
     * 获取分享信息并分享店铺
     */
    private void submitShareRequest(){
        showLoading();
        //禁用按钮
        inviteButton.setClickable(false);
        PostRequest request = OkGo.post(ApiUrls.SHARE_BANLANCE_URL).tag(this)
                .headers("AccessToken", UserUtils.getToken())
                .params("joinId", joinId)
                .params("page", AppConstants.INVITE_URL_PREFIX + joinId)
                .params("shopId", shopId);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    ShareBean shareBean = GsonUtil.GsonToBean(s, ShareBean.class);
                    if ( shareBean.code == 1){
                        // The share text joins the lottery name, a space, the lottery date and "期
                        // 参与方案"; for example, name "A" with date "7" gives "A 7期 参与方案".
                        ShareUtils.share_shop(JoinSuccessActivity.this, shareBean.result.shopName, shareBean.result.shopImgUrl, shareBean.result.lotteryName +" " + shareBean.result.lotteryDate + "期 参与方案", shareBean.result.codeUrl);
                    } else {
                        ToastUtils.show(shareBean.msg);
                    }
                } catch (Exception e){
                    ToastUtils.show("数据异常");
                }
                inviteButton.setClickable(true);
                hideLoading();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                ToastUtils.show("网络异常");
                inviteButton.setClickable(true);
                hideLoading();
            }
        });
    }


    /**
     * 选择彩种对话框
     */
    private void showChooseLotteryDialog() {
        // The view is inflated without a parent, and ButtomDialogView receives it below only after
        // all its listeners are attached.
        View buttomView = View.inflate(UIUtils.getContext(), R.layout.dialog_choose_lottery, null);   //布局
        LinearLayout chooseLayout1 = (LinearLayout) buttomView.findViewById(R.id.rl_choose_1);
        LinearLayout chooseLayout2= (LinearLayout) buttomView.findViewById(R.id.rl_choose_2);
        LinearLayout chooseLayout3= (LinearLayout) buttomView.findViewById(R.id.rl_choose_3);
        LinearLayout chooseLayout4= (LinearLayout) buttomView.findViewById(R.id.rl_choose_4);
        LinearLayout chooseLayout5= (LinearLayout) buttomView.findViewById(R.id.rl_choose_5);
        // Each of the five rows follows this pattern with its own lotteryId, "1" through "5":
        // finish this screen, open UploadLotteryActivity with that id, then dismiss the dialog.
        chooseLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                Intent intent = new Intent(UIUtils.getContext(), UploadLotteryActivity.class);
                intent.putExtra("lotteryId", "1");
                startActivity(intent);
                // bottomDialog is assigned at the end of this method, before show, so it is set by
                // the time any row can be tapped.
                bottomDialog.dismiss();
            }
        });
        chooseLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                Intent intent = new Intent(UIUtils.getContext(), UploadLotteryActivity.class);
                intent.putExtra("lotteryId", "2");
                startActivity(intent);
                bottomDialog.dismiss();
            }
        });
        chooseLayout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                Intent intent = new Intent(UIUtils.getContext(), UploadLotteryActivity.class);
                intent.putExtra("lotteryId", "3");
                startActivity(intent);
                bottomDialog.dismiss();
            }
        });
        chooseLayout4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                Intent intent = new Intent(UIUtils.getContext(), UploadLotteryActivity.class);
                intent.putExtra("lotteryId", "4");
                startActivity(intent);
                bottomDialog.dismiss();
            }
        });
        chooseLayout5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                Intent intent = new Intent(UIUtils.getContext(), UploadLotteryActivity.class);
                intent.putExtra("lotteryId", "5");
                startActivity(intent);
                bottomDialog.dismiss();
            }
        });
        // Cancel only dismisses the dialog and leaves this screen open.
        View iv_cancel = buttomView.findViewById(R.id.iv_cancel);
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.dismiss();
            }
        });

        // Every call builds a new dialog and replaces the previous reference held in bottomDialog.
        bottomDialog = new ButtomDialogView(this, buttomView, true, true);
        bottomDialog.show();
    }
}
