/*
 * Edits the user's profile. It pre-fills fields from the LoginBean.Result passed in the intent and
 * from local user data, lets the user pick a birthday, a sex and an avatar image, and posts
 * everything to the update-user endpoint. On start it loads COS upload credentials, which are
 * cached in SpUtils for 20 minutes; uploadAvatar needs them before it hands a picked image to
 * ImageUploadPresenter. The presenter answers through PersonInfoView: onImageUrlReceived stores
 * the returned key in avatarUrl, which submitUserInfo later sends as head_img and the handler
 * shows with COS_HOST in front. Shop owners (flag "1") skip the real-name and ID-card fields,
 * while other users must fill them in and pass ID-card validation.
 */
package com.lorvonex.banlance.activity.uploadpersoninfo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lorvonex.banlance.R;
import com.lorvonex.banlance.base.ApiUrls;
import com.lorvonex.banlance.base.AppConstants;
import com.lorvonex.banlance.base.BaseActivity;
import com.lorvonex.banlance.bean.Credentials;
import com.lorvonex.banlance.bean.LoginBean;
import com.lorvonex.banlance.bean.StateBean;
import com.lorvonex.banlance.event.UserInfoChangedEvent;
import com.lorvonex.banlance.utils.FileUtils;
import com.lorvonex.banlance.utils.GsonUtil;
import com.lorvonex.banlance.utils.LogUtils;
import com.lorvonex.banlance.utils.RegexUtil;
import com.lorvonex.banlance.utils.SpUtils;
import com.lorvonex.banlance.utils.ToastUtils;
import com.lorvonex.banlance.utils.UIUtils;
import com.lorvonex.banlance.utils.UserUtils;
import com.lorvonex.banlance.view.ActionSheetDialog;
import com.lorvonex.banlance.view.CircularImage;
import com.lorvonex.banlance.view.ConfirmDialog;
import com.lorvonex.banlance.view.TitleBar;
import com.lorvonex.banlance.view.img.ImageLoader;
import com.lorvonex.banlance.view.pickerview.PopBirthHelper;

import org.greenrobot.eventbus.EventBus;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

public class UploadPersonInfoActivity extends BaseActivity implements PersonInfoView {
    /**
     * Passed to showImageSourceSheet and checked again in onActivityResult, so the picker result
     * is matched to this screen's request.
     */
    public static final int REQUEST_PICK_IMAGE = 100;
    private EditText nameEdit, trueNameEdit, signatureEdit, idCardEdit;
    private CircularImage avatarView;
    private TextView birthText, sexText;
    private LinearLayout sexLayout, userLayout;


    private ImageUploadPresenter imageUploader;
    /**
     * "0", "1" and "2" are the codes this screen uses, shown as 保密, 男 and 女. An empty value means
     * not chosen and blocks saving.
     */
    private String sexValue = "";
    /**
     * Holds the submitted form, such as "1990-5", while birthText holds the shown form; an empty
     * value blocks saving.
     */
    private String birthdayValue = "";
    /**
     * Stays empty until an avatar upload succeeds, so saving before that sends an empty head_img.
     */
    private String avatarUrl = "";
    /**
     * Stays null until loadCredentials has good credentials; uploadAvatar reloads them while it is
     * null.
     */
    public Credentials credentials;
    private LoginBean.Result userInfo;

    @Override
    protected void initViews() {
        // Null when the intent has no "info" extra; initData then leaves the fields blank.
        userInfo = (LoginBean.Result) getIntent().getSerializableExtra("info");

    }

    @Override
    protected View createContentView() {
        return UIUtils.inflate(R.layout.activity_upload_person_info);
    }


