/*
 * Shows an update dialog with a version name and notes, downloads the APK on a background thread
 * into the public Downloads folder as myApp.apk, and opens the installer when the download ends.
 * There are two ways in. The create method stores its arguments in statics and builds a plain
 * instance whose constructor shows the dialog, while a system-started instance shows it from
 * onStartCommand. The download thread reports to the handler through Message.obj: 0 for finished,
 * 1 for progress and 2 for failure.
 */
package com.lorvonex.banlance.event;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvonex.banlance.R;
import com.lorvonex.banlance.utils.LogUtils;
import com.lorvonex.banlance.utils.ToastUtils;
import com.lorvonex.banlance.utils.UIUtils;
import com.lorvonex.banlance.view.FlikerProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * app更新内容展示提示框   升级框
 */
public class VersionUpdateService extends Service {
    // sdk 18版本以上
    private static final int FOREGROUND_SDK_LEVEL = 18;
    /**
     * These four statics are shared by every instance; create sets all of them, and onStartCommand
     * may replace only downloadUrl.
     */
    private static String downloadUrl;
    private static String updateInfo;//更新内容
    private static String versionName;
    private static String isForce;
    private static VersionUpdateService instance=null;
    /**
     * Used for inflating, the dialog, the FileProvider and starting the installer; a
     * system-created instance gets it only in onStartCommand.
     */
    private Context context;
    private static String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final int PERMISSION_REQUEST_CODE = 1;//权限请求编号
    private ProgressListener progressListener;
    /**
     * Percentage written by the download thread before each progress message and read on the main
     * thread when that message is handled.
     */
    private int progress;
    private static final int MSG_DONE = 0;
    /**
     * Once true, tapping the progress bar opens the installer again.
     */
    private boolean downloadFinished = false;
    /**
     * Set by showUpdateDialog; the handler dereferences it, which works because downloads start
     * only from that dialog.
     */
    private FlikerProgressBar progressBar;

    public void setProgressListener(ProgressListener progressListener){
        this.progressListener = progressListener;
    }

    /**
     * The system needs this public no-argument constructor to create the service; context stays
     * null until onStartCommand runs.
     */
    public VersionUpdateService() {

    }

    /**
     * An instance made here is never attached as an Android service, so every context-dependent
     * call goes through the context field.
     */
    private VersionUpdateService(Context context) {
        this.context = context;
        showUpdateDialog();
    }

    /**
     * The statics are assigned before construction because the constructor shows the dialog at
     * once and reads them; reversing the order would show the previous values.
     */
    public static synchronized VersionUpdateService create(Context context,String linkUrl,String updateInfo, String versionName, String isForce) {
        downloadUrl = linkUrl;
        VersionUpdateService.updateInfo = updateInfo;
        VersionUpdateService.versionName = versionName;
        VersionUpdateService.isForce = isForce;
        instance = new VersionUpdateService(context);
        return instance;
    }

    public static void resetInstance() {
        instance = null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // AlertDialog needs an activity context, so this falls back to the foreground activity.
        if (context == null) {
            context = UIUtils.getForegroundActivity();
        }
        showUpdateDialog();
        // Reading this after the dialog is shown still works, since the URL is used only when a
        // download starts; a missing extra keeps the URL set by create.
        if (intent != null && intent.getStringExtra("downloadUrl")!=null) {
            downloadUrl = intent.getStringExtra("downloadUrl");
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public class DownloadThread extends Thread {
        @Override
        public void run() {
            super.run();
            try {
                // 判断SD卡是否存在，并且是否具有读写权限
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    // Returns without posting any message; the click handler likewise leaves the
                    // buttons in place when downloadUrl is null.
                    if (null==downloadUrl){
                        return;
                    }
                    URL url = new URL(downloadUrl);
                    // 创建连结
                    HttpURLConnection conn = (HttpURLConnection) url
                            .openConnection();
                    conn.setReadTimeout(5 * 1000);
                    conn.setRequestMethod("GET");
                    conn.setRequestProperty("Charset", "GBK,utf-8;q = 0.7,*;q=0.3");
                    // getContentLength gives -1 when the size is unknown, and progress then stays
                    // 0; with a length of 1000000 and 500000 bytes read, progress is 50.
                    int length = conn.getContentLength();
                    LogUtils.i("length----"+length);
                    // 创建输入流
                    InputStream is = conn.getInputStream();

                    File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "myApp" +
                            ".apk");
                    if (file.exists()) {
                        file.delete();
                    }
                    FileOutputStream fos = new FileOutputStream(file);

                    int count = 0;
                    // 缓存
                    byte buf[] = new byte[1024];
                    // 写入到文件中
                    do {
                        // A progress message is posted for every 1024-byte read, about 10240 for a
                        // 10 MB file, and one more for the final read. MSG_DONE follows, and the
                        // handler takes them in that order.
                        int numRead = is.read(buf);
                        count += numRead;
                        // 回调写入进度
                        progress=length > 0 ? (int)(((float) count / length) * 100) : 0;
                        Message msg = new Message();
                        msg.obj = 1;
                        handler.sendMessage(msg);
                        if (numRead <= 0) {
                            Message msgFinish = new Message();
                            msgFinish.obj = MSG_DONE;
                            handler.sendMessage(msgFinish);
                            break;
                        }
                        fos.write(buf, 0, numRead);// 写入到文件中
                    } while (true);

                    fos.close();
                    is.close();
                }

            } catch (Exception e) {
                // Any exception, from the network or the file, posts 2 so that the handler
                // restores the buttons for a retry.
                LogUtils.i("e----"+e.getMessage());
                Message msgFail = new Message();
                msgFail.obj = 2;
                handler.sendMessage(msgFail);
            }
        }
    }

