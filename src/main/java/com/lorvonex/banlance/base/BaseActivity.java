/*
 * Base class for the app's screens. It fixes the creation order of subclass hooks, keeps a shared
 * activity list and a static pointer to the resumed activity, and offers helpers for the soft
 * keyboard, confirm dialogs, loading and error overlays, bitmap downsampling and picking images
 * from camera or gallery. onCreate calls initViews, then createContentView, then initData, so
 * views exist by the time data loads. The image helpers start activities for result with the
 * request codes declared here, and subclasses read the results in onActivityResult, using
 * cameraImagePath for camera shots.
 */
package com.lorvonex.banlance.base;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.IdRes;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.view.CropImageView;
import com.umeng.message.PushAgent;
import com.lorvonex.banlance.R;
import com.lorvonex.banlance.utils.FileUtils;
import com.lorvonex.banlance.utils.GlideImageLoader;
import com.lorvonex.banlance.utils.ImageGridPageActivity;
import com.lorvonex.banlance.utils.StatusBarUtil;
import com.lorvonex.banlance.utils.UIUtils;
import com.lorvonex.banlance.view.ActionSheetDialog;
import com.lorvonex.banlance.view.ConfirmDialog;
import com.lorvonex.banlance.view.LoadingProgressBar;

import java.io.File;
import java.io.FileInputStream;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Static, and set only while an activity is resumed. It is null between onPause and the next
     * onResume, when the image picker sheet would have no activity to show its dialog on.
     */
    private static Activity currentActivity;
    private String screenName;
    private String pageName;
    private View contentView;

    /**
     * Requested together when the gallery option finds write-storage permission missing.
     */
    private static String[] permissions = new String[]{"android.permission.READ_EXTERNAL_STORAGE","android.permission.WRITE_EXTERNAL_STORAGE"};

    @TargetApi(21)
    @RequiresApi(api = 21)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the content view is created, so it cannot find views from that layout.
        initViews();
        // Paired with the removal in onDestroy, so the list holds screens that are created but not
        // yet destroyed.
        UIUtils.getActivityList().add(this);
        contentView = createContentView();
        // A subclass may return null and set its layout another way; getContentView then falls
        // back to the window's content frame.
        if (contentView != null) {
            setContentView(contentView);
        }

        // The light status bar flag needs API 23, so dark icons on the white bar are set only from
        // there on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            StatusBarUtil.setStatusBarColor(this, R.color.color_ffffff);
        }

        // Called once the layout is in place, with the saved state so subclasses can restore
        // themselves.
        initData(savedInstanceState);
        PushAgent.getInstance(this).onAppStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        currentActivity = this;
        // Falls back to the class's simple name, for example "LoginMainActivity", only if nothing
        // has set a name before.
        if (TextUtils.isEmpty(pageName)) pageName = getClass().getSimpleName();
    }

    public View getContentView() {
        if (contentView == null) {
            View decorView = null;
            try {
                // The standard content frame that holds whatever layout was set; any error returns
                // null instead.
                decorView = getWindow().getDecorView().findViewById(android.R.id.content);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return decorView;
        }
        return contentView;
    }

    @Override
    protected void onPause() {
        super.onPause();
        currentActivity = null;
        if (TextUtils.isEmpty(pageName)) pageName = getClass().getSimpleName();
        // Closes the keyboard so it does not stay up over the next screen.
        hideSoftInput();
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        /**
         * 移除list中的记录
         */
        UIUtils.getActivityList().remove(this);
    }

    protected abstract void initViews();

    protected abstract void initData(Bundle savedInstanceState);

    protected abstract View createContentView();

    /**
     * 显示输入法
     *
     * @param et 输入焦点view
     */
    public void showSoftInput(View et) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            et.requestFocus();
            imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * 隐藏输入法
     */
    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        hideSoftInput();
    }

    public void showConfirmDialog(String title, String message,
                                  String cancelText,
                                  String confirmText,
                                  ConfirmDialog.OnConfirmClick confirmClick) {
        // The cast picks the overload whose fourth parameter is a cancel listener, passing none.
        showConfirmDialog(title, message, cancelText,(ConfirmDialog.OnCancelClick)null, confirmText, confirmClick);
    }

    public void showConfirmDialog(String title, String message,
                                  String cancelText,
                                  String confirmText,
                                  ConfirmDialog.OnConfirmClick confirmClick,
                                  boolean canCancel) {
        showConfirmDialog(title, message, cancelText,(ConfirmDialog.OnCancelClick)null, confirmText, confirmClick, canCancel);

    }

    public void showConfirmDialog(String title, String message,
                                  String cancelText,
                                  ConfirmDialog.OnCancelClick cancelClick,
                                  String confirmText,
                                  ConfirmDialog.OnConfirmClick confirmClick) {
        new ConfirmDialog.Builder()
                .setTitle(title)
                .setMessage(message)
                .setCancelText(cancelText)
                .setCancelClick(cancelClick)
                .setConfirmText(confirmText)
                .setConfirmClick(confirmClick)
                .build()
                .show(getSupportFragmentManager());
        Log.e("TAG","显示了提示框f  4 ----------- "+ getClass());
    }

    public void showConfirmDialog(String title, String message,
                                  String cancelText,
                                  ConfirmDialog.OnCancelClick cancelClick,
                                  String confirmText,
                                  ConfirmDialog.OnConfirmClick confirmClick,
                                  boolean canCancel) {
        ConfirmDialog confirmDialog = new ConfirmDialog.Builder()
        .setTitle(title)
                .setMessage(message)
                .setCancelText(cancelText)
                .setCancelClick(cancelClick)
                .setConfirmText(confirmText)
                .setConfirmClick(confirmClick)
                .build();
        // One flag controls both back-button cancel and tapping outside, so the two cannot be set
        // apart through this method.
        confirmDialog.setCancelable(canCancel);
        confirmDialog.setOutCancel(canCancel);
        confirmDialog.show(getSupportFragmentManager());
        Log.e("TAG","显示了提示框f  4 ----------- "+ getClass());
    }

    public void hideViews(View... views) {
        for (View view : views) {
            // Null entries are skipped, so callers can pass views that a layout may lack.
            if (view != null) view.setVisibility(View.GONE);
        }
    }

    public void focusEditText(final EditText editText) {
        editText.requestFocus();
        // Moves the cursor to the end of the current text.
        editText.setSelection(editText.getText().toString().length());
    }

    public void showViews(View... views) {
        for (View view : views) {
            if (view != null) view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The cast is unchecked: asking for the wrong view type fails where the result is assigned,
     * not here.
     */
    protected <T extends View> T getView(@IdRes int id) {
        // noinspection unchecked
        return (T) (this.findViewById(id));
    }

    private LoadingProgressBar loadingBar;

    public void showLoading() {
        try {
            // On layouts without this overlay getView returns null, and the resulting exception is
            // swallowed, so the call does nothing.
            getView(R.id.fl_loading).setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }

    public void hideLoading() {
        try {
            getView(R.id.fl_loading).setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

    public void onLoadError() {
        try {
            // Same swallowing as showLoading: screens without the no-network view ignore this
            // call.
            getView(R.id.ll_no_nets).setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }

    public void onLoadSuccess() {
        try {
            getView(R.id.ll_no_nets).setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

    /**
     * Loads an image scaled down by a power of two so its longer side ends near 600 pixels. A
     * bounds-only pass comes first, and any read or decode error returns null.
     */
    public static Bitmap decodeSampledBitmap(String pathName) {
        try {
            float maxPixels = 600f;
            File file = new File(pathName);
            if (file == null)
                return null;

            int inSampleSize = 1;
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // This pass reads only the width and height and allocates no pixels.
            opts.inJustDecodeBounds = true;
            FileInputStream fis = new FileInputStream(file);
            BitmapFactory.decodeStream(fis, null, opts);
            fis.close();
            if (opts.outHeight > maxPixels || opts.outWidth > maxPixels) {
                // The exponent is log base one-half of 600 divided by the longer side, rounded.
                // For 2400x1800: 600/2400 = 0.25, exponent 2, sample size 4, decoded to 600x450.
                // For a 1300-pixel side the exponent 1.115 rounds to 1, giving size 2 and 650
                // pixels, so the result can exceed 600.
                inSampleSize = (int) Math.pow(2.0D, (int) Math.round(Math.log(maxPixels / (double) Math.max(opts.outHeight, opts.outWidth)) / Math.log(0.5D)));
            }
            // Fresh options, so the bounds-only flag from the first pass is off.
            opts = new BitmapFactory.Options();
            opts.inSampleSize = inSampleSize;
            fis = new FileInputStream(file);
            Bitmap rotateBmp = BitmapFactory.decodeStream(fis, null, opts);
            fis.close();
            return rotateBmp;
        } catch (Exception exception) {
            return null;
        }
    }

    public void showImagePickerSheet() {
        // The dialog and permission requests go through currentActivity, so this sheet is meant
        // for the screen that is currently resumed.
        new ActionSheetDialog(currentActivity)
                .builder()
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        if (ContextCompat.checkSelfPermission(currentActivity,Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            // When permission is missing it only asks, with request code 1; the
                            // user has to pick the option again once permission is granted.
                            ActivityCompat.requestPermissions(currentActivity,new String[]{Manifest.permission.CAMERA}, 1);
                        } else {
                            // Each tap makes a new timestamped path, and subclasses read this
                            // field in onActivityResult to find the photo.
                            cameraImagePath = FileUtils.getExternalStoragePath() + "cacheImage" + File.separator + "shareImage_"+System.currentTimeMillis()+".jpg";
                            File out = new File(cameraImagePath);
                            Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                // From API 24 a file URI cannot be handed to another app, so a
                                // content URI from the app's FileProvider authority is used
                                // instead.
                                getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(UIUtils.getContext(), "com.lorvonex.banlance.fileProvider", out));
                            } else {
                                getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
                            }
                            startActivityForResult(getImageByCamera, cameraRequestCode);
                        }
                    }
                })
                .addSheetItem("在相册中选择", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        int hasWSperMission = ActivityCompat.checkSelfPermission(UIUtils.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if (hasWSperMission != PackageManager.PERMISSION_GRANTED) {
                            // Only write permission is checked, but both read and write are
                            // requested, with code 2.
                            ActivityCompat.requestPermissions(currentActivity, permissions, 2);
                        }else {
                            Intent getImage = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI); //Search for images on the SD card
                            // The result comes back with pickRequestCode 160 and the chosen
                            // image's URI in the intent data.
                            startActivityForResult(getImage, pickRequestCode);
                        }
                    }
                })
                .show();
    }

    public final int pickRequestCode = 160;
    public final int cameraRequestCode = 161;
    public String cameraImagePath;
    /**
     * Maps type codes "1" to "5" to display labels. Any other code gives an empty string, and a
     * null type throws.
     */
    public String getTypeLabel(String type) {
        if (type.equals("1")) {
            return "双色球";
        } else if (type.equals("2")) {
            return "福彩3D";
        } else if (type.equals("3")) {
            return "大乐透";
        } else if (type.equals("4")) {
            return "排列三";
        } else if (type.equals("5")) {
            return "排列五";
        } else {
            return "";
        }
    }

    /**
     * 配置ImagePicker
     */
    public void configImagePicker() {
        // Configures the shared picker singleton, so these settings affect every later use of the
        // picker in the app until changed.
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
        imagePicker.setShowCamera(true);  //显示拍照按钮
        imagePicker.setCrop(false);        //允许裁剪（单选才有效）
        imagePicker.setSaveRectangle(true); //是否按矩形区域保存
        // showImageSourceSheet overrides this limit on the same singleton.
        imagePicker.setSelectLimit(1);    //选中数量限制
        imagePicker.setMultiMode(true);
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
        imagePicker.setFocusWidth(800);   //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.setFocusHeight(800);  //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.setOutPutX(1000);//保存文件的宽度。单位像素
        imagePicker.setOutPutY(1000);//保存文件的高度。单位像素
    }

    /**
     * Both options set the limit on the shared picker and open the picker grid. The result returns
     * to this activity, not to the one passed in, under the given request code; the passed
     * activity serves only as the dialog and intent context.
     */
    public void showImageSourceSheet(final Activity activity, final int requestCode, final int selectLimit) {
        new ActionSheetDialog(activity)
                .builder()
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        ImagePicker.getInstance().setSelectLimit(selectLimit);
                        Intent intent = new Intent(activity, ImageGridPageActivity.class);
                        intent.putExtra("TAKE", true); // 是否是直接打开相机
                        startActivityForResult(intent, requestCode);
                    }
                })
                .addSheetItem("在相册中选择", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        ImagePicker.getInstance().setSelectLimit(selectLimit);
                        Intent intent = new Intent(activity, ImageGridPageActivity.class);
                        startActivityForResult(intent, requestCode);
                    }
                })
                .show();
    }
}
