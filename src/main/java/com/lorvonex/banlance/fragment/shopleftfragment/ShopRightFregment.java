/*
 * Account tab for one shop. It shows the user's balance, join count, win count and win amount,
 * fetched from the user index endpoint, and links to the account, record and complaint screens.
 * The shop id comes from the "id" argument set by newInstance. loadAccountData runs in initViews
 * and again when updateShopState reports membership 1. It also stores the phone from the response,
 * which the complaint dialog's contact button dials after the CALL_PHONE permission flow. The
 * remove-shop row switches between exiting and joining the shop according to the state passed to
 * updateShopState.
 */
package com.lorvonex.banlance.fragment.shopleftfragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lorvonex.banlance.R;
import com.lorvonex.banlance.activity.RecordActivity;
import com.lorvonex.banlance.activity.ShopDetailActivity;
import com.lorvonex.banlance.activity.account.AccountActivity;
import com.lorvonex.banlance.activity.complaint.ComplaintActivity;
import com.lorvonex.banlance.base.ApiUrls;
import com.lorvonex.banlance.base.BaseFregment;
import com.lorvonex.banlance.bean.MyAccountBean;
import com.lorvonex.banlance.utils.GsonUtil;
import com.lorvonex.banlance.utils.LogUtils;
import com.lorvonex.banlance.utils.ToastUtils;
import com.lorvonex.banlance.utils.UIUtils;
import com.lorvonex.banlance.utils.UserUtils;
import com.lorvonex.banlance.view.ConfirmDialog;
import com.lorvonex.banlance.view.TitleBar;

import okhttp3.Call;
import okhttp3.Response;

