/*
 * Screen where a user photographs a joined lottery ticket and confirms issuing it. Picked images
 * go one by one to TicketUploadPresenter, along with upload credentials that loadCredentials
 * either fetches or reads from a 20-minute cache. addImage belongs to the UploadTicketView
 * contract handed to the presenter: it appends to the local and uploaded path lists in parallel
 * and refreshes the grid through uiHandler. The confirm button posts the comma-joined uploaded
 * URLs with the join id; on a code of 1 the screen closes and broadcasts TicketUpdatedEvent. The
 * grid, the picker limit and addImage all hold the total to four images.
 */
package com.lorvonex.banlance.activity.uploadticket;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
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
import com.lorvonex.banlance.bean.StateBean;
import com.lorvonex.banlance.event.TicketUpdatedEvent;
import com.lorvonex.banlance.utils.GsonUtil;
import com.lorvonex.banlance.utils.LogUtils;
import com.lorvonex.banlance.utils.SpUtils;
import com.lorvonex.banlance.utils.ToastUtils;
import com.lorvonex.banlance.utils.UIUtils;
import com.lorvonex.banlance.utils.UserUtils;
import com.lorvonex.banlance.view.TitleBar;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

public class UploadTicketActivity extends BaseActivity implements UploadTicketView {

    /**
     * Request code passed to the picker and checked in onActivityResult to recognise the picker's
     * result.
     */
    private static final int imagePickRequestCode = 1;

    private GridView imageGrid;
    private UploadImageAdapter imageAdapter;

    private TextView typeText;
    private TextView qishuText;
    private TextView uploadButton;

    private String joinId;
    private String lotteryType;
    private String issueNumber;

    /**
     * Kept index-aligned with uploadedImgPaths, since addImage appends to both and removeImage
     * removes the same index from both. localImgPaths.size() also decides how many more images the
     * picker may return.
     */
    private ArrayList<String> localImgPaths = new ArrayList<>();
    private ArrayList<String> uploadedImgPaths = new ArrayList<>();

    private TicketUploadPresenter uploader;

