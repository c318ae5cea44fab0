/*
 * Two file helpers. The first saves a bitmap as a JPEG at quality 100 in the app cache under a
 * timestamped name and returns its path. The second returns the external storage root, ending with
 * a separator, after making sure its cacheImage folder exists.
 */
package com.lorvonex.banlance.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

public class FileUtils {

    /**
     * 把图片存为缓存目录下的JPEG文件，返回文件路径
     */
    public static String saveBitmap(Bitmap bitmap) {
        File file = new File(UIUtils.getContext().getCacheDir(), "img_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            // On a write error the message is logged and the path below is still returned.
            LogUtils.e("saveBitmap " + e.getMessage());
        }
        return file.getAbsolutePath();
    }

    /**
     * 外部存储根目录，以分隔符结尾；同时建好其下的 cacheImage 目录
     */
    public static String getExternalStoragePath() {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
        // The result of mkdirs is ignored, and a folder that already exists is left as it is.
        new File(path + "cacheImage").mkdirs();
        return path;
    }
}