    @Override
    protected void initData(Bundle savedInstanceState) {
        new TitleBar(this)
                .setLeftIco(R.drawable.back_black)
                .setTitleText("编辑资料")
                .setTitleRight("保存")
                .setTitleRightColor(Color.parseColor("#E52E29"))
                .setLeftIcoListening(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .setRightTextListening(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each failed check shows a toast and returns, so only the first missing
                        // field is reported. Shop owners need a nickname, signature, birthday and
                        // sex. Other users also need a real name and an ID card number that
                        // RegexUtil accepts.
                        if (UserUtils.getIsShopOwner().equals("1")) {
                            if (UIUtils.isNull(UIUtils.getEdittext(nameEdit))) {
                                ToastUtils.show("请输入姓名");
                                focusEditText(nameEdit);
                                return;
                            }
                            if (UIUtils.isNull(UIUtils.getEdittext(signatureEdit))) {
                                ToastUtils.show("请输入签名");
                                focusEditText(signatureEdit);
                                return;
                            }
                            if (UIUtils.isNull(birthdayValue)) {
                                ToastUtils.show("请选择生日");
                                return;
                            }
                            if (UIUtils.isNull(sexValue)) {
                                ToastUtils.show("请选择性别");
                                return;
                            }
                            submitUserInfo();
                        } else {
                            // This branch does not move focus to the missing field, unlike the
                            // shop-owner branch above.
                            if (UIUtils.isNull(UIUtils.getEdittext(nameEdit))) {
                                ToastUtils.show("请输入姓名");
                                return;
                            }
                            if (UIUtils.isNull(UIUtils.getEdittext(signatureEdit))) {
                                ToastUtils.show("请输入签名");
                                return;
                            }
                            if (UIUtils.isNull(UIUtils.getEdittext(trueNameEdit))) {
                                ToastUtils.show("请输入姓名");
                                return;
                            }
                            if (UIUtils.isNull(UIUtils.getEdittext(idCardEdit))) {
                                ToastUtils.show("请输入身份证号");
                                return;
                            }
                            // Validates the trimmed text, so leading or trailing spaces around a
                            // correct number still pass.
                            if (!RegexUtil.isRealIDCard(idCardEdit.getText().toString().trim())) {
                                ToastUtils.show("请输入正确的身份证号");
                                return;
                            }
                            if (UIUtils.isNull(birthdayValue)) {
                                ToastUtils.show("请选择生日");
                                return;
                            }
                            if (UIUtils.isNull(sexValue)) {
                                ToastUtils.show("请选择性别");
                                return;
                            }
                            submitUserInfo();
                        }
                    }
                });

        avatarView = (CircularImage) getView(R.id.civ_header);
        nameEdit = (EditText) getView(R.id.et_name);
        trueNameEdit = (EditText) getView(R.id.et_true_name);
        idCardEdit = (EditText) getView(R.id.et_person_card);
        sexLayout = (LinearLayout) getView(R.id.ll_choose_sex);
        userLayout = (LinearLayout) getView(R.id.ll_user);
        sexText = (TextView) getView(R.id.tv_sex);
        signatureEdit = (EditText) getView(R.id.et_info);
        birthText = (TextView) getView(R.id.tv_birth);
        // Matches the validation above: shop owners never see the real-name block, though
        // submitUserInfo still sends whatever text its fields hold.
        if (UserUtils.getIsShopOwner().equals("1")) {
            userLayout.setVisibility(View.GONE);

        } else {
            userLayout.setVisibility(View.VISIBLE);
            // Pre-fills the real name and ID number from stored user data only when they are
            // present, so existing values are not overwritten with blanks.
            if(!UIUtils.isNull(UserUtils.getUserAuthName())){
                trueNameEdit.setText(UserUtils.getUserAuthName());
            }
            if(!UIUtils.isNull(UserUtils.getUserIdNumber())){
                idCardEdit.setText(UserUtils.getUserIdNumber());
            }
        }

        if (userInfo != null) {
            if (UIUtils.isTextNotNull(userInfo.headImg)) {
                ImageLoader.getInstance().load_centercrop(UIUtils.getContext(), avatarView, userInfo.headImg);
            }
            if (UIUtils.isTextNotNull(userInfo.nickName)) {
                nameEdit.setText(userInfo.nickName);
            }
            // A sex value other than "0", "1" or "2" leaves sexValue empty, so the user must pick
            // one before saving.
            if (UIUtils.isTextNotNull(userInfo.sex)) {
                if (userInfo.sex.equals("0")) {
                    sexText.setText("保密");
                    sexText.setTextColor(Color.parseColor("#262626"));
                    sexValue = "0";
                } else if (userInfo.sex.equals("1")) {
                    sexText.setText("男");
                    sexText.setTextColor(Color.parseColor("#262626"));
                    sexValue = "1";
                } else if (userInfo.sex.equals("2")) {
                    sexText.setText("女");
                    sexText.setTextColor(Color.parseColor("#262626"));
                    sexValue = "2";
                }
            }
            if (UIUtils.isTextNotNull(userInfo.birthday)) {
                // Turns the shown birthday into the submitted form. For example, "1990年5月" becomes
                // "1990-5月", then "1990-5", and spaces are removed last.
                birthdayValue = userInfo.birthday.replace("年", "-").replace("月", "").replace(" ", "");
                birthText.setText(userInfo.birthday);
            }

            if (UIUtils.isTextNotNull(userInfo.signature)) {
                signatureEdit.setText(userInfo.signature);
            }
        }

