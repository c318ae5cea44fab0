/*
 * Lets a shop owner edit the shop's avatar, intro text and phone number, and choose whether the
 * phone is public, then saves these to the server. On start the form is filled from values stored
 * in UserUtils, and upload credentials are read from a 20-minute preference cache or fetched
 * again. A picked image is re-encoded to a file and handed to ShopImageUploader. The result comes
 * back through the ShopUpdateCallback methods this class implements and replaces imgUrl. The save
 * button validates the form and posts it; success closes the screen and broadcasts a
 * ShopInfoSavedEvent.
 */
package com.lorvonex.banlance.activity.updateshop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lorvonex.banlance.R;
import com.lorvonex.banlance.base.AppConstants;
import com.lorvonex.banlance.base.ApiUrls;
import com.lorvonex.banlance.base.BaseActivity;
import com.lorvonex.banlance.bean.Credentials;
import com.lorvonex.banlance.bean.StateBean;
import com.lorvonex.banlance.event.ShopInfoSavedEvent;
import com.lorvonex.banlance.utils.FileUtils;
import com.lorvonex.banlance.utils.GsonUtil;
import com.lorvonex.banlance.utils.LogUtils;
import com.lorvonex.banlance.utils.SpUtils;
import com.lorvonex.banlance.utils.TelNumMatch;
import com.lorvonex.banlance.utils.ToastUtils;
import com.lorvonex.banlance.utils.UIUtils;
import com.lorvonex.banlance.utils.UserUtils;
import com.lorvonex.banlance.view.CircularImage;
import com.lorvonex.banlance.view.ConfirmDialog;
import com.lorvonex.banlance.view.TitleBar;
import com.lorvonex.banlance.view.img.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class UpdateShopActivity extends BaseActivity implements ShopUpdateCallback {
    private View headerLayout;
    private CircularImage headerImage;
    private EditText descEdit, phoneEdit;
    private TextView countText;
    private ImageView publicIcon;
    /**
     * Holds 1 when the phone is public and 0 otherwise, set from publicIcon just before each
     * submit.
     */
    private int telPublic;
    /**
     * Set true by checkChanged or by a successful upload and never reset here; when true, the back
     * button asks for confirmation before leaving.
     */
    private boolean changed = false;
    /**
     * Starts as the stored head image and is replaced by an uploaded URL. The handler prepends
     * COS_HOST when it shows an uploaded value, and submitShop removes COS_HOST from whatever is
     * held.
     */
    private String imgUrl = "";
    private ShopImageUploader uploader;

    @Override
    protected View createContentView() {
        return UIUtils.inflate(R.layout.activity_update_shop);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        TitleBar titleBar = new TitleBar(this);
        titleBar.setLeftIco(R.drawable.back_black).setTitleText("我的店铺");
        titleBar.setTitleRight("保存").setTitleRightColor(Color.parseColor("#E52E29"));
        // Checks run in a fixed order: intro, avatar, empty phone, then phone format. The first
        // failure shows a toast and returns, so only a fully valid form reaches submitShop.
        titleBar.setRightTextListening(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UIUtils.isNull(UIUtils.getEdittext(descEdit))) {
                    ToastUtils.show("请输入店铺简介");
                    focusEditText(descEdit);
                    return;
                }
                // Empty only when there was no stored head image and no upload has succeeded.
                if (UIUtils.isNull(imgUrl)) {
                    ToastUtils.show("请上传店铺头像");
                    return;
                }
                if (UIUtils.isNull(UIUtils.getEdittext(phoneEdit))) {
                    ToastUtils.show("请输入手机号");
                    focusEditText(phoneEdit);
                    return;
                }
                if (!TelNumMatch.isValidPhoneNumber(UIUtils.getEdittext(phoneEdit))) {
                    ToastUtils.show("请输入正确的手机号码");
                    focusEditText(phoneEdit);
                    return;
                }
                submitShop();
            }
        });

        titleBar.setLeftIcoListening(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Must run first, because changed is only raised here or by an upload and is read
                // right below.
                checkChanged();
                if (changed) {
                    showConfirmDialog("确定退出", "退出信息将不会被保存", "取消", "退出", new ConfirmDialog.OnConfirmClick() {
                        @Override
                        public void onConfirmClick() {
                            UpdateShopActivity.this.finish();
                        }
                    });
                } else {
                    UpdateShopActivity.this.finish();
                }
            }
        });
        // Created before bindViews wires the avatar picker, so uploadImage always finds it set
        // once an image comes back.
        uploader = new ShopImageUploader(this);
        bindViews();
        loadCredentials();
    }

    /**
     * Compares the trimmed field text with the stored values, and the icon state with the stored
     * "1" flag. For example, a stored intro "abc" against a field holding "abc " trims to equal
     * and counts as unchanged. The flag is only ever raised here, and any exception, such as a
     * null stored value, leaves it as it was.
     */
    private void checkChanged() {
        try {
            if (!phoneEdit.getText().toString().trim().equals(UserUtils.getShopPhoneNumber())) {
                changed = true;
            }
            if (!descEdit.getText().toString().trim().equals(UserUtils.getShopDesc())) {
                changed = true;
            }
            if (UserUtils.getIsPublicTel().equals("1")) {
                if (!publicIcon.isSelected()) {
                    changed = true;
                }
            } else {
                if (publicIcon.isSelected()) {
                    changed = true;
                }
            }
        } catch (Exception e) {

        }
    }

    private void bindViews() {
        headerImage = (CircularImage) findViewById(R.id.civ_header);
        countText = (TextView) findViewById(R.id.tv_text_count);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        descEdit = (EditText) findViewById(R.id.et_shop_desc);
        // Recomputes the counter on every edit, so 12 characters show "12/100" and an empty field
        // shows "0/100".
        descEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!UIUtils.isNull(UIUtils.getEdittext(descEdit)))
                    countText.setText(UIUtils.getEdittext(descEdit).length() + "/100");
                else
                    countText.setText("0/100");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        publicIcon = (ImageView) findViewById(R.id.iv_public);
        // This default is overridden a few lines below by the stored public-phone flag.
        publicIcon.setSelected(true);
        publicIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publicIcon.setSelected(!publicIcon.isSelected());
            }
        });
        headerLayout = findViewById(R.id.rl_choose_header);
        headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImageSourceSheet(UpdateShopActivity.this, REQUEST_IMAGE, 1);
            }
        });
        // Shows the stored head image URL as is, without the COS_HOST prefix that the handler adds
        // for uploaded paths.
        ImageLoader.getInstance().load_centercrop(UIUtils.getContext(), headerImage, UserUtils.getHeadImg());
        descEdit.setText(UserUtils.getShopDesc());
        if (!UIUtils.isNull(UIUtils.getEdittext(descEdit)))
            countText.setText(UIUtils.getEdittext(descEdit).length() + "/100");
        else
            countText.setText("0/100");

        phoneEdit.setText(UserUtils.getShopPhoneNumber());
        // Seeded from the stored head image so that saving works without a new upload.
        imgUrl = UserUtils.getHeadImg();
        if (UserUtils.getIsPublicTel().equals("1")) {
            publicIcon.setSelected(true);
        } else {
            publicIcon.setSelected(false);
        }
        configImagePicker();
    }

    /**
     * Passed to showImageSourceSheet and matched in onActivityResult, so results from other
     * requests are ignored.
     */
    public static final int REQUEST_IMAGE = 100;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1004: result code of the image picker when items were chosen
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            // Only the first chosen image is uploaded; any others in the list are ignored.
            if (data != null && requestCode == REQUEST_IMAGE) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if (images != null && images.size() > 0) {
                    uploadImage(images.get(0).path);
                }
            }
        }
    }

    /**
     * Stays null until loadCredentials parses a usable response or cached body; uploadImage checks
     * it before uploading.
     */
    public Credentials credentials;

    private void loadCredentials() {
        // 20 × 60 × 1000 = 1,200,000 ms, so a cache older than 20 minutes triggers a network
        // fetch. Otherwise the cached body is parsed without a request.
        if (System.currentTimeMillis() - SpUtils.getLong(AppConstants.SP_KEY_GET_CREDENTIAL_TIME) > 20 * 60 * 1000) {
            OkGo.<String>post(ApiUrls.GET_CREDENTIAL_URL).tag(this).headers("AccessToken", UserUtils.getToken()).execute(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    LogUtils.i("getCredential-----received");
                    Credentials credentials = GsonUtil.GsonToBean(s, Credentials.class);
                    // A response without credentials keeps the ones already held and is not
                    // cached; a good one is stored with its fetch time, so the age check above
                    // stays in step with the cached body.
                    if (credentials != null && credentials.getCredentials() != null) {
                        SpUtils.putString(AppConstants.SP_KEY_GET_CREDENTIAL, s);
                        SpUtils.putLong(AppConstants.SP_KEY_GET_CREDENTIAL_TIME, System.currentTimeMillis());
                        UpdateShopActivity.this.credentials = credentials;
                    }
                    // hideLoading runs on every branch so it pairs with the showLoading in
                    // uploadImage; when nothing was shown, it is simply called anyway.
                    hideLoading();
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    super.onError(call, response, e);
                    ToastUtils.show("网络异常");
                    hideLoading();
                }
            });
        } else {
            // A cached body that parses to null leaves any credentials already held untouched.
            Credentials credentials = GsonUtil.GsonToBean(SpUtils.getString(AppConstants.SP_KEY_GET_CREDENTIAL), Credentials.class);
            if (credentials != null)
                UpdateShopActivity.this.credentials = credentials;
            hideLoading();
        }

    }


    /**
     * Raises changed so leaving now asks for confirmation, and sends the header redraw through the
     * handler instead of touching the view from the callback's thread.
     */
    @Override
    public void onUploadSuccess(String url) {
        LogUtils.i("imgUrl-----" + url);
        imgUrl = url;
        changed = true;
        Message message = handler.obtainMessage(1);
        handler.sendMessage(message);
    }

    @Override
    public void onUploadFailed() {
        // runOnUiThread keeps the toast on the main thread whichever thread reports the failure.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.show("上传失败");
            }
        });
    }

    /**
     * A Handler built with no looper binds to the thread that runs this field initializer, which
     * is the activity's main thread. Only what == 1, sent by onUploadSuccess, is acted on.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // Uploaded values are paths, so COS_HOST is prepended to form the URL that is
                // displayed.
                ImageLoader.getInstance().load_centercrop(UIUtils.getContext(), headerImage, AppConstants.COS_HOST + imgUrl);
            }
        }
    };

    /**
     * Decodes the picked file through decodeSampledBitmap, re-encodes it as JPEG at quality 100,
     * decodes those bytes again, and saves the result to a new file whose path is uploaded.
     * Without credentials it shows loading and fetches them instead; this pick is then not
     * uploaded, and picking again after the credentials arrive uploads it.
     */
    private void uploadImage(String path) {
        Bitmap bitm = decodeSampledBitmap(path);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // 把压缩后的数据存放到baos中
        byte[] bytes = baos.toByteArray();
        Bitmap newBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        String newPath = FileUtils.saveBitmap(newBitmap);

        if (credentials != null)
            uploader.uploadImage(newPath, credentials);
        else {
            ToastUtils.show("加载上传图片资源中...");
            showLoading();
            loadCredentials();
        }
    }

    /**
     * Joins with commas and no trailing comma: ["a", "b", "c"] gives "a,b,c", one item gives that
     * item, and an empty list gives "".
     */
    private String joinPaths(ArrayList<String> paths) {
        String str = "";
        for (int i = 0; i < paths.size(); i++) {
            if (i == paths.size() - 1) {
                str += paths.get(i);
            } else {
                str += paths.get(i) + ",";
            }
        }
        LogUtils.i("str----" + str);
        return str;
    }

    /**
     * Shows loading at once; each response branch below calls hideLoading again. headImg, intro,
     * tel and telPublic are sent as form parameters with the stored access token.
     */
    private void submitShop() {
        showLoading();
        if (publicIcon.isSelected()) {
            telPublic = 1;
        } else {
            telPublic = 0;
        }
        OkGo.<String>post(ApiUrls.UPDATE_SHOP_URL).tag(this).headers("AccessToken", UserUtils.getToken())
                .params("headImg", imgUrl.replace(AppConstants.COS_HOST, ""))
                .params("intro", UIUtils.getEdittext(descEdit))
                .params("tel", UIUtils.getEdittext(phoneEdit))
                .params("telPublic", telPublic)

                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtils.i("updateShop---------" + s);
                        try {
                            StateBean stateBean = GsonUtil.GsonToBean(s, StateBean.class);
                            // Only code 1 counts as saved; any other code shows the server's msg.
                            // A body that fails to parse, or a null bean, falls into the catch and
                            // shows the data-error toast.
                            if (stateBean.code == 1) {
                                //上传成功
                                ToastUtils.show("修改店铺信息成功");
                                // finish does not end this method, so the event is still posted
                                // and hideLoading still runs afterwards.
                                finish();
                                EventBus.getDefault().post(new ShopInfoSavedEvent());
                            } else {
                                ToastUtils.show(stateBean.msg);
                            }
                        } catch (Exception e) {
                            ToastUtils.show("数据异常");
                        }
                        hideLoading();
                    }

                    // Network failures only show a toast and hide loading; the form stays as
                    // entered, so the user can tap save again.
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        ToastUtils.show("网络异常");
                        hideLoading();
                    }
                });
    }
}
