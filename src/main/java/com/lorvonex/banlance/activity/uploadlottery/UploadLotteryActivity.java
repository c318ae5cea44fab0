/*
 * Lets a shop start a lottery participation: the user enters a share count, predicted numbers and
 * a total amount, may attach up to four images, and posts everything to INSERT_JOIN_URL.
 * LotteryPresenter supplies the issue date and time through setLotteryDate and setLotteryTime. It
 * also uploads each picked image with the loaded credentials and reports the results back through
 * addImage. pickedPaths and pickedUrls stay index-aligned, and the grid adapter shows pickedUrls.
 * Credentials are cached in SpUtils for 20 minutes, and submitting waits until an issue date has
 * been received.
 */
package com.lorvonex.banlance.activity.uploadlottery;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;
import com.lorvonex.banlance.R;
import com.lorvonex.banlance.activity.JoinSuccessActivity;
import com.lorvonex.banlance.activity.VpImgActivity;
import com.lorvonex.banlance.activity.WebViewActivity;
import com.lorvonex.banlance.base.ApiUrls;
import com.lorvonex.banlance.base.AppConstants;
import com.lorvonex.banlance.base.BaseActivity;
import com.lorvonex.banlance.bean.Credentials;
import com.lorvonex.banlance.bean.StateBean;
import com.lorvonex.banlance.event.JoinCreatedEvent;
import com.lorvonex.banlance.utils.GsonUtil;
import com.lorvonex.banlance.utils.LogUtils;
import com.lorvonex.banlance.utils.SpUtils;
import com.lorvonex.banlance.utils.ToastUtils;
import com.lorvonex.banlance.utils.UIUtils;
import com.lorvonex.banlance.utils.UserUtils;
import com.lorvonex.banlance.view.ConfirmDialog;
import com.lorvonex.banlance.view.TitleBar;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

public class UploadLotteryActivity extends BaseActivity implements UploadView {
    /**
     * Request code passed to the image source sheet and checked again in onActivityResult.
     */
    private static final int REQUEST_IMAGE_PICK = 1;

    private LotteryPresenter presenter;
    private GridView imageGrid;
    private ImageGridAdapter imageAdapter;
    private TextView uploadButton;
    private TextView issueText;
    private TextView perShareText;
    private TextView presetTenText;
    private TextView presetTwentyText;
    private TextView presetFiftyText;
    private EditText predictionEdit;
    private EditText totalPriceEdit;
    private EditText partCountEdit;

    private String lotteryId;
    private String lotteryTime;
    private String lotteryDate;

    private ImageView agreementCheck;
    /**
     * This Handler is created with the activity, so it runs on the activity's thread. addImage
     * posts what == 2 here, so the adapter is refreshed on that thread whichever thread the
     * presenter calls from.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.what == 2) {
                imageAdapter.setImages(pickedUrls);
            }
        }
    };

    private ArrayList<String> pickedPaths = new ArrayList<>();
    private ArrayList<String> pickedUrls = new ArrayList<>();

    /**
     * Set by loadCredentials and read in onActivityResult. While it is null, picked images are not
     * uploaded.
     */
    public Credentials credentials;

    @Override
    protected void initViews() {
        lotteryId = getIntent().getStringExtra("lotteryId");
    }