        birthText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopBirthHelper helper = new PopBirthHelper(UIUtils.getContext());
                helper.setOnClickOkListener(new PopBirthHelper.OnClickOkListener() {
                    @Override
                    public void onClickOk(String type, String value) {
                        // The picker returns the text to show and the value to submit separately;
                        // only the value is sent.
                        birthText.setText(type);
                        birthdayValue = value;
                    }
                });
                helper.show(v);
            }
        });
        sexLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each sheet item sets the same code and label that the pre-fill above uses, and
                // the text colour changes from the hint colour to #262626.
                new ActionSheetDialog(UploadPersonInfoActivity.this)
                        .builder()
                        .setCancelable(true)
                        .setCanceledOnTouchOutside(true)
                        .addSheetItem("保密", ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        sexValue = "0";
                                        sexText.setText("保密");
                                        sexText.setTextColor(Color.parseColor("#262626"));
                                    }
                                })
                        .addSheetItem("男", ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        sexValue = "1";
                                        sexText.setText("男");
                                        sexText.setTextColor(Color.parseColor("#262626"));
                                    }
                                })
                        .addSheetItem("女", ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        sexValue = "2";
                                        sexText.setText("女");
                                        sexText.setTextColor(Color.parseColor("#262626"));
                                    }
                                })
                        .show();
            }
        });

        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen image comes back through onActivityResult with REQUEST_PICK_IMAGE.
                showImageSourceSheet(UploadPersonInfoActivity.this, REQUEST_PICK_IMAGE, 1);

            }
        });

        configImagePicker();
        // The presenter gets this activity as its PersonInfoView, so upload results come back to
        // onImageUrlReceived or onUploadFailed.
        imageUploader = new ImageUploadPresenter(this);
        // Credentials start loading as soon as the screen opens, so they are usually ready by the
        // time an avatar is picked.
        loadCredentials();




    }


    /**
     * Sends every field, including avatarUrl, which may still be empty. On code 1 it shows a
     * toast, finishes the screen and posts UserInfoChangedEvent; any other code shows the server's
     * msg.
     */
    private void submitUserInfo() {
        showLoading();
        OkGo.<String>post(ApiUrls.UPDATE_USER_URL)
                .tag(this)
                .headers("AccessToken", UserUtils.getToken())
                .params("nick_name", UIUtils.getEdittext(nameEdit))
                .params("head_img", avatarUrl)
                .params("sex", sexValue)
                .params("birthday", birthdayValue)
                .params("signature", UIUtils.getEdittext(signatureEdit))
                .params("authName", UIUtils.getEdittext(trueNameEdit))
                .params("idNumber", UIUtils.getEdittext(idCardEdit))

                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtils.i("updateUser---------" + s);
                        try {
                            StateBean bean = GsonUtil.GsonToBean(s, StateBean.class);
                            if (bean.code == 1) {
                                ToastUtils.show("信息提交成功");
                                UploadPersonInfoActivity.this.finish();
                                // finish() does not stop this method, so the event is still posted
                                // after the screen starts closing.
                                EventBus.getDefault().post(new UserInfoChangedEvent());
                            } else {
                                ToastUtils.show(bean.msg);
                            }
                        } catch (Exception e) {
                            ToastUtils.show("数据异常");
                        }
                        // Placed after the try/catch so the loading view is hidden on success, on
                        // a server-side failure code and on a parse error.
                        hideLoading();
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        ToastUtils.show("网络异常");
                        hideLoading();
                    }
                });


    }


    // Shows the uploaded avatar on the main thread
    @SuppressLint("HandlerLeak")
    private Handler imageHandler = new Handler() {

        // Ignores the message's what value and always loads COS_HOST plus the current avatarUrl,
        // because the stored value is a bucket key and not a full URL.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ImageLoader.getInstance().load_centercrop(UIUtils.getContext(), avatarView, AppConstants.COS_HOST + avatarUrl);
        }

    };

    @Override
    public void onImageUrlReceived(String imageUrl) {
        // avatarUrl is set before the message is sent, so the handler reads the new key. The
        // handler was created on the thread that built the activity, and image loading runs there.
        avatarUrl = imageUrl;
        Message msg = imageHandler.obtainMessage(1);
        imageHandler.sendMessage(msg);
    }

    @Override
    public void onUploadFailed() {
        // The toast is posted through runOnUiThread, so this method can be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.show("上传失败");
            }
        });
    }

    /**
     * Shows loading, then either requests new credentials or parses the cached JSON; each path
     * ends in hideLoading.
     */
    private void loadCredentials() {
        showLoading();
        // Cached upload credentials are reused for 20 minutes
        if ((System.currentTimeMillis() - SpUtils.getLong(AppConstants.SP_KEY_GET_CREDENTIAL_TIME)) > 20 * 60 * 1000) {
            OkGo.<String>post(ApiUrls.GET_CREDENTIAL_URL)
                    .tag(this)
                    .headers("AccessToken", UserUtils.getToken())
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            LogUtils.i("getCredential-----");
                            Credentials cre = GsonUtil.GsonToBean(s, Credentials.class);
                            // Only a body with credentials is cached, with its fetch time; any
                            // other keeps the previous credentials.
                            if (cre != null && cre.getCredentials() != null) {
                                SpUtils.putString(AppConstants.SP_KEY_GET_CREDENTIAL, s);
                                SpUtils.putLong(AppConstants.SP_KEY_GET_CREDENTIAL_TIME, System.currentTimeMillis());
                                credentials = cre;
                            }
                            // Loading is hidden even when the body held no credentials. In that
                            // case credentials stay as they were and may remain null.
                            hideLoading();
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            ToastUtils.show("网络异常");
                            hideLoading();
                            // Retrying calls loadCredentials again. The stored fetch time did not
                            // change, so the cache is still past its limit and the request
                            // repeats.
                            showConfirmDialog("异常提示", "请求腾讯云上传token数据异常", "取消", "重新请求", new ConfirmDialog.OnConfirmClick() {
                                @Override
                                public void onConfirmClick() {
                                    showLoading();
                                    loadCredentials();
                                }
                            });
                        }
                    });
        } else {
            LogUtils.i("getCredential-----ok");
            // The cached JSON is parsed again on each call. A null result keeps the current
            // credentials, which may still be null, and uploadAvatar then reloads them.
            Credentials cre = GsonUtil.GsonToBean(SpUtils.getString(AppConstants.SP_KEY_GET_CREDENTIAL), Credentials.class);
            if (cre != null) {
                credentials = cre;
            }
            hideLoading();
        }


    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on the picker's items result for this request code, and uploads only the first
        // picked image.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == REQUEST_PICK_IMAGE) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if (images != null && images.size() > 0) {

                    uploadAvatar(images.get(0).path);
                }
            }
        }
    }

    /**
     * Decodes a sampled bitmap, compresses it to JPEG at quality 100, decodes that back and saves
     * it through FileUtils. The saved copy, not the original file, is uploaded. Without
     * credentials the picked image is not uploaded: the method shows a toast and starts a
     * credential load, and the user has to pick the image again afterwards.
     */
    private void uploadAvatar(String path) {
        Bitmap bitmap = decodeSampledBitmap(path);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] byteArray = baos.toByteArray();
        Bitmap temp = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
        String pathTemp = FileUtils.saveBitmap(temp);
        if (credentials != null) {
            imageUploader.upload(pathTemp, credentials);
        } else {
            ToastUtils.show("加载上传图片资源中...");
            showLoading();
            loadCredentials();
        }
    }
}
