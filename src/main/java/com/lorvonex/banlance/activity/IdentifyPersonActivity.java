/*
 * Collects a real name and an ID card number and submits them as the user's identity. Tapping the
 * title bar's right text validates the input in a fixed order: name present, number present, then
 * number passes RegexUtil.isRealIDCard. The first failed check shows a toast, and only input that
 * passes all three calls submitIdentity. That method posts both values, with device token,
 * platform and access token headers, to the update-user endpoint. A response code of 1 stores the
 * values through UserUtils and closes the screen; any other code shows the server's message.
 */
package com.lorvonex.banlance.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;
import com.lorvonex.banlance.R;
import com.lorvonex.banlance.base.ApiUrls;
import com.lorvonex.banlance.base.BaseActivity;
import com.lorvonex.banlance.bean.StateBean;
import com.lorvonex.banlance.utils.GsonUtil;
import com.lorvonex.banlance.utils.LogUtils;
import com.lorvonex.banlance.utils.RegexUtil;
import com.lorvonex.banlance.utils.SpUtils;
import com.lorvonex.banlance.utils.ToastUtils;
import com.lorvonex.banlance.utils.UIUtils;
import com.lorvonex.banlance.utils.UserUtils;
import com.lorvonex.banlance.view.TitleBar;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 身份认证
 */
public class IdentifyPersonActivity extends BaseActivity {


    private EditText nameEdit;
    private EditText cardNumberEdit;

    @Override
    protected View createContentView() {
        return UIUtils.inflate(R.layout.activity_identify_person);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        new TitleBar(this).setLeftIco(R.drawable.back_black).setTitleText("身份认证").setTitleRight("确定").
                setTitleRightColor(Color.parseColor("#E52E29")).setLeftIcoListening(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).setRightTextListening(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in this order, so an empty name is reported even when the ID
                // number is also empty or invalid.
                if (UIUtils.isNull(UIUtils.getEdittext(nameEdit))){
                    ToastUtils.show("请输入姓名");
                } else if (UIUtils.isNull(UIUtils.getEdittext(cardNumberEdit))){
                    ToastUtils.show("请输入身份证号");
                } else if (RegexUtil.isRealIDCard(cardNumberEdit.getText().toString().trim())){
                    submitIdentity();
                } else {
                    ToastUtils.show("请输入正确的身份证号");
                }
            }
        });

        // The listeners above only run on a tap, which comes after these fields are assigned here,
        // so they read initialized views.
        nameEdit = (EditText) getView(R.id.et_name);
        cardNumberEdit = (EditText) getView(R.id.et_card_num);
    }

    private void submitIdentity(){
        showLoading();
        PostRequest request = OkGo.post(ApiUrls.UPDATE_USER_URL).tag(this)
                .headers("deviceToken", SpUtils.getString("deviceToken"))
                .headers("platform", "1")
                .headers("AccessToken", UserUtils.getToken())
                .params("authName",UIUtils.getEdittext(nameEdit))
                .params("idNumber",UIUtils.getEdittext(cardNumberEdit));
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                LogUtils.i("updateUser---------" + s);
                try {
                    // A malformed body or a null bean throws inside this try block, so the user
                    // sees the generic data error toast instead of the app failing.
                    StateBean stateBean = GsonUtil.GsonToBean(s, StateBean.class);
                    if (stateBean.code == 1){
                        ToastUtils.show("身份证信息认证成功");
                        // The values saved here are read from the fields again when the response
                        // arrives, not captured at the moment the request was sent.
                        UserUtils.setPersonInfo(UIUtils.getEdittext(nameEdit), UIUtils.getEdittext(cardNumberEdit));
                        finish();
                    } else {
                        ToastUtils.show(stateBean.msg);
                    }
                } catch (Exception e){
                    ToastUtils.show("数据异常");
                }
                // This runs after the success branch, the failure branch and the catch alike, and
                // onError hides the indicator too, so every outcome clears the loading view.
                hideLoading();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                ToastUtils.show("网络异常");
                hideLoading();
            }
        });

    }

}
