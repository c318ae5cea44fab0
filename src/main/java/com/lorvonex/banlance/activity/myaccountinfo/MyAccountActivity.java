/*
 * Shows one member's account in a shop and lets the user record income or an expense against it
 * and set a note. The user and shop ids come from the launching intent. initData wires every click
 * handler, then shows loading and asks a new AccountPresenter for the account. The presenter calls
 * back into showAccountInfo, which stores the result in accountInfo; the amount dialogs open only
 * once that field is set. Each dialog's confirm button passes the checked input to the presenter,
 * which calls refresh after a successful update to reload the screen.
 */
package com.lorvonex.banlance.activity.myaccountinfo;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvonex.banlance.R;
import com.lorvonex.banlance.activity.RecordActivity;
import com.lorvonex.banlance.activity.account.AccountActivity;
import com.lorvonex.banlance.base.BaseActivity;
import com.lorvonex.banlance.bean.MyAccountBean;
import com.lorvonex.banlance.utils.InputFilterMinMax;
import com.lorvonex.banlance.utils.ToastUtils;
import com.lorvonex.banlance.utils.UIUtils;
import com.lorvonex.banlance.utils.UserUtils;
import com.lorvonex.banlance.view.CircularImage;
import com.lorvonex.banlance.view.DialogView;
import com.lorvonex.banlance.view.TitleBar;
import com.lorvonex.banlance.view.img.ImageLoader;

/**
 * 我的帐户
 */

public class MyAccountActivity extends BaseActivity implements MyAccountView {
    private CircularImage avatar;
    private TextView nickNameView, noteView;
    private TextView shopLabelView;
    private TextView amountView, prizeOutView, prizeInView, winPrizeView, winCountView, joinCountView;
    private LinearLayout setNoteLayout, accountLayout, recordLayout, recordsLayout;

    private AccountPresenter presenter;
    /**
     * Read from the "userid" extra. It is used both as the member whose account is loaded and as
     * the target of amount and note changes.
     */
    private String userId;
    private String shopId;
    /**
     * Holds whichever dialog was opened last; every cancel and confirm handler dismisses through
     * this field.
     */
    private DialogView dialog;
    /**
     * Null until the first successful load. It gates the two amount dialogs and supplies the
     * balance the expense dialog checks against.
     */
    MyAccountBean.Result accountInfo ;

    @Override
    protected void initViews() {
        Intent intent = getIntent();
        userId = intent.getStringExtra("userid");
        shopId = intent.getStringExtra("shopid");
    }

