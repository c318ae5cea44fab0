/*
 * Collects a shop complaint (content, name, phone and an optional order number) with up to three
 * images, and posts it to the server. Picked images are uploaded one at a time through
 * ComplaintPresenter, using upload credentials that loadCredentials either fetches or reuses from
 * SpUtils for up to 20 minutes. Each upload's result comes back through addImage, which keeps
 * local paths and returned URLs in two parallel lists and refreshes ImageGridAdapter through the
 * handler. Credentials must be loaded before uploads start; if they are missing when images
 * return, a credential reload is started instead. Submitting checks the three required fields,
 * then sends all fields with the URLs joined by commas.
 */
package com.lorvonex.banlance.activity.complaint;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lorvonex.banlance.R;
import com.lorvonex.banlance.activity.VpImgActivity;
import com.lorvonex.banlance.base.ApiUrls;
import com.lorvonex.banlance.base.AppConstants;
import com.lorvonex.banlance.base.BaseActivity;
import com.lorvonex.banlance.bean.Credentials;
import com.lorvonex.banlance.bean.StateBean;
import com.lorvonex.banlance.utils.GsonUtil;
import com.lorvonex.banlance.utils.LogUtils;
import com.lorvonex.banlance.utils.SpUtils;
import com.lorvonex.banlance.utils.ToastUtils;
import com.lorvonex.banlance.utils.UIUtils;
import com.lorvonex.banlance.utils.UserUtils;
import com.lorvonex.banlance.view.ConfirmDialog;
import com.lorvonex.banlance.view.TitleBar;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 店铺投诉
 */
public class ComplaintActivity extends BaseActivity implements ComplaintView {
    private static final int FLAG_ONE = 1;
    private EditText contentEdit;
    private EditText nameEdit;
    private EditText phoneEdit;
    private EditText orderNumberEdit;
    private GridView imageGrid;
    private ImageGridAdapter imageAdapter;

