/*
 * Shows one shop as two fragment pages, the shop page and the user's account page, both built from
 * the shop id that initViews reads and that initData passes to them. Tab clicks go through
 * selectPage, which recolours both labels and switches the pager. joinShop and exitShop send the
 * request through changeMembership. When the server answers with code 1, setBelongShop updates
 * belongShop and the account page, the shop page reloads, and a ShopMembershipChangedEvent is
 * posted. initData relies on shopId having been read by initViews first.
 */
package com.lorvonex.banlance.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lorvonex.banlance.R;
import com.lorvonex.banlance.base.ApiUrls;
import com.lorvonex.banlance.base.BaseActivity;
import com.lorvonex.banlance.base.MainAdapter;
import com.lorvonex.banlance.bean.StateBean;
import com.lorvonex.banlance.event.ShopMembershipChangedEvent;
import com.lorvonex.banlance.fragment.shopleftfragment.ShopLeftFregment;
import com.lorvonex.banlance.fragment.shopleftfragment.ShopRightFregment;
import com.lorvonex.banlance.utils.GsonUtil;
import com.lorvonex.banlance.utils.ToastUtils;
import com.lorvonex.banlance.utils.UIUtils;
import com.lorvonex.banlance.utils.UserUtils;
import com.lorvonex.banlance.view.ConfirmDialog;
import com.lorvonex.banlance.view.NoScrollViewPager;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 店铺详情: the shop page (ShopLeftFregment) and my account in it (ShopRightFregment) as two tabs.
 * The shop id comes in the extra "id".
 */
public class ShopDetailActivity extends BaseActivity {

    /**
     * 1 when the user belongs to this shop (userBelongShop), else 0.
     */
    public int belongShop;
    /**
     * Taken from the extra "id" and null when it is absent; it is passed unchanged to both
     * fragments and to every join or exit request.
     */
    private String shopId;
    /**
     * Both fragment fields stay null until initData runs, and setBelongShop and changeMembership
     * reach the pages through them.
     */
    private ShopLeftFregment leftFregment;
    private ShopRightFregment rightFregment;
    private NoScrollViewPager viewPager;
    private TextView shopTab, accountTab;

    @Override
    protected void initViews() {
        shopId = getIntent().getStringExtra("id");
    }

    @Override
    protected View createContentView() {
        return UIUtils.inflate(R.layout.activity_shop_detail);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        viewPager = (NoScrollViewPager) findViewById(R.id.vp);
        shopTab = (TextView) findViewById(R.id.tv_tab_shop);
        accountTab = (TextView) findViewById(R.id.tv_tab_account);
        leftFregment = ShopLeftFregment.newInstance(shopId);
        rightFregment = ShopRightFregment.newInstance(shopId);
        ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(leftFregment);
        fragments.add(rightFregment);
        // Both pages stay alive, so setBelongShop can reach the account page's views.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(new MainAdapter(getSupportFragmentManager(), fragments));
        shopTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPage(0);
            }
        });
        accountTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPage(1);
            }
        });
        // Opens on the shop page, which also sets the first tab colours.
        selectPage(0);
    }

    private void selectPage(int index) {
        // The selected label is red and the other grey. For example, index 1 gives a grey shop tab
        // and a red account tab, and any index other than 0 or 1 greys both.
        shopTab.setTextColor(Color.parseColor(index == 0 ? "#E52E29" : "#999999"));
        accountTab.setTextColor(Color.parseColor(index == 1 ? "#E52E29" : "#999999"));
        // Passing false jumps straight to the page without the scroll animation.
        viewPager.setCurrentItem(index, false);
    }

    /**
     * Called by ShopLeftFregment with the shop's userBelongShop; updates the account page's
     * join/exit row.
     */
    public void setBelongShop(int belong) {
        // The field is stored before the fragment call, so it holds the new state even if that
        // call throws.
        belongShop = belong;
        try {
            rightFregment.updateShopState(belong);
        } catch (Exception e) {

        }
    }

    /**
     * Unverified users get a dialog that can open IdentifyPersonActivity, and no request is sent.
     * Verified users join at once, with the new state 1.
     */
    public void joinShop() {
        // Joining needs verified identity, as in the shop search.
        if (!UserUtils.isAuth()) {
            showConfirmDialog("认证提示", "加入店铺,请先认证身份信息", "取消", "去认证", new ConfirmDialog.OnConfirmClick() {
                @Override
                public void onConfirmClick() {
                    startActivity(new Intent(UIUtils.getContext(), IdentifyPersonActivity.class));
                }
            });
            return;
        }
        changeMembership(ApiUrls.JOIN_SHOP_URL, "加入成功", 1);
    }

    /**
     * Only the dialog's confirm button sends the exit request, and on success the new state is 0.
     */
    public void exitShop() {
        showConfirmDialog("退出店铺", "确定要退出该店铺吗？", "取消", "退出", new ConfirmDialog.OnConfirmClick() {
            @Override
            public void onConfirmClick() {
                changeMembership(ApiUrls.EXIT_SHOP_URL, "退出店铺成功", 0);
            }
        });
    }

    /**
     * Joins or leaves the shop; on success both pages reload and the shop lists are told.
     */
    private void changeMembership(String url, final String successText, final int belong) {
        // The request is tagged with this activity and carries the user's token in the AccessToken
        // header, with the shop id as a form parameter.
        OkGo.post(url)
                .tag(this)
                .headers("AccessToken", UserUtils.getToken())
                .params("shopId", shopId)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            StateBean stateBean = GsonUtil.GsonToBean(s, StateBean.class);
                            // Only code 1 counts as success. Any other code shows the server's msg
                            // and changes nothing locally.
                            if (stateBean.code == 1) {
                                ToastUtils.show(successText);
                                // The account page row is updated first, then the shop page
                                // reloads with the new membership.
                                setBelongShop(belong);
                                leftFregment.reload();
                                // Lets subscribers outside this screen, such as shop lists,
                                // refresh after the change.
                                EventBus.getDefault().post(new ShopMembershipChangedEvent());
                            } else {
                                ToastUtils.show(stateBean.msg);
                            }
                        } catch (Exception e) {
                            // Malformed JSON, a null bean from empty input, or an exception in the
                            // update steps all end here.
                            ToastUtils.show("数据异常");
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // A network or HTTP failure only shows a toast, and the membership state
                        // stays as it was.
                        ToastUtils.show("网络异常");
                    }
                });
    }
}
