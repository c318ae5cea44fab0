/*
 * This second verification page collects the legal person's name, ID number and phone, plus front
 * and back ID-card photos, and submits them with shop data passed in from the first page. Tapping
 * a photo opens the image picker. The picked file is re-encoded, saved, and uploaded through
 * ImageUploadHelper with temporary COS credentials, which loadCredentials fetches or reuses from
 * preferences for 20 minutes. Upload results come back through the ShopInfoView callbacks, which
 * store the object key and post a Handler message so the ImageView loads on the main thread.
 * Submit checks fields in a fixed order. On success code 1 it closes this page and
 * UploadShopActivity and posts ShopAuthSubmittedEvent.
 */
package com.lorvonex.banlance.activity.uploadshopinfo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.lorvonex.banlance.bean.HomeDataBean;
import com.lorvonex.banlance.bean.StateBean;
import com.lorvonex.banlance.event.ShopAuthSubmittedEvent;
import com.lorvonex.banlance.utils.FileUtils;
import com.lorvonex.banlance.utils.GsonUtil;
import com.lorvonex.banlance.utils.LogUtils;
import com.lorvonex.banlance.utils.RegexUtil;
import com.lorvonex.banlance.utils.SpUtils;
import com.lorvonex.banlance.utils.TelNumMatch;
import com.lorvonex.banlance.utils.ToastUtils;
import com.lorvonex.banlance.utils.UIUtils;
import com.lorvonex.banlance.utils.UserUtils;
import com.lorvonex.banlance.view.TitleBar;
import com.lorvonex.banlance.view.img.ImageLoader;

import org.greenrobot.eventbus.EventBus;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 完善店铺信息页2
 */
public class UploadShopPersonInfoActivity extends BaseActivity implements ShopInfoView{

    private EditText etPersonName,etPersonCard,etPhone;
    private ImageView ivFront,ivBack;
    private TextView tvSubmit;
    /**
     * Passed to the picker sheet. onActivityResult accepts only these two codes.
     */
    public static final int REQUEST_CODE_FRONT = 100;
    public static final int REQUEST_CODE_BACK = 101;
    /**
     * Set by whichever photo was tapped. handleSelectedImage reads this flag, not the request
     * code, to decide between front and back.
     */
    private boolean isFront;

    private ImageUploadHelper imageUploader ;

    /**
     * Holds the host-less COS object key. The host is prepended for display and left off when
     * submitting.
     */
    private String frontImageUrl ;//法人正面照
    private String backImageUrl ;//法人反面照

    /**
     * Created without a Looper argument, so it binds to the thread constructing the activity, the
     * main thread. Upload callbacks use it to update ImageViews. Message 1 reloads the front image
     * and message 2 the back image, each from the current key field.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    ImageLoader.getInstance().load_centercrop(UIUtils.getContext(),ivFront,AppConstants.COS_HOST+frontImageUrl);
                    break;
                case 2:
                    ImageLoader.getInstance().load_centercrop(UIUtils.getContext(),ivBack,AppConstants.COS_HOST+backImageUrl);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Stays null until loadCredentials parses a response or cached copy. handleSelectedImage
     * checks for null before uploading.
     */
    public Credentials credentials;

    /**
     * Set only when an "info" extra is present, which means editing an earlier submission.
     * Otherwise it stays null and the form starts empty.
     */
    private HomeDataBean.Result shopInfo ;

    @Override
    protected void initViews() {
        if (getIntent().hasExtra("info")){
            shopInfo = (HomeDataBean.Result) getIntent().getSerializableExtra("info");
        }
    }

