/*
 * Lets the user switch draw notifications on or off for five lottery types, with the server
 * holding the settings and the device push tags following them. initData wires up the five icons
 * and calls loadPushSettings, which sets each icon's selected state from the server's reply. Each
 * icon click flips that icon and calls savePushSettings, which posts all five states. If the save
 * succeeds, syncPushTags reads the settings back and adds or deletes the matching tags on the
 * Umeng PushAgent. If it fails, loadPushSettings runs again so the icons match the server.
 */
package com.lorvonex.banlance.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;
import com.umeng.message.PushAgent;
import com.umeng.message.common.inter.ITagManager;
import com.umeng.message.tag.TagManager;
import com.lorvonex.banlance.R;
import com.lorvonex.banlance.base.ApiUrls;
import com.lorvonex.banlance.base.BaseActivity;
import com.lorvonex.banlance.bean.LotteryPushBean;
import com.lorvonex.banlance.bean.StateBean;
import com.lorvonex.banlance.utils.GsonUtil;
import com.lorvonex.banlance.utils.LogUtils;
import com.lorvonex.banlance.utils.ToastUtils;
import com.lorvonex.banlance.utils.UIUtils;
import com.lorvonex.banlance.utils.UserUtils;
import com.lorvonex.banlance.view.TitleBar;

import okhttp3.Call;
import okhttp3.Response;

public class PushChooseActivity extends BaseActivity {
    /**
     * The selected state of these five icons is the only local copy of the settings;
     * savePushSettings reads it, and loadPushSettings overwrites it.
     */
    private ImageView lottery1Icon;
    private ImageView lottery2Icon;
    private ImageView lottery3Icon;
    private ImageView lottery4Icon;
    private ImageView lottery5Icon;

