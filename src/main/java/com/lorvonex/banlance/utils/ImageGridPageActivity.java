/*
 * Has no layout of its own: it either takes a photo, when the extra "TAKE" is true, or opens the
 * system picker for images. onActivityResult turns the outcome into ImageItems whose paths point
 * at files in the cache directory. cameraFile links takePicture to the camera result. Any failure,
 * refusal or empty outcome goes through cancel, which returns RESULT_CANCELED.
 */
package com.lorvonex.banlance.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 选图：从相册选（最多 ImagePicker 的 selectLimit 张），或 "TAKE" 为 true 时直接拍照。
 * 选中的图片复制到缓存目录，以 ImagePicker.RESULT_CODE_ITEMS 返回 ImageItem 列表。
 */
public class ImageGridPageActivity extends Activity {

    /**
     * Separate request codes let onActivityResult tell camera results from picker results.
     */
    private static final int REQUEST_PICK = 1;
    private static final int REQUEST_CAMERA = 2;
    private static final int REQUEST_PERMISSION_CAMERA = 3;

    /**
     * Set by takePicture; the null check on the camera result covers the case where it was never
     * set.
     */
    private File cameraFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra("TAKE", false)) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // The answer arrives in onRequestPermissionsResult, which either starts the camera
                // or cancels.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION_CAMERA);
            } else {
                takePicture();
            }
        } else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // Multiple selection is only requested when the limit is above 1. A picker app may
            // ignore the flag, so the count is checked again on return.
            if (ImagePicker.getInstance().getSelectLimit() > 1) {
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }
            startActivityForResult(intent, REQUEST_PICK);
        }
    }

    private void takePicture() {
        cameraFile = new File(getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From API 24 a file Uri cannot be handed to another app, so FileProvider issues a
            // content Uri. Its authority must match a provider declared for the app.
            uri = FileProvider.getUriForFile(this, "com.lorvonex.banlance.fileProvider", cameraFile);
        } else {
            uri = Uri.fromFile(cameraFile);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Lets the camera app write the photo into the cache file behind the Uri.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only one permission is requested, so the first entry is the camera. An empty array, from
        // an interrupted request, counts as denied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            takePicture();
        } else {
            ToastUtils.show("没有相机权限");
            cancel();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than OK, including the user backing out, cancels the whole activity.
        if (resultCode != RESULT_OK) {
            cancel();
            return;
        }
        ArrayList<ImageItem> items = new ArrayList<>();
        if (requestCode == REQUEST_CAMERA) {
            // A missing or zero-length file means no photo was written. The list stays empty, and
            // the check below cancels.
            if (cameraFile != null && cameraFile.length() > 0) {
                ImageItem item = new ImageItem();
                item.path = cameraFile.getAbsolutePath();
                items.add(item);
            }
        } else if (requestCode == REQUEST_PICK && data != null) {
            List<Uri> uris = new ArrayList<>();
            ClipData clipData = data.getClipData();
            // A multi-select returns ClipData, which is read first; a single pick comes back
            // through getData.
            if (clipData != null) {
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    uris.add(clipData.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
            // Taking the max with 1 treats a limit of 0 or below as 1. With a limit of 3 and 5
            // images picked, a toast appears and only the first 3 are kept.
            int limit = Math.max(ImagePicker.getInstance().getSelectLimit(), 1);
            if (uris.size() > limit) {
                ToastUtils.show("最多选择" + limit + "张图片");
                uris = uris.subList(0, limit);
            }
            for (int i = 0; i < uris.size(); i++) {
                // The index suffix keeps names distinct within one batch, since the whole loop can
                // fall in the same millisecond.
                File file = new File(getCacheDir(), "pick_" + System.currentTimeMillis() + "_" + i + ".jpg");
                // Images that fail to copy are dropped, and the rest are still returned.
                if (copy(uris.get(i), file)) {
                    ImageItem item = new ImageItem();
                    item.path = file.getAbsolutePath();
                    items.add(item);
                }
            }
        }
        if (items.isEmpty()) {
            cancel();
            return;
        }
        Intent result = new Intent();
        result.putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items);
        // Uses ImagePicker's own result code and extra key, so callers read the list as they would
        // from the picker.
        setResult(ImagePicker.RESULT_CODE_ITEMS, result);
        finish();
    }

    /**
     * 把选中的图片复制成本地文件，上传时按路径读取
     */
    private boolean copy(Uri uri, File file) {
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.close();
            in.close();
            return file.length() > 0;
        } catch (Exception e) {
            LogUtils.e("copy image " + e.getMessage());
            return false;
        }
    }

    private void cancel() {
        // Reports cancellation and closes; used on every path that yields no images.
        setResult(RESULT_CANCELED);
        finish();
    }
}