public class ShopRightFregment extends BaseFregment {
    /**
     * The four figure views are filled only by a successful loadAccountData.
     */
    private TextView amountView, joinCountView, winCountView, winPrizeView,removeShopText;
    /**
     * recordLayout and recordsLayout open the same record screen with the same extras.
     */
    private LinearLayout accountLayout, recordLayout, recordsLayout, complaintLayout, removeShopLayout;
    /**
     * Stays null when the fragment was created without arguments. It is sent to the server and to
     * every launched screen.
     */
    private String shopId;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_shop_right;
    }

    @Override
    protected void initViews() {
        new TitleBar(getRootView())
                .setLeftIco(R.drawable.back_black)
                .setTitleText("账户")
                .setLeftIcoListening(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().finish();
                    }
                });
        if (getArguments() != null) {
            shopId = getArguments().getString("id");
        }
        amountView = (TextView) findView(R.id.tv_amount);
        joinCountView = (TextView) findView(R.id.tv_join_count);
        winCountView = (TextView) findView(R.id.tv_win_count);
        winPrizeView = (TextView) findView(R.id.tv_win_prize);

        accountLayout = (LinearLayout) findView(R.id.ll_to_acount);
        recordLayout = (LinearLayout) findView(R.id.ll_to_record);
        recordsLayout = (LinearLayout) findView(R.id.ll_to_records);
        complaintLayout = (LinearLayout) findView(R.id.ll_complaint);
        complaintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ShopDetailActivity) getActivity()).showConfirmDialog("投诉店铺", "如有问题，请先联系店主协商解决", "联系店主", new ConfirmDialog.OnCancelClick() {
                    @Override
                    public void onCancelClick() {
                        // phone starts as "" and is replaced only by account data. The call is
                        // skipped when UIUtils.isNull reports no number.
                        if (!UIUtils.isNull(phone)) {
                            checkCallPermission();
                        }
                    }
                }, "申请平台介入", new ConfirmDialog.OnConfirmClick() {
                    @Override
                    public void onConfirmClick() {
                        Intent complaintIntent = new Intent(UIUtils.getContext(), ComplaintActivity.class);
                        complaintIntent.putExtra("id", shopId);
                        startActivity(complaintIntent);
                    }
                });
            }
        });
        accountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentAccount = new Intent(UIUtils.getContext(), AccountActivity.class);
                // These screens get the keys "shopid" and "memberid", unlike the "id" key the
                // complaint screen receives.
                intentAccount.putExtra("shopid", shopId);
                intentAccount.putExtra("memberid", UserUtils.getUserId());
                startActivity(intentAccount);
            }
        });
        recordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentRecord = new Intent(UIUtils.getContext(), RecordActivity.class);
                intentRecord.putExtra("shopid", shopId);
                intentRecord.putExtra("memberid", UserUtils.getUserId());
                startActivity(intentRecord);
            }
        });
        recordsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentRecord = new Intent(UIUtils.getContext(), RecordActivity.class);
                intentRecord.putExtra("shopid", shopId);
                intentRecord.putExtra("memberid", UserUtils.getUserId());
                startActivity(intentRecord);
            }
        });
        removeShopText = (TextView) findView(R.id.tv_remove_shop);
        removeShopLayout = (LinearLayout) findView(R.id.ll_remove_shop);
        // The first fetch happens as soon as the views are bound, so the figure views are ready
        // when the response arrives.
        loadAccountData();
    }

    private void loadAccountData() {
        // showLoading here is paired with hideLoading on both the success and error paths.
        showLoading();
        OkGo.post(ApiUrls.SHOW_USER_INDEX_URL)
                .tag(this)
                .headers("AccessToken", UserUtils.getToken())
                .params("targetUserId", UserUtils.getUserId())
                .params("shopId", shopId)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        onAccountData(s, call, response);
                    }

                    // Blank fields show "0". Amounts are parsed as doubles before
                    // UIUtils.formatDouble, so "12.5" becomes 12.5 first. A non-numeric winAmount
                    // throws into the silent catch, and joinCount and amount are then left unset.
                    private void onAccountData(String s, Call call, Response response) {
                        try {
                            LogUtils.i("getAccountData---" + s);
                            MyAccountBean bean = GsonUtil.GsonToBean(s, MyAccountBean.class);
                            // Only code 1 counts as success. Other codes toast the server's msg
                            // and leave the previous figures in place.
                            if (bean.code == 1) {
                                if (bean.result != null) {
                                    // Appending "" turns winNum into text, so setText receives a
                                    // CharSequence.
                                    winCountView.setText(bean.result.winNum + "");
                                    phone = bean.result.phone;
                                    LogUtils.i("phone-----" + phone);
                                    if (UIUtils.isNull(bean.result.winAmount)) {
                                        winPrizeView.setText("0");
                                    } else {
                                        winPrizeView.setText(UIUtils.formatDouble(Double.parseDouble(bean.result.winAmount)) + "");
                                    }
                                    if (UIUtils.isNull(bean.result.joinNum)) {
                                        joinCountView.setText("0");
                                    } else {
                                        joinCountView.setText(bean.result.joinNum + "");
                                    }
                                    if (UIUtils.isNull(bean.result.amount)) {
                                        amountView.setText("0");
                                    } else {
                                        amountView.setText(UIUtils.formatDouble(Double.parseDouble(bean.result.amount)) + "");
                                    }
                                }
                            } else {
                                ToastUtils.show(bean.msg);
                            }
                        } catch (Exception e) {

                        }
                        // Sits outside the try, so the loading indicator clears even after a parse
                        // exception.
                        hideLoading();
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // Network errors only toast and clear loading, leaving the figures as they
                        // were.
                        ToastUtils.show("网络异常");
                        hideLoading();
                    }
                });
    }

    /**
     * Stores the id under "id", the key initViews reads back.
     */
    public static ShopRightFregment newInstance(String id) {
        ShopRightFregment shopRightFregment = new ShopRightFregment();
        final Bundle bundle = new Bundle();
        bundle.putString("id", id);
        shopRightFregment.setArguments(bundle);
        return shopRightFregment;
    }

    /**
     * A value of 1 means the user is a member. The figures are refreshed and the row offers
     * exiting. Any other value offers joining without refetching, so the last figures stay on
     * screen. initViews must have run first, because removeShopText and removeShopLayout are bound
     * there.
     */
    public void updateShopState(int currentTab) {
        if (currentTab == 1) {
            loadAccountData();
            removeShopText.setText("退出店铺");
            removeShopLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ShopDetailActivity) getActivity()).exitShop();
                }
            });
        } else {
            removeShopText.setText("加入店铺");
            removeShopLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ShopDetailActivity) getActivity()).joinShop();
                }
            });
        }
    }

    /**
     * Filled from the account response. It stays "" until a response supplies a number.
     */
    String phone = "";

    /**
     * Follows the same flow as on the left tab: it requests CALL_PHONE under code 100 and returns,
     * or dials at once when the permission is already granted or the system is older than 6.0.
     */
    private void checkCallPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int REQUEST_CODE_CONTACT = 100;
            String[] permissions = {Manifest.permission.CALL_PHONE};
            //验证是否许可权限
            for (String str : permissions) {
                if (ContextCompat.checkSelfPermission(UIUtils.getContext(), str) != PackageManager.PERMISSION_GRANTED) {
                    //申请权限
                    requestPermissions(permissions, REQUEST_CODE_CONTACT);
                    return;
                } else {//这里就是权限打开之后自己要操作的逻辑
                    callPhone();
                }
            }
        } else {
            callPhone();
        }
    }

    /**
     * 拨打电话
     */
    private void callPhone() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + phone));
        startActivity(intent);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 100 is handled here. Other codes go to the default handling, and a denial on
        // code 100 does nothing.
        switch (requestCode) {
            case 100:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callPhone();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }


}