    @Override
    protected View createContentView() {
        return UIUtils.inflate(R.layout.activity_upload_shop_person_info);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        //初始化标题栏
        TitleBar mTitleBar= new TitleBar(this);
        mTitleBar.setLeftIco(R.drawable.back_black)
                .setTitleText("2/2")
                .setLeftIcoListening(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closes only this page, returning to the first step.
                        finish();
                    }
                });

        imageUploader = new ImageUploadHelper(this);

        etPersonName = (EditText) getView(R.id.et_person_name);
        etPersonCard = (EditText) getView(R.id.et_person_card);
        etPhone = (EditText) getView(R.id.et_phone);
        ivFront = (ImageView)getView(R.id.iv_zheng);
        ivBack = (ImageView)getView(R.id.iv_fan);
        tvSubmit = (TextView) getView(R.id.tv_submit);

        ivFront.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isFront = true;
                showImageSourceSheet(UploadShopPersonInfoActivity.this,REQUEST_CODE_FRONT, 1);
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isFront = false;
                showImageSourceSheet(UploadShopPersonInfoActivity.this,REQUEST_CODE_BACK, 1);
            }
        });


        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order and stop at the first failure. The order is phone empty,
                // phone format, ID empty, ID format, name, front photo, back photo. Text-field
                // failures also move focus to that field.
                if (UIUtils.isNull(UIUtils.getEdittext(etPhone))){
                    ToastUtils.show("请输入手机号码");
                    focusEditText(etPhone);
                }else if (!TelNumMatch.isValidPhoneNumber(etPhone.getText().toString().trim())){
                    ToastUtils.show("请输入正确的手机号码");
                    focusEditText(etPhone);
                }else if(UIUtils.isNull(UIUtils.getEdittext(etPersonCard))){
                    ToastUtils.show("请输入身份证号");
                    focusEditText(etPersonCard);
                }else if (!RegexUtil.isRealIDCard(etPersonCard.getText().toString().trim())){
                    ToastUtils.show("请输入正确的身份证号");
                    focusEditText(etPersonCard);
                }else if (UIUtils.isNull(UIUtils.getEdittext(etPersonName))){
                    ToastUtils.show("请选择姓名");
                    focusEditText(etPersonName);
                }else if(UIUtils.isNull(frontImageUrl)){
                    ToastUtils.show("请上传身份证正面照片");
                }else if (UIUtils.isNull(backImageUrl)){
                    ToastUtils.show("请上传身份证反面照片");
                }else{
                    submitAuth();
                }
            }
        });

        // Called early so credentials are usually ready before the first photo is picked.
        loadCredentials();

        if (shopInfo !=null){
            etPersonCard.setText(shopInfo.idCard);
            etPersonName.setText(shopInfo.userName);
            etPhone.setText(shopInfo.tel);
            // Expects idCardImg to hold at least two comma-separated URLs, front first. For
            // example, COS_HOST+"/a.png,"+COS_HOST+"/b.png" yields keys "/a.png" and "/b.png".
            // Stripping the host makes these match the keys uploads produce, so submit sends the
            // same form either way.
            String[] imgs = shopInfo.idCardImg.split(",");
            frontImageUrl = imgs[0].replace(AppConstants.COS_HOST, "");
            backImageUrl = imgs[1].replace(AppConstants.COS_HOST, "");
            ImageLoader.getInstance().load_centercrop(UIUtils.getContext(),ivFront,AppConstants.COS_HOST+frontImageUrl);
            ImageLoader.getInstance().load_centercrop(UIUtils.getContext(),ivBack,AppConstants.COS_HOST+backImageUrl);
        }

        configImagePicker();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the current photos and keys unchanged.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        // Both branches behave the same. The request code only filters out other results, and only
        // the first picked item is used.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS && data != null && requestCode == REQUEST_CODE_FRONT) {
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
            if (images != null && images.size() > 0) {
                handleSelectedImage(images.get(0).path);
            }
        }else if (resultCode == ImagePicker.RESULT_CODE_ITEMS && data != null && requestCode == REQUEST_CODE_BACK) {
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
            if (images != null && images.size() > 0) {
                handleSelectedImage(images.get(0).path);
            }
        }
    }

    /**
     * 处理选择的图片
     */
    private void handleSelectedImage(String path) {
        // The bitmap is compressed to JPEG at quality 100, decoded again and saved as a new file
        // by FileUtils. That new file's path, not the picked one, is what gets uploaded.
        Bitmap bitmap = decodeSampledBitmap(path);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] imagedata = baos.toByteArray();
        String imgPath = FileUtils.saveBitmap(BitmapFactory.decodeByteArray(imagedata, 0, imagedata.length));
        if (isFront){
            // Without credentials this image is not uploaded. The branch only starts loading
            // credentials, and the user must pick the photo again once they arrive.
            if (credentials != null) {
                imageUploader.uploadFrontImage(imgPath, credentials);
            } else {
                ToastUtils.show("加载上传图片资源中...");
                showLoading();
                loadCredentials();
            }
        }else{
            if (credentials != null) {
                imageUploader.uploadBackImage(imgPath, credentials);
            } else {
                ToastUtils.show("加载上传图片资源中...");
                showLoading();
                loadCredentials();
            }
        }
    }

    /**
     * 获取临时密钥
     */
    private void loadCredentials() {
        // 20 * 60 * 1000 = 1,200,000 ms. For example, a fetch stored 25 minutes ago gives
        // 1,500,000 > 1,200,000, so a new request is made. One stored 5 minutes ago reuses the
        // cached JSON.
        if ((System.currentTimeMillis() - SpUtils.getLong(AppConstants.SP_KEY_GET_CREDENTIAL_TIME)) > 20 * 60 * 1000) {
            OkGo.post(ApiUrls.GET_CREDENTIAL_URL)
                    .tag(this)
                    .headers("AccessToken", UserUtils.getToken())
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            Credentials bean = GsonUtil.GsonToBean(s, Credentials.class);
                            // A response without credentials keeps the previous ones and is not
                            // cached; a good one is cached together with its fetch time so the next
                            // page within 20 minutes can reuse it without a request.
                            if (bean != null && bean.getCredentials() != null) {
                                SpUtils.putString(AppConstants.SP_KEY_GET_CREDENTIAL, s);
                                SpUtils.putLong(AppConstants.SP_KEY_GET_CREDENTIAL_TIME, System.currentTimeMillis());
                                credentials = bean;
                            }
                            // This also closes the spinner that handleSelectedImage opened while
                            // credentials were missing.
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
            // Reuses the cached response body. An unparsable or absent cache leaves the current
            // credentials, possibly still null.
            Credentials bean = GsonUtil.GsonToBean(SpUtils.getString(AppConstants.SP_KEY_GET_CREDENTIAL), Credentials.class);
            if (bean != null) {
                credentials = bean;
            }
            hideLoading();
        }
    }

    /**
     * 提交认证
     */
    private void submitAuth(){
        showLoading();
       // Shop fields come from intent extras set by the first page. Only the legal-person fields
       // and ID photo keys come from this page, and state is always sent as "0".
       OkGo.post(ApiUrls.SUBMIT_SHOP_AUTH_URL)
               .tag(this)
               .headers("AccessToken", UserUtils.getToken())
               .params("userId",UserUtils.getUserId())//	用户id
               .params("state","0")
               .params("provinceId",getIntent().getStringExtra("provinceId"))//	申请店铺所在省
               .params("cityId",getIntent().getStringExtra("cityId"))//		申请店铺所在市
               .params("headImg",getIntent().getStringExtra("headerUrl"))//	头像照片路径
               .params("name",getIntent().getStringExtra("et_shop_name"))//		店铺名称
               .params("intro",getIntent().getStringExtra("et_shop_desc"))//		店铺介绍
               .params("area",getIntent().getStringExtra("cityInfo"))//		服务区域
               .params("shopImg",joinImageUrls(getIntent().getStringArrayListExtra("shopUrlPics")))//		店铺照片
               .params("license",joinImageUrls(getIntent().getStringArrayListExtra("businessUrlPics")))//		营业执照
               .params("userName",UIUtils.getEdittext(etPersonName))//		法人名称
               .params("idCard",UIUtils.getEdittext(etPersonCard))//		法人身份证号码
               .params("tel",UIUtils.getEdittext(etPhone))//		法人手机号码
               .params("idCardImg",frontImageUrl+","+backImageUrl)//		正反面照片，逗号拼接
               .execute(new StringCallback() {
                   @Override
                   public void onSuccess(String s, Call call, Response response) {
                       LogUtils.i("submitShopAuth---------"+s);
                       try {
                           StateBean stateBean = GsonUtil.GsonToBean(s,StateBean.class);
                           // Code 1 closes this page and the first page, then posts the event for
                           // other screens. Any other code shows the server's msg.
                           if (stateBean.code == 1){//提交成功
                               ToastUtils.show("提交认证成功");
                               finish();
                               UIUtils.finishActivity(UploadShopActivity.class);
                               EventBus.getDefault().post(new ShopAuthSubmittedEvent());
                           }else{
                               ToastUtils.show(stateBean.msg);
                           }
                       }catch (Exception e){
                           ToastUtils.show("数据异常");
                       }
                       // Runs after success, a server-reported failure or a parse error alike.
                       hideLoading();
                   }

                   @Override
                   public void onError(Call call, Response response, Exception e) {
                       ToastUtils.show("网络异常");
                       hideLoading();
                   }
               });
    }

    @Override
    public void onFrontImageUploaded(String url) {
        // Stores the key first, because the Handler reads frontImageUrl when it later handles
        // message 1.
        frontImageUrl = url;
        Message message = handler.obtainMessage(1);
        handler.sendMessage(message);
    }

    @Override
    public void onBackImageUploaded(String url) {
        // Stores the key before posting message 2, which reloads ivBack from backImageUrl.
        backImageUrl = url;
        Message message = handler.obtainMessage(2);
        handler.sendMessage(message);
    }

    /**
     * 将数组转为逗号拼接的字符串
     * @param urls
     */
    private String joinImageUrls(ArrayList<String> urls){
        // Joins with commas and no trailing comma. For example, ["/a.png","/b.png","/c.png"]
        // becomes "/a.png,/b.png,/c.png", and an empty list gives "".
        String str = "";
        for (int i = 0;i<urls.size();i++){
            if (i == urls.size()-1){
                str = str+urls.get(i);
            }else{
                str = str+urls.get(i)+",";
            }
        }
        LogUtils.i("str----"+str);
        return str;
    }

    /**
     * 上传店铺图片
     * @param imgPath
     */
    @Override
    public void onHeaderImageUploaded(String imgPath) {

    }

    @Override
    public Activity getShopActivity() {
        // ImageUploadHelper uses this activity to post failure toasts onto the UI thread.
        return this;
    }

    /**
     * This page has no shop-photo or license grids, so this callback and the other shop, business
     * and header callbacks below do nothing here.
     */
    @Override
    public void deleteShopImage(int position) {

    }

    @Override
    public void onKeyedShopImageUploaded(String key, String imgPath) {

    }

    @Override
    public void deleteBusinessImage(int position) {

    }

    @Override
    public void onKeyedBusinessImageUploaded(String key, String imgPath) {

    }

    @Override
    public void previewImages(ArrayList<String> images) {
        // Passes the key list under "imgs" to VpImgActivity.
        Intent it = new Intent(UIUtils.getContext(),VpImgActivity.class);
        it.putExtra("imgs",images);
        startActivity(it);
    }
}