    @Override
    protected View createContentView() {
        return UIUtils.inflate(R.layout.activity_upload_lottery);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        //title bar
        new TitleBar(this)
                .setLeftIco(R.drawable.back_black)
                .setTitleText("发起参与")
                .setLeftIcoListening(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Leaving asks for confirmation first, because nothing entered on this
                        // screen is kept.
                        showConfirmDialog("确定退出", "退出信息将不会被保存", "取消", "退出"
                                , new ConfirmDialog.OnConfirmClick() {
                                    @Override
                                    public void onConfirmClick() {
                                        finish();
                                    }
                                });
                    }
                });
        presenter = new LotteryPresenter(this);
        //init listeners and widgets
        initListeners();
        //init credentials
        loadCredentials();
        // Fetches the current issue. Until setLotteryDate is called, the upload button only
        // retries this request.
        presenter.loadLastLotteryInfo();
    }

    private void initListeners() {
        configImagePicker();
        TextView historyText = (TextView) findViewById(R.id.tv_to_history);
        TextView agreementText = (TextView) findViewById(R.id.tv_agreement);
        historyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(UIUtils.getContext(), WebViewActivity.class);
                intent.putExtra("url", AppConstants.HISTORY_DATA_URL + lotteryId);
                intent.putExtra("type", "lskj");
                startActivity(intent);
            }
        });
        agreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(UIUtils.getContext(), WebViewActivity.class);
                intent.putExtra("url", AppConstants.SHOP_AUTH_AGREEMENT_URL);
                intent.putExtra("type", "fqxy");
                startActivity(intent);
            }
        });
        agreementCheck = (ImageView) findViewById(R.id.iv_choose_agreement);
        // Starts checked. The selected state is the only record of agreement, and it is tested
        // before submitting.
        agreementCheck.setSelected(true);
        agreementCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                agreementCheck.setSelected(!agreementCheck.isSelected());
            }
        });
        partCountEdit = (EditText) findViewById(R.id.et_count);
        predictionEdit = (EditText) findViewById(R.id.et_info);
        totalPriceEdit = (EditText) findViewById(R.id.et_prize);
        issueText = (TextView) findViewById(R.id.tv_qishu);
        presetTenText = (TextView) findViewById(R.id.tv_10);
        presetTwentyText = (TextView) findViewById(R.id.tv_20);
        presetFiftyText = (TextView) findViewById(R.id.tv_50);
        perShareText = (TextView) findViewById(R.id.tv_prize_one);
        partCountEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The per-share amount is recomputed before the preset highlight is updated. The
                // preset buttons set this field's text, so they reach this code too.
                updatePerShare();
                if (UIUtils.isNull(UIUtils.getEdittext(partCountEdit))) {
                    presetTenText.setSelected(false);
                    presetTwentyText.setSelected(false);
                    presetFiftyText.setSelected(false);
                } else {
                    // At most one preset is highlighted, and only when the count is exactly 10, 20
                    // or 50. For example, 15 clears all three.
                    if (Integer.parseInt(UIUtils.getEdittext(partCountEdit)) == 10) {
                        presetTenText.setSelected(true);
                        presetTwentyText.setSelected(false);
                        presetFiftyText.setSelected(false);
                    } else if (Integer.parseInt(UIUtils.getEdittext(partCountEdit)) == 20) {
                        presetTenText.setSelected(false);
                        presetTwentyText.setSelected(true);
                        presetFiftyText.setSelected(false);
                    } else if (Integer.parseInt(UIUtils.getEdittext(partCountEdit)) == 50) {
                        presetTenText.setSelected(false);
                        presetTwentyText.setSelected(false);
                        presetFiftyText.setSelected(true);
                    } else {
                        presetTenText.setSelected(false);
                        presetTwentyText.setSelected(false);
                        presetFiftyText.setSelected(false);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        totalPriceEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // matches tests the whole text, so only a field holding exactly "0" is cleared. A
                // first typed 0 is removed, which keeps a leading zero out of the amount.
                if (totalPriceEdit.getText().toString().matches("^0")) {
                    totalPriceEdit.setText("");
                }
                updatePerShare();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        imageGrid = (GridView) findViewById(R.id.gv_img);
        uploadButton = (TextView) findViewById(R.id.tv_upload);
        // The cap of 4 here matches the checks in addImage and in the add tile's request. The
        // picker is asked for 4 minus the images already held, so with 3 picked it offers 1 more.
        imageAdapter = new ImageGridAdapter(this, new ArrayList<String>(), 4, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImageSourceSheet(UploadLotteryActivity.this, REQUEST_IMAGE_PICK, 4 - pickedPaths.size());
            }
        });
        imageGrid.setAdapter(imageAdapter);
        presetTenText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                partCountEdit.setText("10");
            }
        });
        presetTwentyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                partCountEdit.setText("20");
            }
        });
        presetFiftyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                partCountEdit.setText("50");
            }
        });

        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in this order, and each failure shows a toast and stops the submit.
                // Missing issue data triggers another fetch instead of an error.
                if (UIUtils.isNull(lotteryDate)) {
                    ToastUtils.show("正在获取期数...");
                    presenter.loadLastLotteryInfo();
                    return;
                }
                if (UIUtils.isNull(UIUtils.getEdittext(partCountEdit))) {
                    ToastUtils.show("请填写份数");
                    focusEditText(partCountEdit);
                    return;
                }

                if (UIUtils.isNull(UIUtils.getEdittext(predictionEdit))) {
                    ToastUtils.show("请输入参与的号码");
                    focusEditText(predictionEdit);
                    return;
                }

                // A lone "." would fail to parse below, so it counts as empty.
                if (UIUtils.isNull(UIUtils.getEdittext(totalPriceEdit)) || ".".equals(UIUtils.getEdittext(totalPriceEdit))) {
                    ToastUtils.show("请输入参与号码总金额");
                    focusEditText(totalPriceEdit);
                    return;
                }

                // This catches amounts that parse to zero but are not the text "0", such as "0.0"
                // or "0.".
                if (Double.parseDouble(UIUtils.getEdittext(totalPriceEdit)) == 0) {
                    ToastUtils.show("参与号码总金额不能为0");
                    focusEditText(totalPriceEdit);
                    return;
                }
                if (!agreementCheck.isSelected()) {
                    ToastUtils.show("请同意店铺发起协议");
                    return;
                }
                LogUtils.i("false--------------");
                // The button is disabled to block a second submit while the request runs. Every
                // failure path enables it again, and success finishes the screen instead.
                uploadButton.setClickable(false);
                showLoading();
                PostRequest request = OkGo.post(ApiUrls.INSERT_JOIN_URL);
                request.headers("AccessToken", UserUtils.getToken());
                request.tag(this);
                request.params("lotteryId", lotteryId);
                request.params("lotteryName", getTypeLabel(lotteryId));
                // The image keys are sent as one comma-joined string, not as the full COS_HOST
                // URLs.
                request.params("predictionImg", joinImageUrls(pickedUrls));
                request.params("lotteryTime", lotteryTime);
                request.params("lotteryDate", lotteryDate);
                request.params("prediction", UIUtils.getEdittext(predictionEdit));
                request.params("totalPrice", UIUtils.getEdittext(totalPriceEdit));
                request.params("partCount", UIUtils.getEdittext(partCountEdit));
                request.execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtils.i("insertJoin---------" + s);

                        try {
                            StateBean data = GsonUtil.GsonToBean(s, StateBean.class);
                            // code 1 means success: the result is passed on as the joinid to
                            // JoinSuccessActivity, this screen closes, and a JoinCreatedEvent is
                            // posted for other listeners.
                            if (data.code == 1) {
                                ToastUtils.show("发起成功");
                                Intent intent = new Intent(UIUtils.getContext(), JoinSuccessActivity.class);
                                intent.putExtra("type", "upload");
                                intent.putExtra("shopid", UserUtils.getUserId() + "");
                                intent.putExtra("joinid", data.result + "");
                                startActivity(intent);
                                finish();
                                EventBus.getDefault().post(new JoinCreatedEvent());
                            } else {
                                ToastUtils.show(data.msg);
                                uploadButton.setClickable(true);
                            }
                        } catch (Exception e) {
                            ToastUtils.show("数据异常");
                            uploadButton.setClickable(true);
                        }
                        hideLoading();
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        ToastUtils.show("网络异常");
                        uploadButton.setClickable(true);
                        hideLoading();
                    }
                });
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //添加图片返回
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == REQUEST_IMAGE_PICK) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if (images != null) {
                    ArrayList<String> list = new ArrayList<>();
                    for (int i = 0; i < images.size(); i++) {
                        list.add(images.get(i).path);
                    }
                    // Each path is uploaded separately, and every result comes back through
                    // addImage. Without credentials, this branch only starts a credentials fetch
                    // and uploads none of the picked paths.
                    if (credentials != null) {
                        for (int i = 0; i < list.size(); i++) {
                            presenter.uploadLotteryImage(list.get(i), credentials);
                        }
                    } else {
                        ToastUtils.show("加载上传图片资源中...");
                        showLoading();
                        loadCredentials();
                    }
                }
            }
        }
    }

    //更新每份金额
    private void updatePerShare() {
        // All four guards are needed before dividing: both fields filled, the amount not just ".",
        // and a count that is not zero. Otherwise the text falls back to zero.
        if (!UIUtils.isNull(UIUtils.getEdittext(partCountEdit)) && !UIUtils.isNull(UIUtils.getEdittext(totalPriceEdit))
                && !".".equals(UIUtils.getEdittext(totalPriceEdit)) && Integer.parseInt(UIUtils.getEdittext(partCountEdit)) != 0) {
            double partPrice = Double.parseDouble(UIUtils.getEdittext(totalPriceEdit)) /
                    Double.parseDouble(UIUtils.getEdittext(partCountEdit));
            perShareText.setText(formatPerShare(partPrice) + "元/份");
        } else {
            perShareText.setText("0元/份");
        }
    }

    private String formatPerShare(double price) {
        // 0.004 is added to the quotient before UIUtils.formatDouble. For example, 10 over 3
        // shares gives 3.3333…, which is passed on as 3.3373….
        double v = price + 0.004;
        return UIUtils.formatDouble(v);
    }

    @Override
    public void previewImages(ArrayList<String> images) {
        // A new list is built so the stored image keys stay unprefixed, while the viewer gets full
        // URLs made from COS_HOST plus each key.
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < images.size(); i++) {
            list.add(AppConstants.COS_HOST + images.get(i));
        }
        Intent intent = new Intent(UIUtils.getContext(), VpImgActivity.class);
        intent.putExtra("imgs", list);
        startActivity(intent);
    }

    private void loadCredentials() {
        // Credentials are reused for 1200 * 1000 ms, which is 20 minutes. After that, or if no
        // fetch time has been stored, a new POST is made. Otherwise the cached JSON is parsed
        // again.
        if (System.currentTimeMillis() - SpUtils.getLong(AppConstants.SP_KEY_GET_CREDENTIAL_TIME) > 1200 * 1000) {
            PostRequest request = OkGo.post(ApiUrls.GET_CREDENTIAL_URL);
            request.tag(this);
            request.headers("AccessToken", UserUtils.getToken());
            request.execute(new StringCallback() {
                @Override
                public void onSuccess(String data, Call call, Response response) {
                    LogUtils.i("getCredential-----");
                    Credentials bean = GsonUtil.GsonToBean(data, Credentials.class);
                    // Only a response with credentials is cached, with a fresh timestamp.
                    if (bean != null && bean.getCredentials() != null) {
                        SpUtils.putString(AppConstants.SP_KEY_GET_CREDENTIAL, data);
                        SpUtils.putLong(AppConstants.SP_KEY_GET_CREDENTIAL_TIME, System.currentTimeMillis());
                        credentials = bean;
                    }
                    // hideLoading runs on both branches and on error, which matches the
                    // showLoading made before loadCredentials in onActivityResult.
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
            Credentials bean = GsonUtil.GsonToBean(SpUtils.getString(AppConstants.SP_KEY_GET_CREDENTIAL), Credentials.class);
            if (bean != null) {
                credentials = bean;
            }
            hideLoading();
        }
    }

    @Override
    public String getLotteryId() {
        return lotteryId;
    }

    @Override
    public void addImage(String path, String image) {
        // The cap keeps pickedPaths and pickedUrls no longer than the adapter's maxCount of 4.
        // Results that arrive after the cap are dropped.
        if (pickedPaths.size() < 4) {
            pickedPaths.add(path);
            pickedUrls.add(image);
            Message message = handler.obtainMessage(2);
            handler.sendMessage(message);
        }
    }

    @Override
    public void setLotteryTime(String timeStr) {
        this.lotteryTime = timeStr;
    }

    @Override
    public void setLotteryDate(String dateStr) {
        this.lotteryDate = dateStr;
        // The issue label is shown with a suffix, and a non-empty date is what lets the upload
        // button submit.
        issueText.setText(lotteryDate + "期");
    }

    @Override
    public void removeImage(int index) {
        // Both lists are removed at the same index so they stay aligned, and the adapter is then
        // given the shortened list.
        pickedPaths.remove(index);
        pickedUrls.remove(index);
        imageAdapter.setImages(pickedUrls);
    }

    @Override
    public UploadLotteryActivity getActivity() {
        return this;
    }

    private String joinImageUrls(ArrayList<String> images) {
        if (images.size() > 0) {
            // Joins the keys with commas and no trailing comma: ["a","b"] becomes "a,b", and an
            // empty list gives "".
            String str = "";
            for (int i = 0; i < images.size(); i++) {
                if (i == images.size() - 1) {
                    str += images.get(i);
                } else {
                    str += (images.get(i) + ",");
                }
            }
            LogUtils.i("str----" + str);
            return str;
        } else {
            return "";
        }
    }
}