    /**
     * Each call starts a new thread; hiding tv_update after the first tap keeps the dialog from
     * starting a second download.
     */
    public void startDownload(){
        new DownloadThread().start();
    }

    public interface DownloadCallback{
        void onStart();
        void onProgress(float progress, long total);
        void onFinish(File file);
        void onFailure();
    }

    private DownloadCallback callback;
    //安装应用
    private void installApk() {
        File apkfile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "myApp" + ".apk");
        if (!apkfile.exists()) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
            Uri uri = FileProvider.getUriForFile(context, "com.lorvonex.banlance.fileProvider", apkfile);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(apkfile),"application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Starting the activity only when one resolves the intent avoids
        // ActivityNotFoundException.
        if (context.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
            context.startActivity(intent);
        }
    }

    // 更新刷新UI
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // obj must be an Integer; any other payload throws ClassCastException here.
            int what = (int) msg.obj;
            switch (what) {
                case MSG_DONE:
                    downloadFinished = true;
                    progressBar.finishLoad();
                    installApk();
                    break;
                case 1:
                    // Shows one above the computed percentage, so 0 shows as 1 and 50 as 51.
                    progressBar.setProgress(progress + 1);
                    break;
                case 2:
                    // 下载失败，恢复按钮以便重试
                    View view = progressBar.getRootView();
                    view.findViewById(R.id.ll_version_down).setVisibility(View.GONE);
                    view.findViewById(R.id.ll_btn).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.tv_update).setVisibility(View.VISIBLE);
                    ToastUtils.show("下载失败");
                    break;

            }
        }

        ;
    };
    //显示升级弹框
    private void showUpdateDialog() {
        // Any exception while building or showing the dialog is swallowed, so nothing is shown and
        // nothing is logged.
        try {
            View view = View.inflate(context, R.layout.dialog_update, null);
            AlertDialog dialog = new AlertDialog.Builder(context, R.style.transparentDialog).create();
            // Neither the back key nor an outside tap closes the dialog; only tv_exit does, and it
            // is hidden for a forced update.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setView(view, 0, 0, 0, 0);
            TextView tv_versionname = view.findViewById(R.id.tv_versionname);
            TextView tv_update = view.findViewById(R.id.tv_update);
            TextView tv_update_info = view.findViewById(R.id.tv_update_info);
            View tv_exit = view.findViewById(R.id.tv_exit);
            View ll_btn = view.findViewById(R.id.ll_btn);//更新内容和立即更新
            if ("1".equals(isForce)) {
                tv_exit.setVisibility(View.GONE);
            } else {
                tv_exit.setVisibility(View.VISIBLE);
                tv_exit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            }
            if (!TextUtils.isEmpty(updateInfo)) {
                tv_update_info.setText(updateInfo);
            }

            tv_versionname.setText("V " + versionName);
            // Replaces the shared field, so after a second dialog the handler drives only the
            // newest bar.
            progressBar = view.findViewById(R.id.flikerBar_version_down);
            LinearLayout ll_downLoad_version = view.findViewById(R.id.ll_version_down);//进度条
            progressBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (downloadFinished){
                        installApk();
                    }
                }
            });
            tv_update.setOnClickListener(new View.OnClickListener() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void onClick(View view) {
                    // The request is asynchronous and its result goes to the activity, not here,
                    // so the user must tap again after granting.
                    if (ActivityCompat.checkSelfPermission(UIUtils.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) {
                        //没有权限。调用API去请求获取权限，requestPermissions是一个异步的方法
                        ActivityCompat.requestPermissions(UIUtils.getForegroundActivity(),PERMISSIONS,PERMISSION_REQUEST_CODE);
                        return;
                    }
                    // The view switches only when there is a URL, but startDownload runs either
                    // way; with no URL the thread ends silently.
                    if (downloadUrl != null) {
                        tv_update.setVisibility(View.GONE);
                        ll_downLoad_version.setVisibility(View.VISIBLE);
                        ll_btn.setVisibility(View.GONE);
                    }
                    startDownload();
                }
            });
            dialog.show();
        } catch (Exception e) {

        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public interface ProgressListener {
        void onProgress(int progress);
    }
}