    @Override
    protected View createContentView() {
        return UIUtils.inflate(R.layout.activity_my_account);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void initData(Bundle savedInstanceState) {
        new TitleBar(MyAccountActivity.this)
                .setLeftIco(R.drawable.back_black)
                .setTitleText("我的账户")
                .setLeftIcoListening(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });

        avatar = (CircularImage) getView(R.id.civ_header);
        noteView = (TextView) getView(R.id.tv_note);
        nickNameView = (TextView) getView(R.id.tv_nick_name);
        shopLabelView = (TextView) getView(R.id.tv_is_shop);
        amountView = (TextView) getView(R.id.tv_amount);
        prizeOutView = (TextView) getView(R.id.tv_prize_out);
        prizeInView = (TextView) getView(R.id.tv_prize_in);
        winPrizeView = (TextView) getView(R.id.tv_win_prize);
        winCountView = (TextView) getView(R.id.tv_win_count);
        joinCountView = (TextView) getView(R.id.tv_join_count);
        setNoteLayout = (LinearLayout) getView(R.id.ll_to_set_beizhu);
        accountLayout = (LinearLayout) getView(R.id.ll_to_acount);
        recordLayout = (LinearLayout) getView(R.id.ll_to_record);
        recordsLayout = (LinearLayout) getView(R.id.ll_to_records);

        //记收入
        prizeInView.setOnClickListener(new View.OnClickListener() {
            // A field of the listener object, so each click rebinds it to the EditText of the
            // newly inflated dialog.
            private EditText amountInput;

            @Override
            public void onClick(View view) {
                // Until an account has loaded, clicking does nothing.
                if(accountInfo!=null){
                    View dialogView = UIUtils.inflate(R.layout.dialog_prize_in);
                    TextView titleView = (TextView) dialogView.findViewById(R.id.title);
                    titleView.setText("记收入");
                    amountInput = (EditText) dialogView.findViewById(R.id.et_prize);
                    amountInput.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                            // Normalizes the typed amount. Each setText below re-enters this
                            // watcher with the new text.
                            try {
                                if (charSequence.toString().contains(".")) {
                                    // Cuts the text to two decimals. For example, "12.345" has 6 -
                                    // 1 - 2 = 3 digits after the dot, which is above 2, so
                                    // subSequence(0, 5) = "12.34" is kept and the cursor moves to
                                    // the end.
                                    if (charSequence.length() - 1 - charSequence.toString().indexOf(".") > 2) {
                                        charSequence = charSequence.toString().subSequence(0, charSequence.toString().indexOf(".") + 3);
                                        amountInput.setText(charSequence);
                                        amountInput.setSelection(charSequence.length());
                                    }
                                }
                                // substring(0) is the whole trimmed text, so this fires only on a
                                // lone dot: "." becomes "0." with the cursor after the dot.
                                if (charSequence.toString().trim().substring(0).equals(".")) {
                                    charSequence = "0" + charSequence;
                                    amountInput.setText(charSequence);
                                    amountInput.setSelection(2);
                                }
                                // A leading zero not followed by a dot is cut back to its first
                                // character, so "05" becomes "0", and the method returns.
                                if (charSequence.toString().startsWith("0")
                                        && charSequence.toString().trim().length() > 1) {
                                    if (!charSequence.toString().substring(1, 2).equals(".")) {
                                        amountInput.setText(charSequence.subSequence(0, 1));
                                        amountInput.setSelection(1);
                                        return;
                                    }
                                }
                            } catch (Exception e) {
                            }
                            // String.matches needs the whole text to match, so this clears only an
                            // input that is exactly "0"; a zero can therefore stay only as the
                            // start of "0.". An exception in the steps above is swallowed, and
                            // this check still runs.
                            if (amountInput.getText().toString().matches("^0")) {
                                amountInput.setText("");
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    });

                    // Replaces any filters on the field with a single InputFilterMinMax built with
                    // bounds 0 and 9999999.
                    amountInput.setFilters(new InputFilter[]{new InputFilterMinMax(0.0F, 9999999.0F)});

                    View cancelView = dialogView.findViewById(R.id.cancel);
                    TextView confirmView = (TextView) dialogView.findViewById(R.id.confirm);
                    cancelView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    confirmView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // An empty input and any amount not above zero both get the same
                            // fill-in-the-amount toast.
                            if (UIUtils.isNull(UIUtils.getEdittext(amountInput))){
                                ToastUtils.show("请填写金额");
                            }else {
                                if(Double.parseDouble(UIUtils.getEdittext(amountInput))<=0){
                                    ToastUtils.show("请填写金额");
                                }else {
                                    dialog.dismiss();
                                    // Type 1 records income. The dialog closes before the request,
                                    // and the presenter shows loading and refreshes on success.
                                    presenter.changeAmount(userId,1,Double.parseDouble(amountInput.getText().toString().trim()));
                                }

                            }
                        }
                    });
                    // A new DialogView is built on each click, so input is not kept between
                    // openings.
                    dialog = new DialogView(MyAccountActivity.this, dialogView, true, true);
                    dialog.show();
                }
            }
        });

        //记支出
        prizeOutView.setOnClickListener(new View.OnClickListener() {
            private EditText amountInput;

            @Override
            public void onClick(View view) {
                if(accountInfo!=null){
                    // Reuses the income dialog's layout and makes its ll_zhichu section visible.
                    View dialogView = UIUtils.inflate(R.layout.dialog_prize_in);
                    TextView titleView = (TextView) dialogView.findViewById(R.id.title);
                    LinearLayout allLayout, zhiChuLayout;
                    allLayout = (LinearLayout) dialogView.findViewById(R.id.ll_all);
                    zhiChuLayout = (LinearLayout) dialogView.findViewById(R.id.ll_zhichu);
                    zhiChuLayout.setVisibility(View.VISIBLE);
                    TextView prizeView = (TextView) dialogView.findViewById(R.id.tv_prize);

                    titleView.setText("记支出");

                    // Writes "0" into the shared accountInfo when the balance is empty, so the
                    // parseDouble calls below and in the confirm handler have a number to read.
                    if (UIUtils.isNull(accountInfo.amount)){
                        accountInfo.amount = "0";
                    }
                    amountInput = (EditText) dialogView.findViewById(R.id.et_prize);
                    TextView descView = (TextView)dialogView.findViewById(R.id.tv_desc);
                    descView.setText("请确保支出成功后再进行操作");
                    prizeView.setText("可支出 "+ UIUtils.formatDouble(Double.parseDouble(accountInfo.amount))+ "元");
                    final ImageView allIcon = (ImageView)dialogView.findViewById(R.id.iv_all);
                    // Toggles the all icon. When it turns on with a positive balance, the input is
                    // filled with the balance string, e.g. "50" with the cursor at 2; in every
                    // other case the input is emptied.
                    allLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            allIcon.setSelected(!allIcon.isSelected());
                            if(allIcon.isSelected()){
                                if (!UIUtils.isNull(accountInfo.amount)){
                                    if(Double.parseDouble(accountInfo.amount) > 0){
                                        amountInput.setText(""+accountInfo.amount);
                                        amountInput.setSelection(accountInfo.amount.length());
                                    }else {
                                        amountInput.setText("");
                                    }
                                }else {
                                    amountInput.setText("");
                                }
                            }else {
                                amountInput.setText("");
                            }
                        }
                    });

                    amountInput.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                            // Same normalization steps as the income dialog's watcher, each
                            // setText re-entering this watcher.
                            try {
                                if (charSequence.toString().contains(".")) {
                                    if (charSequence.length() - 1 - charSequence.toString().indexOf(".") > 2) {
                                        charSequence = charSequence.toString().subSequence(0, charSequence.toString().indexOf(".") + 3);
                                        amountInput.setText(charSequence);
                                        amountInput.setSelection(charSequence.length());
                                    }
                                }
                                if (charSequence.toString().trim().substring(0).equals(".")) {
                                    charSequence = "0" + charSequence;
                                    amountInput.setText(charSequence);
                                    amountInput.setSelection(2);
                                }
                                if (charSequence.toString().startsWith("0")
                                        && charSequence.toString().trim().length() > 1) {
                                    if (!charSequence.toString().substring(1, 2).equals(".")) {
                                        amountInput.setText(charSequence.subSequence(0, 1));
                                        amountInput.setSelection(1);
                                        return;
                                    }
                                }
                            } catch (Exception e) {
                            }
                            if (amountInput.getText().toString().matches("^0")) {
                                amountInput.setText("");
                            }
                            // Keeps the all icon in step with the input by numeric equality. For
                            // example, balance "50" and typed "50.00" compare 50.0 == 50.0, so the
                            // icon is selected; an empty input leaves the icon as it is.
                            if (UIUtils.isNull(UIUtils.getEdittext(amountInput))){
                            }else {
                                if(Double.parseDouble(UIUtils.getEdittext(amountInput)) != Double.parseDouble(accountInfo.amount)){
                                    allIcon.setSelected(false);
                                }else {
                                    allIcon.setSelected(true);
                                }
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    });

                    amountInput.setFilters(new InputFilter[]{new InputFilterMinMax(0.0F, 9999999.0F)});

                    View cancelView = dialogView.findViewById(R.id.cancel);
                    TextView confirmView = (TextView) dialogView.findViewById(R.id.confirm);
                    cancelView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    confirmView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (UIUtils.isNull(UIUtils.getEdittext(amountInput))){
                                ToastUtils.show("请填写金额");
                            }else {
                                if(Double.parseDouble(UIUtils.getEdittext(amountInput))<=0){
                                    ToastUtils.show("请填写金额");
                                }else {
                                    // The upper bound is the loaded balance, compared as doubles,
                                    // so an amount equal to the balance passes.
                                    if(Double.parseDouble(UIUtils.getEdittext(amountInput)) > Double.parseDouble(accountInfo.amount)){
                                        ToastUtils.show("您的余额不足");
                                    }else {
                                        dialog.dismiss();
                                        // Type 0 records the expense.
                                        presenter.changeAmount(userId,0,Double.parseDouble(amountInput.getText().toString().trim()));
                                    }
                                }
                            }
                        }
                    });
                    dialog = new DialogView(MyAccountActivity.this, dialogView, true, true);
                    dialog.show();
                }
            }
        });

        //设置备注
        setNoteLayout.setOnClickListener(new View.OnClickListener() {
            // Note dialog: unlike the amount dialogs it opens before the account has loaded, with an
            // empty note then.
            private EditText noteInput;

            @Override
            public void onClick(View view) {
                View dialogView = UIUtils.inflate(R.layout.dialog_set_note);

                noteInput = (EditText) dialogView.findViewById(R.id.et_note);
                // Prefills the current note, with the cursor at its end, when an account with a
                // note has loaded.
                if (accountInfo != null && !UIUtils.isNull(accountInfo.note)) {
                    noteInput.setText(accountInfo.note);
                    noteInput.setSelection(accountInfo.note.length());
                }
                noteInput.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                        if (UIUtils.isNull(UIUtils.getEdittext(noteInput)))
                            return;
                        // Only toasts when the length is exactly 15; nothing here trims longer
                        // text.
                        if (UIUtils.getEdittext(noteInput).length() == 15) {
                            ToastUtils.show("备注最多输入15个字符");
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });

                View cancelView = dialogView.findViewById(R.id.cancel);
                TextView confirmView = (TextView) dialogView.findViewById(R.id.confirm);
                cancelView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                confirmView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (UIUtils.isNull(UIUtils.getEdittext(noteInput))) {
                            ToastUtils.show("请填写备注");
                        } else {
                            dialog.dismiss();
                            // The note is sent for userId, the member whose account is on screen.
                            presenter.setNote(userId, UIUtils.getEdittext(noteInput));
                        }
                    }
                });

                dialog = new DialogView(MyAccountActivity.this, dialogView, true, true);
                dialog.show();
            }
        });

        //账户明细
        accountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The shop id and member id are passed under the "shopid" and "memberid" extras,
                // with userId as the member.
                Intent intent = new Intent(UIUtils.getContext(), AccountActivity.class);
                intent.putExtra("shopid", shopId);
                intent.putExtra("memberid", userId);
                startActivity(intent);
            }
        });
        //我的记录
        recordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(UIUtils.getContext(), RecordActivity.class);
                intent.putExtra("shopid",shopId);
                intent.putExtra("memberid",userId);
                startActivity(intent);
            }
        });
        //中奖记录
        recordsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts RecordActivity with the same extras as the record row above.
                Intent intent = new Intent(UIUtils.getContext(), RecordActivity.class);
                intent.putExtra("shopid",shopId);
                intent.putExtra("memberid",userId);
                startActivity(intent);
            }
        });

        // Loading is shown here because loadAccount does not show it. The presenter is created
        // last; the click handlers read it only when clicked, after initData has returned.
        showLoading();
        presenter = new AccountPresenter(this);
        presenter.loadAccount();
    }

    @Override
    public void showNote(String note) {
        // Called by the presenter right after a note is saved. An empty note hides the row;
        // otherwise the note is shown after a fixed prefix.
        if (UIUtils.isNull(note)) {
            noteView.setVisibility(View.GONE);
        } else {
            noteView.setVisibility(View.VISIBLE);
            noteView.setText("备注：" + note);
        }
    }

    @Override
    public void showAccountInfo(MyAccountBean.Result userBean) {
        // Storing the result here enables the amount dialogs and gives them the balance.
        accountInfo = userBean;
        ImageLoader.getInstance().load_centercrop(UIUtils.getContext(), avatar, userBean.headImg);
        nickNameView.setText(userBean.nickName);
        // When the viewed user is the logged-in user the note row is hidden and the shop label is
        // shown. getMemberUserId() comes from the intent, so a missing "userid" extra throws here.
        if (getMemberUserId().equals(UserUtils.getUserId())) {
            setNoteLayout.setVisibility(View.GONE);
            shopLabelView.setVisibility(View.VISIBLE);
        } else {
            setNoteLayout.setVisibility(View.VISIBLE);
            shopLabelView.setVisibility(View.GONE);
        }
        // winNum and joinNum are shown through string concatenation with no formatting.
        winCountView.setText("" + userBean.winNum);
        joinCountView.setText("" + userBean.joinNum);

        // An empty amount shows "0"; any other is parsed and passed through UIUtils.formatDouble.
        // The balance below follows the same rule.
        if (UIUtils.isNull(userBean.winAmount)) {
            winPrizeView.setText("0");
        } else {
            winPrizeView.setText("" + UIUtils.formatDouble(Double.parseDouble(userBean.winAmount)));
        }
        if (UIUtils.isNull(userBean.amount)) {
            amountView.setText("0");
        } else {
            amountView.setText("" + UIUtils.formatDouble(Double.parseDouble(userBean.amount)));
        }

        // Same note rule as showNote, applied to the loaded value.
        if (UIUtils.isNull(userBean.note)) {
            noteView.setVisibility(View.GONE);
        } else {
            noteView.setVisibility(View.VISIBLE);
            noteView.setText("备注：" + userBean.note);
        }
    }

    @Override
    public String getShopId() {
        return shopId;
    }

    @Override
    public String getMemberUserId() {
        return userId;
    }

    @Override
    public void refresh() {
        // Used by the presenter after a successful change: shows loading, then reloads, and the
        // reload's callback hides loading.
        showLoading();
        presenter.loadAccount();
    }
}
