/*
 * Collects a shop's name, description, area, avatar, up to three storefront photos and up to three
 * business-license images, then passes them to UploadShopPersonInfoActivity. Images are chosen
 * through ImagePicker and uploaded by an ImageUploadHelper that is built with this activity as its
 * ShopInfoView. They are kept as keys without COS_HOST, and the host is added back only when an
 * image is shown. Credentials come from fetchCredentials, which reuses a copy cached in SpUtils
 * for twenty minutes. A pick made while credentials is null starts a fetch instead of an upload.
 * Upload callbacks update fields and post Handler messages so the views are refreshed on the main
 * thread.
 */
package com.lorvonex.banlance.activity.uploadshopinfo;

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
import android.widget.GridView;
import android.widget.TextView;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;
import com.lorvonex.banlance.R;
import com.lorvonex.banlance.activity.VpImgActivity;
import com.lorvonex.banlance.base.ApiUrls;
import com.lorvonex.banlance.base.AppConstants;
import com.lorvonex.banlance.base.BaseActivity;
import com.lorvonex.banlance.bean.Credentials;
import com.lorvonex.banlance.bean.HomeDataBean;
import com.lorvonex.banlance.utils.FileUtils;
import com.lorvonex.banlance.utils.GsonUtil;
import com.lorvonex.banlance.utils.LogUtils;
import com.lorvonex.banlance.utils.SpUtils;
import com.lorvonex.banlance.utils.ToastUtils;
import com.lorvonex.banlance.utils.UIUtils;
import com.lorvonex.banlance.utils.UserUtils;
import com.lorvonex.banlance.view.ChooseCityJsonDialog;
import com.lorvonex.banlance.view.CircularImage;
import com.lorvonex.banlance.view.ConfirmDialog;
import com.lorvonex.banlance.view.TitleBar;
import com.lorvonex.banlance.view.img.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 填写店铺信息并上传店铺头像、门头照和营业执照
 */
public class UploadShopActivity extends BaseActivity implements ShopInfoView {
    /**
     * Request codes given to the picker so that onActivityResult can tell avatar, storefront and
     * license picks apart.
     */
    public static final int REQUEST_HEADER_IMAGE = 100;
    public static final int REQUEST_SHOP_IMAGE = 101;
    public static final int REQUEST_BUSINESS_IMAGE = 102;

    private ImageUploadHelper uploader;

    private View headerLayout;
    private TextView areaText;
    private EditText shopNameEdit;
    private EditText shopDescEdit;
    private TextView descCountText;
    private TextView nextButton;

    private GridView shopImageGrid;
    private GridView businessImageGrid;

    private ImageGridAdapter shopImageAdapter;
    private ImageGridAdapter businessImageAdapter;

    private CircularImage headerImage;

    private boolean shopPicking = true;  // 到底是在选择门头照片，还是在选择营业执照

    /**
     * For each image the Paths list and the Urls list hold matching entries at the same index.
     * Paths holds the local file path of a new pick and sets how many more images may be picked.
     * Urls holds the key that the adapter shows and that is sent onward. For prefilled images both
     * lists hold the same key.
     */
    private ArrayList<String> shopImagePaths = new ArrayList<>();
    private ArrayList<String> businessImagePaths = new ArrayList<>();

    private ArrayList<String> shopImageUrls = new ArrayList<>();
    private ArrayList<String> businessImageUrls = new ArrayList<>();
    //保存三个城市数据
    private String cityInfo = "";


    //省id
    private String provinceId;
    //市id
    private String cityId;

    /**
     * Non-null only when the activity was started with an "info" extra; it puts initData into edit
     * mode, and the next button forwards it.
     */
    private HomeDataBean.Result shopInfo;
    /**
     * Key of the uploaded avatar without COS_HOST; while it is empty the next step is blocked.
     */
    private String headerUrl = "";

