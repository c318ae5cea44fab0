/*
 * Sets up the application: it initialises the analytics and push SDK, registers for push with
 * handlers that store the device token and route notification clicks to screens, configures the
 * HTTP client and image loader, and tracks activities through lifecycle callbacks. The static
 * instance and activity list are shared across the whole process, and getActivityList creates the
 * list lazily if it is read before onCreate. isForeground and hasNoActivities rely on the
 * callbacks registered at the end of onCreate.
 */
package com.lorvonex.banlance.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.lzy.okgo.OkGo;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.common.inter.ITagManager;
import com.umeng.message.entity.UMessage;
import com.umeng.message.inapp.InAppMessageManager;
import com.umeng.message.tag.TagManager;
import com.umeng.socialize.PlatformConfig;
import com.lorvonex.banlance.activity.MainActivity;
import com.lorvonex.banlance.activity.ShopDetailActivity;
import com.lorvonex.banlance.activity.joindetails.JoinDetailsActivity;
import com.lorvonex.banlance.activity.login.LoginMainActivity;
import com.lorvonex.banlance.utils.GsonUtil;
import com.lorvonex.banlance.utils.LogUtils;
import com.lorvonex.banlance.utils.SpUtils;
import com.lorvonex.banlance.utils.UIUtils;
import com.lorvonex.banlance.utils.UserUtils;
import com.lorvonex.banlance.view.img.GlideLoader;
import com.lorvonex.banlance.view.img.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.mezu.MeizuRegister;
import org.android.agoo.xiaomi.MiPushRegistar;

public class BaseApplication extends Application implements Application.ActivityLifecycleCallbacks  {
    /**
     * Holds the list handed out by getActivityList; onCreate replaces it with a new empty one.
     */
    private static List<Activity> activities;
    private static BaseApplication instance;
    private static Handler handler;
    private static Thread mainThread;
    private static int initCount = 0;
    /**
     * Static guard, so the instance is set only by the first onCreate in this process.
     */
    private static boolean instanceSet = false;
    private int activityCount;
    private boolean isResumed;

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before the push agent below is obtained and registered.
        UMConfigure.init(this, 1, "YOUR_UMENG_APP_KEY");

        PlatformConfig.setWeixin(AppConstants.WX_APP_ID, "YOUR_WEIXIN_APP_SECRET");  //微信appid appsecret

        PushAgent mPushAgent = PushAgent.getInstance(this);

        mPushAgent.setResourcePackageName("com.lorvonex.banlance");
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                // Saved under the key "deviceToken" so other code can read it from preferences
                // later.
                SpUtils.putString("deviceToken", deviceToken);//注册成功会返回device token
                LogUtils.i("deviceToken---" + deviceToken);
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                LogUtils.i("onFailuredeviceToken---" + errorCode);
            }
        });
        //通知栏显示消息条数。
        mPushAgent.setDisplayNotificationNumber(10);

        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
            // For a logged-in user, type "2" opens join details and "4" opens shop details, each
            // passing the push's "typeId" as "id". Type "3" opens the main screen, and "5" opens
            // it with type "to_dt". Without login, every click opens the login screen.
            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                // type may be null if the push has no "type" extra; like unknown types it does
                // nothing for a logged-in user.
                String type = msg.extra.get("type");
                LogUtils.i("push-----------" + GsonUtil.GsonString(msg));
                if (UserUtils.isLogined()) {
                    if ("2".equals(type)) {
                        String id = msg.extra.get("typeId");
                        final Intent intent = new Intent(UIUtils.getContext(), JoinDetailsActivity.class);
                        // Needed because the start comes from the application context, which has
                        // no task of its own.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("id",id);
                        startActivity(intent);
                    } else if ("3".equals(type)) {
                        final Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else if ("5".equals(type)) {
                        final Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("type","to_dt");
                        startActivity(intent);
                    } else if ("4".equals(type)) {
                        String sid = msg.extra.get("typeId");
                        final Intent intent = new Intent(UIUtils.getContext(), ShopDetailActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("id",sid);
                        startActivity(intent);
                    }
                } else {
                    final Intent intent = new Intent(getApplicationContext(), LoginMainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        };
        //使用自定义的NotificationHandler处理消息通知
        mPushAgent.setNotificationClickHandler(notificationClickHandler);

        // Adds a single empty-string tag and only logs the outcome.
        mPushAgent.getTagManager().addTags(new TagManager.TCallBack() {
            @Override
            public void onMessage(boolean isSuccess, ITagManager.Result result) {
                LogUtils.i("push----isSuccess-------"+ isSuccess);
                LogUtils.i("push-----result------"+ GsonUtil.GsonString(result));

            }
        },  "");

        // The fetched tags are only logged.
        mPushAgent.getTagManager().getTags(new TagManager.TagListCallBack() {
            @Override
            public void onMessage(boolean b, List<String> list) {
                LogUtils.i("tag------------"+ GsonUtil.GsonString(list));
            }
        });

        InAppMessageManager.getInstance(this).setInAppMsgDebugMode(false);

        //小米通道相关的注册
        MiPushRegistar.register(this, "YOUR_XIAOMI_APP_ID", "YOUR_XIAOMI_APP_KEY");
        HuaWeiRegister.register(this);
        MeizuRegister.register(this, "YOUR_MEIZU_APP_ID", "YOUR_MEIZU_APP_KEY");


        OkGo.init(this);
        // Sets one retry and a 60,000 ms (60 s) limit for each of connect, read and write.
        OkGo.getInstance()
                .setRetryCount(1)
                .setConnectTimeout(1000 * 60)  //全局的连接超时时间
                .setReadTimeOut(1000 * 60)     //全局的读取超时时间
                .setWriteTimeOut(1000 * 60) ;    //全局的写入超时时间

        ImageLoader.getInstance().setImageLoader(new GlideLoader());

        if (!instanceSet) {
            setInstance();
            instanceSet = true;
        }
        activities = new ArrayList<>();
        // Registered last, after the list exists, so the counters below follow every activity
        // created from here on.
        registerActivityLifecycleCallbacks(this);
    }

    //判断App是否处于前台
    public boolean isForeground() {
        // Set by the lifecycle callbacks registered in onCreate. It is false during a switch
        // between two activities, between one pause and the next resume.
        return isResumed;
    }

    //判断是否此时无Activity存在
    public boolean hasNoActivities() {
        // Counts created minus destroyed activities through the callbacks registered in onCreate.
        return activityCount == 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Paired with the decrement in onActivityDestroyed.
        activityCount++;
    }
    @Override
    public void onActivityStarted(Activity activity) {}
    @Override
    public void onActivityResumed(Activity activity) {
        // Paired with onActivityPaused, so the flag reflects only the most recent pause or resume.
        isResumed = true;
    }
    @Override
    public void onActivityPaused(Activity activity) {
        isResumed = false;
    }
    @Override
    public void onActivityStopped(Activity activity) {}
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
    @Override
    public void onActivityDestroyed(Activity activity) {
        activityCount--;
    }

    private void setInstance() {
        instance = BaseApplication.this;
    }

    public static BaseApplication getInstance() {
        return instance;
    }
    public static List<Activity> getActivityList() {
        // Lazy creation covers callers that run before onCreate has built the list.
        if (activities == null)
            activities = new ArrayList<>();
        return activities;
    }
}
