/*
 * Builds the profile tab: it draws a red title bar, fetches the signed-in user's profile from the
 * server, shows the avatar and nickname, and wires menu rows that open other screens. Which menu
 * block appears depends on whether UserUtils reports the user as a shop owner ("1"). Owners get a
 * larger block whose four shop rows start hidden and are toggled by SetMemberAuthEvent and
 * SetMemberNoAuthEvent arriving over EventBus. The fetched profile is kept in userResult and
 * handed to the personal-info and settings screens. A RefreshUserInfoEvent, or the tab becoming
 * visible with no profile loaded, triggers another fetch.
 */
package com.lorvonex.banlance.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lorvonex.banlance.R;
import com.lorvonex.banlance.activity.AboutActivity;
import com.lorvonex.banlance.activity.MainActivity;
import com.lorvonex.banlance.activity.RecordActivity;
import com.lorvonex.banlance.activity.SettingActivity;
import com.lorvonex.banlance.activity.WxMiniShareActivity;
import com.lorvonex.banlance.activity.myaccountinfo.MyAccountActivity;
import com.lorvonex.banlance.activity.updateshop.UpdateShopActivity;
import com.lorvonex.banlance.activity.uploadpersoninfo.UploadPersonInfoActivity;
import com.lorvonex.banlance.base.BaseFregment;
import com.lorvonex.banlance.base.AppConstants;
import com.lorvonex.banlance.base.ApiUrls;
import com.lorvonex.banlance.bean.LoginBean;
import com.lorvonex.banlance.bean.ShareBean;
import com.lorvonex.banlance.event.SetMemberNoAuthEvent;
import com.lorvonex.banlance.event.RefreshUserInfoEvent;
import com.lorvonex.banlance.event.SetMemberAuthEvent;
import com.lorvonex.banlance.utils.GsonUtil;
import com.lorvonex.banlance.utils.LogUtils;
import com.lorvonex.banlance.utils.ShareUtils;
import com.lorvonex.banlance.utils.SpUtils;
import com.lorvonex.banlance.utils.ToastUtils;
import com.lorvonex.banlance.utils.UIUtils;
import com.lorvonex.banlance.utils.UserUtils;
import com.lorvonex.banlance.view.CircularImage;
import com.lorvonex.banlance.view.ItemMeView;
import com.lorvonex.banlance.view.TitleBar;
import com.lorvonex.banlance.view.img.ImageLoader;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 我的
 */