    @Override
    protected void initViews() {
        if(getIntent().hasExtra("info")){
            shopInfo = (HomeDataBean.Result) getIntent().getSerializableExtra("info") ;
        }
    }

    @Override
    protected View createContentView() {
        return UIUtils.inflate(R.layout.activity_upload_shop);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        TitleBar titleBar = new TitleBar(this);
        titleBar.setLeftIco(R.drawable.back_black)
                .setTitleText("1/2")
                .setLeftIcoListening(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showConfirmDialog("确定退出", "退出信息将不会被保存", "取消", "退出", new ConfirmDialog.OnConfirmClick() {
                    @Override
                    public void onConfirmClick() {
                        finish();
                    }
                });
            }
        });
        uploader = new ImageUploadHelper(this);
        bindViews();
        fetchCredentials();
        //如果shopInfo不等于空，那么说明是编辑商户信息
        if(shopInfo !=null){
            // The stored values are full URLs, so COS_HOST is stripped to match the keys from new
            // uploads and added back for loading; a URL without that host is kept as it is.
            headerUrl = shopInfo.headImg.replace(AppConstants.COS_HOST,"");
            ImageLoader.getInstance().load_centercrop(UIUtils.getContext(),headerImage,AppConstants.COS_HOST+headerUrl);
            shopNameEdit.setText(shopInfo.name);
            shopDescEdit.setText(shopInfo.intro);
            areaText.setText(shopInfo.area);
            areaText.setTextColor(Color.parseColor("#262626"));
            cityInfo = shopInfo.area;
            provinceId =shopInfo.provinceId;
            cityId = shopInfo.cityId;
            // Each comma-separated entry fills both lists; for example "H/a.png,H/b.png" with H
            // equal to COS_HOST gives "/a.png" and "/b.png". An empty string still yields one
            // empty entry.
            String[] shopImgs = shopInfo.shopImg.split(",");
            for(int i = 0;i<shopImgs.length;i++){
                shopImagePaths.add(shopImgs[i].replace(AppConstants.COS_HOST,""));
                shopImageUrls.add(shopImgs[i].replace(AppConstants.COS_HOST,""));
            }
            shopImageAdapter.setImages(shopImageUrls);
            String[] license = shopInfo.license.split(",");
            for(int i = 0;i<license.length;i++){
                businessImagePaths.add(license[i].replace(AppConstants.COS_HOST,""));
                businessImageUrls.add(license[i].replace(AppConstants.COS_HOST,""));
            }
            businessImageAdapter.setImages(businessImageUrls);

        }
    }

    private void bindViews() {
        headerImage = (CircularImage) findViewById(R.id.civ_header);
        shopNameEdit = (EditText) findViewById(R.id.et_shop_name);
        shopDescEdit = (EditText) findViewById(R.id.et_shop_desc);
        shopDescEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                // Shows the current length out of 100, for example "12/100" after twelve
                // characters, or "0/100" for empty text; the counter itself does not cap input.
                if (!UIUtils.isNull(UIUtils.getEdittext(shopDescEdit))) {
                    descCountText.setText(UIUtils.getEdittext(shopDescEdit).length() + "/100");
                } else {
                    descCountText.setText("0/100");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        areaText = (TextView) findViewById(R.id.tv_shop_area);
        nextButton = (TextView) findViewById(R.id.tv_next);
        descCountText = (TextView) findViewById(R.id.tv_text_count);
        shopImageGrid = (GridView) findViewById(R.id.gv_shop_img);
        businessImageGrid = (GridView) findViewById(R.id.gv_shop_bussiness);
        headerLayout = findViewById(R.id.rl_choose_header);
        headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The avatar picker allows one image, and only the first result is uploaded.
                showImageSourceSheet(UploadShopActivity.this, REQUEST_HEADER_IMAGE, 1);
            }
        });
        findViewById(R.id.ll_choose_address).setOnClickListener(new View.OnClickListener() {
            private ChooseCityJsonDialog chooseCityDialog;

            @Override
            public void onClick(View view) {
                // The dialog is built on the first tap, and later taps show the same instance
                // again.
                if (chooseCityDialog == null) {
                    chooseCityDialog = new ChooseCityJsonDialog(UploadShopActivity.this);
                    chooseCityDialog.show();
                } else {
                    chooseCityDialog.show();
                }
            }
        });
        shopImageAdapter = new ImageGridAdapter(UploadShopActivity.this, "shop", new ArrayList<String>(), 3, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shopPicking = true;
                // The limit is the number of free slots out of three, so with one storefront photo
                // present the picker allows two more. Paths are added only when an upload
                // finishes, so images still uploading do not lower the limit.
                showImageSourceSheet(UploadShopActivity.this, REQUEST_SHOP_IMAGE, 3 - shopImagePaths.size());
            }
        });
        businessImageAdapter = new ImageGridAdapter(UploadShopActivity.this, "bussiness", new ArrayList<String>(), 3, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shopPicking = false;
                showImageSourceSheet(UploadShopActivity.this, REQUEST_BUSINESS_IMAGE, 3 - businessImagePaths.size());
            }
        });
        shopImageGrid.setAdapter(shopImageAdapter);
        businessImageGrid.setAdapter(businessImageAdapter);
        //下一步
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in this order and stop at the first missing field with one toast;
                // only when all six pass are the values forwarded.
                if (UIUtils.isNull(UIUtils.getEdittext(shopNameEdit))) {
                    ToastUtils.show("请输入店铺名称");
                    focusEditText(shopNameEdit);
                } else if (UIUtils.isNull(UIUtils.getEdittext(shopDescEdit))) {
                    ToastUtils.show("请输入店铺简介");
                    focusEditText(shopDescEdit);
                } else if (UIUtils.isNull(cityInfo)) {
                    ToastUtils.show("请选择店铺地址");
                } else if (UIUtils.isNull(headerUrl)) {
                    ToastUtils.show("请上传店铺头像");
                } else if (shopImageUrls.size() == 0) {
                    ToastUtils.show("请上传店铺照片");
                } else if (businessImageUrls.size() == 0) {
                    ToastUtils.show("请上传店铺营业执照");
                } else {
                    Intent intent = new Intent(UIUtils.getContext(), UploadShopPersonInfoActivity.class);
                    intent.putExtra("et_shop_name", UIUtils.getEdittext(shopNameEdit));
                    intent.putExtra("et_shop_desc", UIUtils.getEdittext(shopDescEdit));
                    intent.putExtra("cityInfo", cityInfo);
                    intent.putExtra("headerUrl", headerUrl);
                    // These lists hold keys without COS_HOST, and so does headerUrl.
                    intent.putExtra("shopUrlPics", shopImageUrls);
                    intent.putExtra("businessUrlPics", businessImageUrls);
                    intent.putExtra("provinceId",provinceId);
                    intent.putExtra("cityId",cityId);
                    // In edit mode the original object is forwarded under the same "info" key it
                    // arrived with.
                    if(shopInfo!=null){
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("info",shopInfo);
                        intent.putExtras(bundle);
                    }
                    startActivity(intent);
                }

            }
        });
        configImagePicker();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //头像设置
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS && data != null && requestCode == REQUEST_HEADER_IMAGE) {
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
            if (images != null && images.size() > 0) {
                uploadHeaderImage(images.get(0).path);
            }
        }
        //门头照设置
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS && data != null && requestCode == REQUEST_SHOP_IMAGE) {
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
            if (images != null) {
                ArrayList<String> paths = new ArrayList<>();
                for (int i = 0; i < images.size(); i++) {
                    paths.add(images.get(i).path);
                }
                // Each picked path is uploaded on its own. When credentials is null the picks are
                // not kept: only the credential fetch starts, and the loading indicator is hidden
                // by fetchCredentials on every path it takes.
                if(credentials!=null){
                    for (int m = 0; m < paths.size(); m++) {
                        uploader.uploadKeyedShopImage(paths.get(m), credentials);
                    }
                }else{
                    ToastUtils.show("加载上传图片资源中...");
                    showLoading();
                    fetchCredentials();
                }

            }
        }
        //营业执照设置
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS && data != null && requestCode == REQUEST_BUSINESS_IMAGE) {
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
            if (images != null) {
                ArrayList<String> paths = new ArrayList<>();
                for (int i = 0; i < images.size(); i++) {
                    paths.add(images.get(i).path);
                }
                if(credentials!=null){
                    for (int n = 0; n < paths.size(); n++) {
                        uploader.uploadKeyedBusinessImage(paths.get(n), credentials);
                    }
                }else{
                    ToastUtils.show("加载上传图片资源中...");
                    showLoading();
                    fetchCredentials();
                }
            }
        }
    }

    /**
     * Stores the area as "province city district" joined by single spaces, e.g. "A B C", along
     * with the province and city ids sent to the next screen.
     */
    public void onCityPicked(String province, String city, String provinceId, String cityId, String district) {
        cityInfo = province + " " + city + " " + district;
        this.cityId = cityId;
        this.provinceId = provinceId;
        areaText.setText(cityInfo);
        areaText.setTextColor(Color.parseColor("#262626"));
    }


    //获取token，临时用户签名
    public Credentials credentials;
    /**
     * Cached credentials are reused while they are at most 20*60*1000 = 1,200,000 ms old. A copy
     * saved 25 minutes ago is 1,500,000 ms old and triggers a POST carrying the user's AccessToken
     * header. Exactly 1,200,000 ms still uses the cache, because the test is strictly
     * greater-than.
     */
    private void fetchCredentials() {
        // 本地缓存的凭证超过20分钟则重新请求，否则使用缓存
        if(System.currentTimeMillis() - SpUtils.getLong(AppConstants.SP_KEY_GET_CREDENTIAL_TIME)> 20*60*1000){
            PostRequest request = OkGo.<String>post(ApiUrls.GET_CREDENTIAL_URL).tag(this)
                    .headers("AccessToken", UserUtils.getToken());
            request.execute(new StringCallback(){
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    LogUtils.i("getCredential-----success");
                    // The raw response and its time are cached only when it parses and has inner
                    // credentials; otherwise the field and the cache time stay as they were, and
                    // the next call goes to the network again.
                    Credentials bean = GsonUtil.GsonToBean(s, Credentials.class);
                    if (bean != null && bean.getCredentials() != null) {
                        //缓存凭证及获取时间
                        SpUtils.putString(AppConstants.SP_KEY_GET_CREDENTIAL, s);
                        SpUtils.putLong(AppConstants.SP_KEY_GET_CREDENTIAL_TIME,System.currentTimeMillis());
                        credentials = bean;
                    }
                    hideLoading();
                }
                @Override
                public void onError(Call call, Response response, Exception e) {
                    super.onError(call, response, e);
                    ToastUtils.show("网络异常");
                    hideLoading();
                    // Retry calls fetchCredentials again; because the cache time was not renewed,
                    // that call also goes to the network.
                    showConfirmDialog("异常提示", "请求腾讯云上传token数据异常", "取消", "重新请求", new ConfirmDialog.OnConfirmClick() {
                        @Override
                        public void onConfirmClick() {
                            showLoading();
                            fetchCredentials();
                        }
                    });
                }
            });
        }else{
            // Inside the cache window the stored JSON is parsed again; if that yields null,
            // credentials keeps its current value.
            Credentials bean = GsonUtil.GsonToBean(SpUtils.getString(AppConstants.SP_KEY_GET_CREDENTIAL), Credentials.class);
            if (bean != null) {
                credentials = bean;
            }
            hideLoading();
        }
    }

    @Override
    public void onHeaderImageUploaded(String url) {
        LogUtils.i("imgUrl-----"+url);
        // headerUrl is set before the message is sent because the handler reads the field. Going
        // through the handler runs the image load on the main thread, whatever thread delivered
        // the callback.
        headerUrl = url;
        Message message = handler.obtainMessage(1);
        message.obj = headerUrl;
        handler.sendMessage(message);
    }

    @Override
    public void onFrontImageUploaded(String imgUrl) {

    }

    @Override
    public void onKeyedShopImageUploaded(String path, String url) {
        // Results that arrive once three storefront images are held are dropped, which also limits
        // several uploads finishing close together. Path and key are added together so the two
        // lists stay aligned.
        if (shopImagePaths.size() < 3) {
            shopImagePaths.add(path);
            shopImageUrls.add(url);
            LogUtils.i("imgUrl----show----"+url);
            Message message = handler.obtainMessage(2);
            handler.sendMessage(message);
        }

    }
    @Override
    public void previewImages(ArrayList<String> urls) {
        ArrayList<String> list = new ArrayList<>();
        for(int i=0;i<urls.size();i++){
            list.add(AppConstants.COS_HOST+urls.get(i));
        }
        Intent intent = new Intent(UIUtils.getContext(), VpImgActivity.class);
        intent.putExtra("imgs", list);
        startActivity(intent);
    }

    @Override
    public void onBackImageUploaded(String imgUrl) {

    }

    @Override
    public void onKeyedBusinessImageUploaded(String path, String url) {
        if (businessImagePaths.size() < 3) {
            businessImagePaths.add(path);
            businessImageUrls.add(url);
            Message message = handler.obtainMessage(3);
            handler.sendMessage(message);
        }
    }

    @Override
    public void deleteShopImage(int index) {
        // The paths list always loses the entry at index, but the urls list only when it is long
        // enough; the adapter is then reset from the urls list.
        shopImagePaths.remove(index);
        if(shopImageUrls.size()>index){
            shopImageUrls.remove(index);
        }
        shopImageAdapter.setImages(shopImageUrls);
    }

    @Override
    public void deleteBusinessImage(int index) {
        businessImagePaths.remove(index);
        if(businessImageUrls.size()>index){
            businessImageUrls.remove(index);
        }
        businessImageAdapter.setImages(businessImageUrls);
    }

    @Override
    public UploadShopActivity getShopActivity() {
        return this;
    }
    /**
     * Message 1 reloads the avatar from COS_HOST plus headerUrl, 2 refreshes the storefront grid
     * and 3 the license grid; other codes do nothing. Built with no Looper argument, it runs on
     * the thread that created the activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    ImageLoader.getInstance().load_centercrop(UIUtils.getContext(), headerImage, AppConstants.COS_HOST + headerUrl);
                    break;
                case 2:
                    shopImageAdapter.setImages(shopImageUrls);
                    break;
                case 3:
                    businessImageAdapter.setImages(businessImageUrls);
                    break;
            }
        }
    };


    private void uploadHeaderImage(String path) {
        //压缩图片
        Bitmap bitmap = decodeSampledBitmap(path);
        ByteArrayOutputStream baos = null;
        byte[] uploadByte = null;
        baos = new ByteArrayOutputStream();
        // Quality 100 is the highest JPEG setting, so this pass changes the format without
        // lowering quality; the file saved below is what gets uploaded, not the original path.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        uploadByte = baos.toByteArray();

        //重新解码并保存为文件
        Bitmap bPhoto = BitmapFactory.decodeByteArray(uploadByte,
                0, uploadByte.length);
        path = FileUtils.saveBitmap(bPhoto);
        // Without credentials the re-encoded file goes unused and only the credential fetch
        // starts, so the avatar has to be picked again.
        if(credentials!=null){
            // The result comes back through onHeaderImageUploaded, which sets headerUrl.
            uploader.uploadHeaderImage(path, credentials);
        }else{
            ToastUtils.show("加载上传图片资源中...");
            showLoading();
            fetchCredentials();
        }

    }
}
