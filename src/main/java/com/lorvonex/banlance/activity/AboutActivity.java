/*
 * Shows a static about screen: it inflates its layout, adds a title bar whose back icon closes the
 * screen, and fills the version label with the app's version name from UIUtils.
 */
package com.lorvonex.banlance.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorvonex.banlance.R;
import com.lorvonex.banlance.base.BaseActivity;
import com.lorvonex.banlance.utils.UIUtils;
import com.lorvonex.banlance.view.TitleBar;

/**
 * 关于我们
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected View createContentView() {
        // The inflated layout must contain tv_version, because initData looks that label up by id
        // and sets the version text on it.
        return UIUtils.inflate(R.layout.activity_about);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        new TitleBar(this).setLeftIco(R.drawable.back_black).setTitleText("关于我们").setLeftIcoListening(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView)getView(R.id.tv_version)).setText("当前版本号 " + UIUtils.getVersionName());
    }

}