public class MeFregment extends BaseFregment {
    private TitleBar titleBar;
    private CircularImage headerImage;
    private TextView nickNameText;
    //消息
    private RelativeLayout msgLayout;
    private ImageView msgIcon, msgNoneIcon;
    private TextView msgText;
    /**
     * Last parsed response from the user-info call; it is overwritten on each successful HTTP
     * reply, even when its code is not 1.
     */
    private LoginBean loginBean;
    /**
     * Profile from the last fetch that returned code 1 with a result. It stays null until such a
     * fetch happens and is not cleared by later failures, so screens launched from here get the
     * last good copy or null.
     */
    private LoginBean.Result userResult;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_me;
    }

    @Override
    protected void initViews() {
        // setMsg(0) starts the title-bar message badge at zero; setMsgCount updates it later.
        titleBar = new TitleBar(getRootView())
                .setMsg(0)
                .setTitleText("我的")
                .setMiddleTitleTextColor(Color.parseColor("#ffffff"))
                .setBgColor(Color.parseColor("#E52E29"));

        // EventBus throws if the same object registers twice, so registration is skipped when
        // initViews runs again on this instance; onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        headerImage = (CircularImage) findView(R.id.civ_header);
        msgLayout = (RelativeLayout) findView(R.id.rl_msg);
        msgText = (TextView) findView(R.id.tv_msg);
        msgIcon = (ImageView) findView(R.id.iv_msg);
        msgNoneIcon = (ImageView) findView(R.id.iv_msg_none);
        nickNameText = (TextView) findView(R.id.tv_nick_name);

        // Passes whatever userResult holds at click time, which is null if the profile has not
        // loaded yet.
        findView(R.id.ll_person_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UIUtils.getContext(), UploadPersonInfoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("info", userResult);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // Only the exact string "1" selects the owner block; any other value, such as "0" or
        // empty, shows the member block. equals is called on the stored flag, so it must not be
        // null. Each block uses its own view ids for the rows they share (mini-program share,
        // about, settings).
        if (UserUtils.getIsShopOwner().equals("1")) {
            findView(R.id.ll_shop_me).setVisibility(View.VISIBLE);
            findView(R.id.ll_vip_me).setVisibility(View.GONE);

            ItemMeView meShop = (ItemMeView) findView(R.id.item_me_shop);
            meShop.setData(R.drawable.me_shop, "我的店铺", R.drawable.more, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(UIUtils.getContext(), UpdateShopActivity.class));
                }
            });

            ItemMeView meAccount = (ItemMeView) findView(R.id.item_me_account);
            meAccount.setData(R.drawable.me_account, "店铺账户", R.drawable.more, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(UIUtils.getContext(), MyAccountActivity.class);
                    // The signed-in user's id fills both the shopid and userid extras.
                    intent.putExtra("shopid", UserUtils.getUserId());
                    intent.putExtra("userid", UserUtils.getUserId());
                    startActivity(intent);
                }
            });

            ItemMeView meSend = (ItemMeView) findView(R.id.item_me_send);
            meSend.setData(R.drawable.me_send, "发起记录", R.drawable.more, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(UIUtils.getContext(), RecordActivity.class);
                    // Only the owner block opens RecordActivity, and it always passes isUseShopUrl
                    // as true, with the user id as both shop and member id.
                    intent.putExtra("shopid", UserUtils.getUserId());
                    intent.putExtra("memberid", UserUtils.getUserId());
                    intent.putExtra("isUseShopUrl", true);
                    startActivity(intent);
                }
            });

            ItemMeView shareShop = (ItemMeView) findView(R.id.item_share_shop);
            shareShop.setData(R.drawable.command_shop, "推荐店铺", R.drawable.more, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both callbacks hide the indicator. On success it is hidden after the
                    // try/catch, so a parse failure still clears it.
                    showLoading();
                    // The page parameter is the shop-detail prefix with the user id appended; for
                    // user id 42 it is the prefix followed by "42".
                    OkGo.post(ApiUrls.SHARE_SHOP_URL)
                            .tag(this)
                            .headers("AccessToken", UserUtils.getToken())
                            .params("shopId", UserUtils.getUserId())
                            .params("page", AppConstants.SHOP_DETAIL_URL_PREFIX + UserUtils.getUserId())
                            .execute(new StringCallback() {
                                @Override
                                public void onSuccess(String s, Call call, Response response) {
                                    try {
                                        ShareBean shareBean = GsonUtil.GsonToBean(s, ShareBean.class);
                                        // Code 1 means success, and result supplies the name,
                                        // image, number and code URL for the share sheet, with the
                                        // number shown after "编号：". A null result throws into the
                                        // catch, which shows the generic data-error toast.
                                        if (shareBean.code == 1) {
                                            ShareUtils.share_shop(getActivity(), shareBean.result.shopName, shareBean.result.shopImgUrl, "编号：" + shareBean.result.shopNum, shareBean.result.codeUrl);
                                        } else {
                                            ToastUtils.show(shareBean.msg);
                                        }
                                    } catch (Exception e) {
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
            });

            ItemMeView weChat = (ItemMeView) findView(R.id.item_share_wechat);
            weChat.setData(R.drawable.wechat_mini_chare, "小程序推荐", R.drawable.more, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //分享小程序
                    startActivity(new Intent(UIUtils.getContext(), WxMiniShareActivity.class));
                }
            });

            ItemMeView about = (ItemMeView) findView(R.id.item_about);
            about.setData(R.drawable.me_about_us, "关于我们", R.drawable.more, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //关于我们
                    startActivity(new Intent(UIUtils.getContext(), AboutActivity.class));
                }
            });

            ItemMeView setting = (ItemMeView) findView(R.id.item_setting);
            setting.setData(R.drawable.me_setting, "设置", R.drawable.more, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(UIUtils.getContext(), SettingActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("info", userResult);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        } else {
            findView(R.id.ll_shop_me).setVisibility(View.GONE);
            findView(R.id.ll_vip_me).setVisibility(View.VISIBLE);

            ItemMeView weChat = (ItemMeView) findView(R.id.item_share_wechat_me);
            weChat.setData(R.drawable.wechat_mini_chare, "小程序推荐", R.drawable.more, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //分享小程序
                    startActivity(new Intent(UIUtils.getContext(), WxMiniShareActivity.class));
                }
            });

            ItemMeView about = (ItemMeView) findView(R.id.item_about_me);
            about.setData(R.drawable.me_about_us, "关于我们", R.drawable.more, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //关于我们
                    startActivity(new Intent(UIUtils.getContext(), AboutActivity.class));
                }
            });
            ItemMeView setting = (ItemMeView) findView(R.id.item_setting_me);
            setting.setData(R.drawable.me_setting, "设置", R.drawable.more, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(UIUtils.getContext(), SettingActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("info", userResult);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        }

        // Shop rows start hidden even for owners and appear only when a SetMemberAuthEvent (shop verified)
        // arrives.
        hideShopItems();
        loadUserInfo();
    }

    /**
     * Fetches the profile with the device token, platform "1" and access token as headers, then
     * fills the header views. Each call shows the loading indicator, and both callbacks hide it.
     */
    private void loadUserInfo() {
        // Logs only whether a token is present, not the token itself.
        LogUtils.i("token0--=----" + UIUtils.isTextNotNull(UserUtils.getToken()));
        showLoading();
        OkGo.post(ApiUrls.GET_USER_INFO_URL)
                .tag(this)
                .headers("deviceToken", SpUtils.getString("deviceToken"))
                .headers("platform", "1")
                .headers("AccessToken", UserUtils.getToken())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtils.i("getUserInfo---------" + s);
                        try {
                            loginBean = GsonUtil.GsonToBean(s, LoginBean.class);
                            // State changes only for code 1 with a non-null result. A null result
                            // is ignored silently, and any other code shows the server's msg.
                            if (loginBean.code == 1) {
                                if (loginBean.result != null) {
                                    userResult = loginBean.result;
                                    // An empty avatar or nickname leaves the current view content
                                    // in place rather than clearing it.
                                    if (UIUtils.isTextNotNull(loginBean.result.headImg)) {
                                        ImageLoader.getInstance().load_centercrop(UIUtils.getContext(), headerImage, loginBean.result.headImg);
                                    }
                                    if (UIUtils.isTextNotNull(loginBean.result.nickName)) {
                                        nickNameText.setText(loginBean.result.nickName);
                                    }
                                    // The server phone is stored only when no number is saved
                                    // locally, so a locally saved number is never overwritten.
                                    if (UIUtils.isTextNotNull(loginBean.result.phone) && !UIUtils.isTextNotNull(UserUtils.getPhoneNumber())) {
                                        UserUtils.setPhoneNum(loginBean.result.phone);
                                    }
                                    // Non-owners have their verified name and id number cached
                                    // through UserUtils; owners skip this step.
                                    if (!UserUtils.getIsShopOwner().equals("1")) {
                                        UserUtils.setPersonInfo(loginBean.result.authName, loginBean.result.idNumber);
                                    }
                                }
                            } else {
                                ToastUtils.show(loginBean.msg);
                            }
                        } catch (Exception e) {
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
     * Hides the four owner-only shop rows, looking each view up again on every call. The rows
     * exist only in the owner block's layout.
     */
    public void hideShopItems() {
        findView(R.id.item_me_shop).setVisibility(View.GONE);
        findView(R.id.item_me_account).setVisibility(View.GONE);
        findView(R.id.item_me_send).setVisibility(View.GONE);
        findView(R.id.item_share_shop).setVisibility(View.GONE);
    }

    /**
     * Reverses hideShopItems and is reached through SetMemberAuthEvent.
     */
    public void showShopItems() {
        findView(R.id.item_me_shop).setVisibility(View.VISIBLE);
        findView(R.id.item_me_account).setVisibility(View.VISIBLE);
        findView(R.id.item_me_send).setVisibility(View.VISIBLE);
        findView(R.id.item_share_shop).setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initViews so the bus stops delivering events to a
        // destroyed fragment.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onMessageEvent(RefreshUserInfoEvent event) {
        showLoading();
        loadUserInfo();
    }

    @Subscribe
    public void onMessageEvent(SetMemberNoAuthEvent event) {
        // Any exception is dropped, for example one raised if the event arrives before the views
        // exist.
        try {
            hideShopItems();
        } catch (Exception e) {
        }
    }

    @Subscribe
    public void onMessageEvent(SetMemberAuthEvent event) {
        try {
            showShopItems();
        } catch (Exception e) {
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            try {
                if (userResult == null) {
                    showLoading();
                    loadUserInfo();
                }
                ((MainActivity) getActivity()).refreshUnreadCount();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Sets the title-bar message badge to count. It needs initViews to have run first, because
     * titleBar is assigned there.
     */
    public void setMsgCount(int count) {
        titleBar.setMsg(count);
    }
}
