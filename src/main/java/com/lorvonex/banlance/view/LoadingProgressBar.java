/*
 * Puts a centered loading spinner over an activity: constructing one adds the loading layout to
 * the activity's content frame at once, and hide takes it back out. progressBar keeps only the
 * view from the most recent show, and that is the one hide removes. Each show therefore needs a
 * hide before the next show.
 */
package com.lorvonex.banlance.view;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.lorvonex.banlance.R;
import com.lorvonex.banlance.utils.UIUtils;

public class LoadingProgressBar {
    private Activity sourceActivity;
    private View progressBar;

    public LoadingProgressBar(Activity sourceActivity) {
        this.sourceActivity = sourceActivity;
        show();
    }

    /**
     * 显示进度条
     */
    public void show() {
        progressBar = addProgressBarToActivity(sourceActivity, null);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏进度条
     */
    public void hide() {
        // android.R.id.content is the frame holding the activity's layout. hide relies on show
        // having run, which the constructor guarantees.
        FrameLayout layout=(FrameLayout)sourceActivity.findViewById(android.R.id.content);
        progressBar.setVisibility(View.GONE);
        layout.removeView(progressBar);
    }

    /**
     * 向当前Activity中添加进度条
     * @param sourceActivity 当前Activity
     * @param progressBar 进度条图标
     * @return 代表进度条的view对象
     */
    private static View addProgressBarToActivity(Activity sourceActivity, Drawable progressBar) {
        // WRAP_CONTENT with CENTER gravity puts the spinner in the middle of the content frame.
        // Because it is added last, it draws above the activity's own views.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
       View view = UIUtils.inflate(R.layout.loading);
        view.setLayoutParams(params);

        FrameLayout layout = ((FrameLayout)sourceActivity.findViewById(android.R.id.content));
        layout.addView(view);

        return view;
    }
}
