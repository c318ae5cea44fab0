/*
 * Screen for reporting whether a joined ticket won and, if so, the total prize. The prize field is
 * kept in a money format as it is typed, and its value is divided by the ticket count to show each
 * share. The win and no-win icons act as a two-way switch that also shows or hides the prize area.
 * Confirming checks the amount for a win, then posts the join id, win flag and prize to the
 * confirm URL. On a code of 1 the screen closes and broadcasts TicketUpdatedEvent.
 */
package com.lorvonex.banlance.activity.uploadticket;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lorvonex.banlance.R;
import com.lorvonex.banlance.base.ApiUrls;
import com.lorvonex.banlance.base.BaseActivity;
import com.lorvonex.banlance.bean.StateBean;
import com.lorvonex.banlance.event.TicketUpdatedEvent;
import com.lorvonex.banlance.utils.GsonUtil;
import com.lorvonex.banlance.utils.LogUtils;
import com.lorvonex.banlance.utils.ToastUtils;
import com.lorvonex.banlance.utils.UIUtils;
import com.lorvonex.banlance.utils.UserUtils;
import com.lorvonex.banlance.view.TitleBar;

import org.greenrobot.eventbus.EventBus;

import java.math.BigDecimal;
import java.math.RoundingMode;

import okhttp3.Call;
import okhttp3.Response;

public class UploadTicketResultActivity extends BaseActivity {

    private TextView typeText;
    private TextView qishuText;
    private EditText prizeInput;
    private TextView prizeOneText;
    private ImageView winImage;
    private ImageView noWinImage;
    private LinearLayout prizeLayout;
    private TextView countText;
    private TextView okText;

    private String joinId;
    private String lotteryType;
    private String issueNumber;
    /**
     * Number of shares the prize is split over, taken from the "count" extra, with 0 when the
     * extra is absent.
     */
    private int ticketCount;

    /**
     * "1" means won and "0" means not won. bindViews sets it to "1" before any click, and it is
     * sent to the server as is.
     */
    private String winOrNot = "";

    @Override
    protected void initViews() {
        joinId = getIntent().getStringExtra("id");
        lotteryType = getIntent().getStringExtra("type");
        issueNumber = getIntent().getStringExtra("qishu");
        ticketCount = getIntent().getIntExtra("count", 0);
    }

    @Override
    protected View createContentView() {
        return UIUtils.inflate(R.layout.activity_upload_ticket_result);
    }