    @Override
    protected View createContentView() {
        return UIUtils.inflate(R.layout.activity_push_choose);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        new TitleBar(this).setLeftIco(R.drawable.back_black)
                .setTitleText("开奖通知")
                .setLeftIcoListening(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        lottery1Icon = (ImageView) getView(R.id.iv_1);
        lottery2Icon = (ImageView) getView(R.id.iv_2);
        lottery3Icon = (ImageView) getView(R.id.iv_3);
        lottery4Icon = (ImageView) getView(R.id.iv_4);
        lottery5Icon = (ImageView) getView(R.id.iv_5);
        // Until the load request returns, every icon shows as off.
        lottery1Icon.setSelected(false);
        lottery2Icon.setSelected(false);
        lottery3Icon.setSelected(false);
        lottery4Icon.setSelected(false);
        lottery5Icon.setSelected(false);

        // Each of the five listeners flips its own icon first and then saves, so the request
        // carries the new state of that icon together with the current state of the other four.
        lottery1Icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lottery1Icon.setSelected(!lottery1Icon.isSelected());
                savePushSettings();
            }
        });
        lottery2Icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lottery2Icon.setSelected(!lottery2Icon.isSelected());
                savePushSettings();
            }
        });
        lottery3Icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lottery3Icon.setSelected(!lottery3Icon.isSelected());
                savePushSettings();
            }
        });
        lottery4Icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lottery4Icon.setSelected(!lottery4Icon.isSelected());
                savePushSettings();
            }
        });
        lottery5Icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lottery5Icon.setSelected(!lottery5Icon.isSelected());
                savePushSettings();
            }
        });

        // Called after the listeners are attached. The icons are then corrected from the server
        // reply when it arrives.
        loadPushSettings();
    }


    //加载配置
    private void loadPushSettings(){
        // The loading indicator shown here is hidden in both callbacks. In onSuccess, hideLoading
        // sits after the try/catch, so it also runs after a failed parse or a non-success code.
        showLoading();
        // tag(this) ties the request to this activity, so OkGo can cancel it by that tag.
        PostRequest request = OkGo.post(ApiUrls.GET_OPEN_LOTTERY_URL)
                .tag(this)
                .headers("AccessToken", UserUtils.getToken());
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                LogUtils.i("sssss---------" + s);
                try {
                    LotteryPushBean bean = GsonUtil.GsonToBean(s, LotteryPushBean.class);
                    // A code of 1 is the success case. Any other code shows the server's msg and
                    // leaves the icons as they were.
                    if (bean.code == 1) {
                        // Only the value 1 turns an icon on; 0 or any other value turns it off.
                        if (bean.result.lottery1Open == 1)
                            lottery1Icon.setSelected(true);
                        else
                            lottery1Icon.setSelected(false);
                        if (bean.result.lottery2Open == 1)
                            lottery2Icon.setSelected(true);
                        else
                            lottery2Icon.setSelected(false);
                        if (bean.result.lottery3Open == 1)
                            lottery3Icon.setSelected(true);
                        else
                            lottery3Icon.setSelected(false);
                        if (bean.result.lottery4Open == 1)
                            lottery4Icon.setSelected(true);
                        else
                            lottery4Icon.setSelected(false);
                        if (bean.result.lottery5Open == 1)
                            lottery5Icon.setSelected(true);
                        else
                            lottery5Icon.setSelected(false);

                    } else {
                        ToastUtils.show(bean.msg);
                    }
                } catch (Exception e) {
                    // Covers a parse failure and a missing result in the same way: a toast, with
                    // the icons left as they were.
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

    //保存配置
    private void savePushSettings(){
        // Turns each icon's selected state into a 1 or 0 flag. For example, with icons 1 and 3
        // selected, the flags are 1, 0, 1, 0, 0.
        final int isLottery1Open = lottery1Icon.isSelected()?1:0;
        final int isLottery2Open = lottery2Icon.isSelected()?1:0;
        final int isLottery3Open = lottery3Icon.isSelected()?1:0;
        final int isLottery4Open = lottery4Icon.isSelected()?1:0;
        final int isLottery5Open = lottery5Icon.isSelected()?1:0;

        // Always sends all five flags, not just the one that changed. The parameter names match
        // the push tag names used in syncPushTags.
        PostRequest request = OkGo.post(ApiUrls.EDIT_OPEN_LOTTERY_URL)
                .tag(this)
                .headers("AccessToken", UserUtils.getToken())
                .params("bLottery1Open", isLottery1Open)
                .params("bLottery2Open", isLottery2Open)
                .params("bLottery3Open", isLottery3Open)
                .params("bLottery4Open", isLottery4Open)
                .params("bLottery5Open", isLottery5Open);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                LogUtils.i("sssss---------" + s);
                try {
                    StateBean bean = GsonUtil.GsonToBean(s, StateBean.class);
                    // Tags are synced only after the server accepts the save. Otherwise the icons
                    // are loaded again from what the server holds.
                    if (bean.code == 1) {
                        //修改成功同步修改本地标签
                        syncPushTags();
                    } else {
                        ToastUtils.show(bean.msg);
                        // The reload discards the local flip. The icons go back to whatever the
                        // server still holds.
                        loadPushSettings();
                    }
                } catch (Exception e) {
                    ToastUtils.show("数据异常");
                    loadPushSettings();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                ToastUtils.show("网络异常");
                // A network failure also reloads, with the same effect of undoing the local
                // change.
                loadPushSettings();
            }
        });
    }

    //保存成功后同步到本地推送
    private void syncPushTags(){
        // Reads the settings back from the same endpoint as loadPushSettings instead of using the
        // local icons, so the tags follow what the server stored. Unlike the load, it shows no
        // loading indicator and changes no icons.
        PostRequest request = OkGo.post(ApiUrls.GET_OPEN_LOTTERY_URL)
                .tag(this)
                .headers("AccessToken", UserUtils.getToken());
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                LogUtils.i("sssss---------" + s);
                try {
                    LotteryPushBean bean = GsonUtil.GsonToBean(s, LotteryPushBean.class);
                    if (bean.code == 1) {
                        // The push agent is fetched with the application context from UIUtils, not
                        // the activity.
                        PushAgent mPushAgent = PushAgent.getInstance(UIUtils.getContext());
                        // For each lottery, its tag name goes into exactly one of the two
                        // variables: the add slot when the flag is 1, otherwise the delete slot.
                        // For example, lottery1Open == 1 sets lottery1Tag to "bLottery1Open" and
                        // leaves lottery1NoTag empty.
                        String lottery1Tag = "";
                        String lottery1NoTag = "";
                        if (bean.result.lottery1Open == 1)
                            lottery1Tag = "bLottery1Open";
                        else
                            lottery1NoTag = "bLottery1Open";
                        String lottery2Tag = "";
                        String lottery2NoTag = "";
                        if (bean.result.lottery2Open == 1)
                            lottery2Tag = "bLottery2Open";
                        else
                            lottery2NoTag = "bLottery2Open";
                        String lottery3Tag = "";
                        String lottery3NoTag = "";
                        if (bean.result.lottery3Open == 1)
                            lottery3Tag = "bLottery3Open";
                        else
                            lottery3NoTag = "bLottery3Open";
                        String lottery4Tag = "";
                        String lottery4NoTag = "";
                        if (bean.result.lottery4Open == 1)
                            lottery4Tag = "bLottery4Open";
                        else
                            lottery4NoTag = "bLottery4Open";
                        String lottery5Tag = "";
                        String lottery5NoTag = "";
                        if (bean.result.lottery5Open == 1)
                            lottery5Tag = "bLottery5Open";
                        else
                            lottery5NoTag = "bLottery5Open";

                        // All five add slots are passed in one call. The callback is empty, so the
                        // outcome of the tag update is not acted on.
                        mPushAgent.getTagManager().addTags(
                                new TagManager.TCallBack() {
                                    @Override
                                    public void onMessage(boolean isSuccess, ITagManager.Result
                                            result) {
                                    }
                                }, lottery1Tag, lottery2Tag, lottery3Tag, lottery4Tag, lottery5Tag);

                        // Removes the tags of the lotteries that are off. Logout in
                        // SettingActivity deletes these same five names.
                        mPushAgent.getTagManager().deleteTags(
                                new TagManager.TCallBack() {
                                    @Override
                                    public void onMessage(boolean isSuccess, ITagManager.Result
                                            result) {
                                    }
                                }, lottery1NoTag, lottery2NoTag, lottery3NoTag, lottery4NoTag, lottery5NoTag);
                    }
                } catch (Exception e) {
                }
            }
        });
    }
}
