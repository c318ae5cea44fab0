// Stand-in for Umeng share's UMImage: written from this app's calls.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {
    /**
     * The bitmap is ignored here; Umeng's UMImage keeps it for sharing.
     */
    public UMImage(Context context, Bitmap bitmap) {
    }

    public void setThumb(UMImage thumb) {
    }
}