    /**
     * Handler() with no looper argument binds to the thread that constructs the activity, so
     * message 2 redraws the grid on that thread whichever thread called addImage.
     */
    private Handler uiHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 2) {
                imageAdapter.setImages(uploadedImgPaths);
            }
        }
    };

    /**
     * Stays null until loadCredentials has good credentials; onActivityResult reloads them while
     * it is null.
     */
    public Credentials credentials;

    @Override
    public UploadTicketActivity getActivity() {
        return this;
    }

    @Override
    protected void initViews() {
        // The extras are stored here and later displayed by bindViews, which relies on them
        // already being set.
        joinId = getIntent().getStringExtra("id");
        lotteryType = getIntent().getStringExtra("type");
        issueNumber = getIntent().getStringExtra("qishu");
    }

    @Override
    protected View createContentView() {
        return UIUtils.inflate(R.layout.activity_upload_ticket);
    }

    @Override
    protected void initData(Bundle mSavedInstanceState) {
        new TitleBar(this)
                .setLeftIco(R.drawable.back_black)
                .setTitleText("出票")
                .setTitleRight("暂不出票")
                .setTitleRightColor(Color.parseColor("#262626"))
                .setLeftIcoListening(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }

                })
                .setRightTextListening(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        uploader = new TicketUploadPresenter(this);
        bindViews();
        loadCredentials(); // 获取上传凭证
    }

    private void bindViews() {
        configImagePicker();
        typeText = (TextView) findViewById(R.id.tv_type);
        typeText.setText(lotteryType);
        qishuText = (TextView) findViewById(R.id.tv_qishu);
        qishuText.setText(issueNumber + "期");
        imageGrid = (GridView) findViewById(R.id.gv_img);
        uploadButton = (TextView) findViewById(R.id.tv_upload);
        imageAdapter = new UploadImageAdapter(this, new ArrayList<String>(), 4, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Limits the picker to the slots left out of four; for example, with one image
                // already present, at most 3 more can be chosen.
                showImageSourceSheet(UploadTicketActivity.this, imagePickRequestCode, 4 - localImgPaths.size());
            }
        });
        imageGrid.setAdapter(imageAdapter);
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //确认出票
                if (uploadedImgPaths.size() == 0) {
                    ToastUtils.show("请上传出票照片");
                    return;
                }
                // Stays disabled until either callback runs, so repeated taps cannot post the same
                // ticket twice. Both callbacks re-enable it and hide the loader.
                uploadButton.setEnabled(false);
                showLoading();
                // lotteryImg carries the uploaded URLs joined by commas, without the COS_HOST
                // prefix that the grid adds for display.
                OkGo.<String>post(ApiUrls.BUY_LOTTERY_URL)
                        .tag(this)
                        .headers("AccessToken", UserUtils.getToken())
                        .params("joinId", joinId)
                        .params("lotteryImg", joinImagePaths(uploadedImgPaths))
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(String s, Call call, Response response) {
                                LogUtils.i("sssss---------" + s);
                                try {
                                    StateBean stateBean = GsonUtil.GsonToBean(s, StateBean.class);
                                    if (stateBean.code == 1) {
                                        ToastUtils.show("出票成功");
                                        // Other screens learn of the change only through this
                                        // TicketUpdatedEvent, which is posted right after finish
                                        // is requested.
                                        finish();
                                        EventBus.getDefault().post(new TicketUpdatedEvent());
                                    } else {
                                        ToastUtils.show(stateBean.msg);
                                    }
                                } catch (Exception e) {
                                    ToastUtils.show("数据异常");
                                }
                                uploadButton.setEnabled(true);
                                hideLoading();
                            }

                            @Override
                            public void onError(Call call, Response response, Exception e) {
                                ToastUtils.show("网络异常");
                                uploadButton.setEnabled(true);
                                hideLoading();
                            }
                        });
            }
        });
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, or a result with no intent, is ignored.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS && data != null) {
            if (requestCode == imagePickRequestCode) {
                // The picker returns its selection as a serialized list under
                // "extra_result_items", and only each item's local path is used.
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if (images != null) {
                    ArrayList<String> newImgPaths = new ArrayList<>();
                    for (int i = 0; i < images.size(); i++) {
                        newImgPaths.add(images.get(i).path);
                    }
                    // 必须要有资源凭证才能上传
                    if (credentials != null) {
                        // Each picked image starts its own upload through the presenter, all using
                        // the same credentials.
                        for (int i = 0; i < newImgPaths.size(); i++) {
                            uploader.upload(newImgPaths.get(i), credentials);
                        }
                    } else {
                        // Without credentials the picked paths are not kept; this branch only
                        // starts loading credentials. The loader shown here is hidden by either
                        // branch of loadCredentials.
                        ToastUtils.show("加载上传图片资源中...");
                        showLoading();
                        loadCredentials();
                    }
                }
            }
        }

    }

    private void loadCredentials() {
        // Refetches when the saved fetch time is more than 20 × 60 × 1000 = 1,200,000 ms old;
        // otherwise the response body cached under SP_KEY_GET_CREDENTIAL is parsed again.
        if (System.currentTimeMillis() - SpUtils.getLong(AppConstants.SP_KEY_GET_CREDENTIAL_TIME) > 20 * 60 * 1000) {
            OkGo.<String>post(ApiUrls.GET_CREDENTIAL_URL).tag(this)
                    .headers("AccessToken", UserUtils.getToken())
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            LogUtils.i("getCredential-----");
                            Credentials result = GsonUtil.GsonToBean(s, Credentials.class);
                            // Only a body with credentials is cached, and reused until the 20
                            // minutes run out.
                            if (result != null && result.getCredentials() != null) {
                                SpUtils.putString(AppConstants.SP_KEY_GET_CREDENTIAL, s);
                                SpUtils.putLong(AppConstants.SP_KEY_GET_CREDENTIAL_TIME, System.currentTimeMillis());
                                credentials = result;
                            }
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
            // The cache holds the raw response body, so it parses into the same Credentials shape
            // as a fresh fetch does.
            Credentials result = GsonUtil.GsonToBean(SpUtils.getString(AppConstants.SP_KEY_GET_CREDENTIAL), Credentials.class);
            if (result != null) {
                credentials = result;
            }
            hideLoading();
        }
    }


    @Override
    public void addImage(String localPath, String url) {
        // Stops at four entries, matching the adapter's maxCount and the picker limit; further
        // results are dropped without any message.
        if (localImgPaths.size() < 4) {
            localImgPaths.add(localPath);
            uploadedImgPaths.add(url);
            LogUtils.i("imgUrl----show----" + url);
            // The grid refresh is posted instead of run inline, so the adapter is only touched on
            // uiHandler's thread.
            Message message = uiHandler.obtainMessage(2);
            uiHandler.sendMessage(message);
        }
    }

    @Override
    public void removeImage(int position) {
        localImgPaths.remove(position);
        // The size check covers the case where uploadedImgPaths is shorter than localImgPaths at
        // this index. setImages then hands the adapter the same list again and redraws it.
        if (uploadedImgPaths.size() > position) {
            uploadedImgPaths.remove(position);
        }
        imageAdapter.setImages(uploadedImgPaths);
    }

    /**
     * Joins paths without a trailing comma: ["a","b","c"] gives "a,b,c", a single path gives that
     * path alone, and an empty list gives an empty string.
     */
    private String joinImagePaths(ArrayList<String> paths) {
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

}