    /**
     * imagePaths and imageUrls stay index-aligned: entry i of each describes the same image, and
     * addImage caps both at three.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();
    private ArrayList<String> imageUrls = new ArrayList<>();
    /**
     * Request code passed to the image picker and checked again in onActivityResult.
     */
    public static final int REQUEST_IMAGE_PICK = 0x65;
    /**
     * Null until loadCredentials succeeds from the network or the cache; uploads start only when
     * it is set.
     */
    public Credentials credentials;
    private ComplaintPresenter presenter;
    /**
     * Created on the thread that builds the activity, so message 2 refreshes the grid on that
     * thread whatever thread addImage runs on.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    imageAdapter.setImageUrls(imageUrls);
                    break;
            }
        }
    };

    private TextView submitButton;

    @Override
    protected View createContentView() {
        return UIUtils.inflate(R.layout.activity_complaint);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        TitleBar titleBar = new TitleBar(this);
        titleBar.setLeftIco(R.drawable.back_black).setTitleText("投诉店铺").setLeftIcoListening(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        presenter = new ComplaintPresenter(this);
        bindViews();
        // Started here so credentials are usually ready before the user picks images.
        loadCredentials();
        configImagePicker();
    }

    @Override
    protected void initViews() {

    }

    private void bindViews() {
        submitButton = (TextView) findViewById(R.id.tv_next);
        contentEdit = (EditText) findViewById(R.id.et_intro);
        nameEdit = (EditText) findViewById(R.id.et_name);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        orderNumberEdit = (EditText) findViewById(R.id.et_num);
        imageGrid = (GridView) findViewById(R.id.gv_shop_img);
        // The grid starts empty with room for three images; a click on the add cell passes the
        // number of free slots to the picker, so with one image already added it passes 2.
        imageAdapter = new ImageGridAdapter(this, new ArrayList<String>(), 3, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //启动图片选择器
                showImageSourceSheet(ComplaintActivity.this, REQUEST_IMAGE_PICK, 3 - imagePaths.size());
            }
        });
        imageGrid.setAdapter(imageAdapter);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only content, name and phone are required; the order number may be left blank.
                if (UIUtils.isNull(UIUtils.getEdittext(contentEdit))) {
                    ToastUtils.show("请输入投诉内容");
                    return;
                }
                if (UIUtils.isNull(UIUtils.getEdittext(nameEdit))) {
                    ToastUtils.show("请输入姓名");
                    return;
                }
                if (UIUtils.isNull(UIUtils.getEdittext(phoneEdit))) {
                    ToastUtils.show("请输入联系电话");
                    return;
                }
                submitComplaint();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only picker results with its item result code and this activity's request code are
        // handled.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == REQUEST_IMAGE_PICK) {
                // The picker returns its selections as a serializable list of ImageItem under this
                // key.
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if (images != null) {
                    ArrayList<String> filePaths = new ArrayList<>();
                    for (int i = 0; i < images.size(); i++) {
                        filePaths.add(images.get(i).path);
                    }
                    // Each path is uploaded separately, and every successful upload calls addImage
                    // on its own, so images appear as their uploads finish.
                    if (credentials != null) {
                        for (int i = 0; i < filePaths.size(); i++) {
                            presenter.uploadImage(filePaths.get(i), credentials);
                        }
                    } else {
                        // Here the loading dialog stays up until loadCredentials finishes and
                        // calls hideLoading.
                        ToastUtils.show("加载上传图片资源中...");
                        showLoading();
                        loadCredentials();
                    }

                }
            }
        }
    }

    private void loadCredentials() {
        long now = System.currentTimeMillis();
        long time = SpUtils.getLong(AppConstants.SP_KEY_GET_CREDENTIAL_TIME);
        // 20 * 60 * 1000 is 1,200,000 ms; a save time older than that triggers a fresh request,
        // and anything newer reuses the cached JSON.
        if (now - time > 20 * 60 * 1000) { //20分钟后过期
            OkGo.<String>post(ApiUrls.GET_CREDENTIAL_URL)
                    .tag(this)
                    .headers("AccessToken", UserUtils.getToken())
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            LogUtils.i("getCredential-----");
                            Credentials bean = GsonUtil.GsonToBean(s, Credentials.class);
                            // Caches a response with credentials and its save time so later
                            // screens within the window skip the request.
                            if (bean != null && bean.getCredentials() != null) {
                                SpUtils.putString(AppConstants.SP_KEY_GET_CREDENTIAL, s);
                                SpUtils.putLong(AppConstants.SP_KEY_GET_CREDENTIAL_TIME, System.currentTimeMillis());
                                credentials = bean;
                            }
                            // hideLoading runs even when the reply has no credentials, in which
                            // case credentials keeps its previous value.
                            hideLoading();
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            ToastUtils.show("网络异常");
                            hideLoading();
                            // The confirm button retries the whole fetch and shows the loading
                            // dialog again.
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
            // The cached string is the full response saved on the last success; a null parse
            // leaves credentials as it was.
            Credentials bean = GsonUtil.GsonToBean(SpUtils.getString(AppConstants.SP_KEY_GET_CREDENTIAL), Credentials.class);
            if (bean != null) {
                credentials = bean;
            }
            hideLoading();
        }
    }

    @Override
    public ComplaintActivity getActivity() {
        return this;
    }

    @Override
    public void removeImage(int index) {
        // Removes the same index from both lists so they stay aligned; index is the grid position
        // of the tapped image.
        imagePaths.remove(index);
        imageUrls.remove(index);
        imageAdapter.setImageUrls(imageUrls);
    }

    @Override
    public void addImage(String imagePath, String imgUrl) {
        // Results past the third are dropped, which keeps the grid at three images or fewer even
        // if more uploads finish.
        if (imagePaths.size() < 3) {
            imagePaths.add(imagePath);
            imageUrls.add(imgUrl);
            LogUtils.i("imgUrl----show----" + imgUrl);
            // The grid refresh goes through the handler rather than touching the adapter from
            // here.
            Message msg = handler.obtainMessage(2);
            handler.sendMessage(msg);
        }

    }

    @Override
    public void showImages(ArrayList<String> images) {
        ArrayList<String> realPaths = new ArrayList<>();
        for (int i = 0; i < images.size(); i++) {
            // Stored URLs are relative to COS_HOST, the same prefix the grid uses to load its
            // thumbnails.
            realPaths.add(AppConstants.COS_HOST + images.get(i));
        }
        Intent intent = new Intent(UIUtils.getContext(), VpImgActivity.class);
        intent.putExtra("imgs", realPaths);
        startActivity(intent);
    }


    /**
     * 提交店铺投诉
     */
    private void submitComplaint() {
        showLoading();
        OkGo.<String>post(ApiUrls.COMPLAIN_SHOP_URL)
                .tag(this)
                .headers("AccessToken", UserUtils.getToken())
                .params("shopId", getIntent().getStringExtra("id"))
                .params("complainContent", UIUtils.getEdittext(contentEdit))
                .params("orderNumber", UIUtils.getEdittext(orderNumberEdit))
                .params("phone", UIUtils.getEdittext(phoneEdit))
                .params("name", UIUtils.getEdittext(nameEdit))
                .params("complainImgs", joinUrls(imageUrls))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtils.i("submitShopAuth---------" + s);
                        try {
                            StateBean bean = GsonUtil.GsonToBean(s, StateBean.class);
                            // On code 1 the screen closes; any other code shows the server's
                            // message and leaves the form open for another try.
                            if (bean.code == 1) {
                                ToastUtils.show("店铺投诉成功");
                                finish();
                            } else {
                                ToastUtils.show(bean.msg);
                            }
                        } catch (Exception e) {
                            // A parse failure or a null bean ends here; hideLoading below runs
                            // after every reply.
                            ToastUtils.show("数据异常");
                        }

                        hideLoading();
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        ToastUtils.show("网络异常");
                        hideLoading();
                    }
                });
    }

    /**
     * Joins with commas and no trailing comma: a and b give a,b, a single URL gives just that URL,
     * and an empty list gives no text.
     */
    private String joinUrls(ArrayList<String> urls) {
        String str = "";
        for (int i = 0; i < urls.size(); i++) {
            if (i == (urls.size() - 1)) {
                str += urls.get(i);
            } else {
                str += urls.get(i) + ",";
            }
        }
        LogUtils.i("str----" + str);
        return str;
    }

}