    @Override
    protected void initData(Bundle mSavedInstanceState) {
        new TitleBar(this)
                .setLeftIco(R.drawable.back_black)
                .setTitleText("中奖结果")
                .setLeftIcoListening(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }

                });
        bindViews();
    }

    private void bindViews() {
        prizeLayout = (LinearLayout) findViewById(R.id.ll_no_zj_info);
        typeText = (TextView) findViewById(R.id.tv_type);
        typeText.setText(lotteryType);
        qishuText = (TextView) findViewById(R.id.tv_qishu);
        qishuText.setText(issueNumber + "期");
        prizeInput = (EditText) findViewById(R.id.et_prize);
        prizeOneText = (TextView) findViewById(R.id.tv_prize_one);
        countText = (TextView) findViewById(R.id.tv_count);
        okText = (TextView) findViewById(R.id.tv_ok);
        countText.setText("共" + ticketCount + "份");
        prizeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    if (s.toString().contains(".")) {
                        // Trims the input to two decimals: for "12.345" the dot is at index 2 and
                        // 6 - 1 - 2 = 3 digits follow it, so the text becomes "12.34". setText
                        // fires this watcher again with the trimmed text.
                        if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                            s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                            prizeInput.setText(s);
                            prizeInput.setSelection(s.length());
                        }

                    }
                    // A lone "." becomes "0." with the cursor placed after the dot.
                    if (s.toString().trim().substring(0).equals(".")) {
                        s = "0" + s;
                        prizeInput.setText(s);
                        prizeInput.setSelection(2);
                    }

                    // A leading zero may only be followed by a dot: "05" is cut back to "0" and
                    // the rest of this call is skipped.
                    if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
                        if (!s.toString().substring(1, 2).equals(".")) {
                            prizeInput.setText(s.subSequence(0, 1));
                            prizeInput.setSelection(1);
                            return;
                        }
                    }
                } catch (Exception e) {

                }

                // String.matches tests the whole text, so only an exact "0" is cleared. Together
                // with the rule above, typing "05" ends with an empty field.
                if (prizeInput.getText().toString().matches("^0")) {
                    prizeInput.setText("");
                }

                if (!UIUtils.isNull(UIUtils.getEdittext(prizeInput))) {
                    // The share is the total divided by ticketCount; for example, 100 over 3
                    // shares gives 33.333..., which formatPrize shows as "33.33 元/份".
                    double aPrize = Double.parseDouble(UIUtils.getEdittext(prizeInput)) / ticketCount;
                    prizeOneText.setText(formatPrize(aPrize) + " 元/份");
                } else {
                    prizeOneText.setText("0 元/份");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        winImage = (ImageView) findViewById(R.id.iv_zj);
        noWinImage = (ImageView) findViewById(R.id.iv_no_zj);
        // The screen starts on the win choice, with the win icon selected.
        winOrNot = "1";
        winImage.setSelected(true);
        noWinImage.setSelected(false);

        winImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                winOrNot = "1";
                winImage.setSelected(true);
                noWinImage.setSelected(false);
                prizeLayout.setVisibility(View.VISIBLE);
            }
        });
        noWinImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Choosing no-win hides the prize area but leaves its text in place, and
                // submitResult still sends that text as winPrice.
                winOrNot = "0";
                noWinImage.setSelected(true);
                winImage.setSelected(false);
                prizeLayout.setVisibility(View.GONE);
            }
        });
        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A win needs a non-empty amount above zero, while a no-win result is submitted
                // without checking the field.
                if (winOrNot.equals("1")) {
                    if (UIUtils.isNull(UIUtils.getEdittext(prizeInput))) {
                        ToastUtils.show("请输入奖金金额");
                        focusEditText(prizeInput);
                    } else {
                        if (Double.parseDouble(UIUtils.getEdittext(prizeInput)) <= 0) {
                            ToastUtils.show("请输入奖金金额");
                            focusEditText(prizeInput);
                            return;
                        }
                        submitResult();
                    }
                } else {
                    submitResult();
                }
            }
        });
    }

    private void submitResult() {
        // Taps are blocked until a callback restores clickability, so only one confirmation is
        // sent per request.
        okText.setClickable(false);
        showLoading();
        OkGo.<String>post(ApiUrls.CONFIRM_LOTTERY_URL)
                .tag(this)
                .headers("AccessToken", UserUtils.getToken())
                .params("joinId", joinId)
                .params("winOrNot", winOrNot)
                .params("winPrice", prizeInput.getText().toString().trim())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtils.i("sssss---------" + s);
                        try {
                            StateBean stateBean = GsonUtil.GsonToBean(s, StateBean.class);
                            // Code 1 is the only success case. Any other code shows the server's
                            // msg, and a body that fails to parse shows a data error.
                            if (stateBean.code == 1) {
                                ToastUtils.show("中奖结果上传成功");
                                finish();
                                EventBus.getDefault().post(new TicketUpdatedEvent());
                            } else {
                                ToastUtils.show(stateBean.msg);
                            }
                        } catch (Exception e) {
                            ToastUtils.show("数据异常");
                        }
                        okText.setClickable(true);
                        hideLoading();
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        ToastUtils.show("网络异常");
                        okText.setClickable(true);
                        hideLoading();
                    }
                });
    }



    /**
     * The shown share is rounded down to the cent, so the shares never add up to more than the
     * total, e.g. 33.3333 becomes 33.33 and an exact 8.20 stays 8.20.
     */
    private String formatPrize(double prize) {
        return BigDecimal.valueOf(prize).setScale(2, RoundingMode.DOWN).toPlainString();
    }

}
