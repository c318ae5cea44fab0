/*
 * Abstract fragment base. onCreateView inflates the subclass's layout, keeps it as the root view,
 * then calls initViews so subclasses can look up controls through findView. The loading and
 * no-network helpers toggle views with fixed ids inside that root, and they quietly do nothing
 * when the layout lacks those views.
 */
package com.lorvonex.banlance.base;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvonex.banlance.R;

public abstract class BaseFregment extends Fragment {
    private View rootView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout params on the layout's root element are not
        // resolved against the container.
        rootView = inflater.inflate(getLayoutId(), null);
        // Runs only after rootView is assigned, so subclasses may call findView here. Before
        // onCreateView, rootView is null.
        initViews();
        return rootView;
    }


    /**
     * 获取fragment的根节点, 方便fragment进行操作
     */
    public View getRootView() {
        return rootView;
    }

    /**
     * 用于统一调用根布局的findViewById
     */
    protected <T extends View> T findView(@IdRes int id) {
        // The generic return lets callers assign to any View subtype without a cast. A mismatched
        // type fails with ClassCastException at the caller's assignment.
        return rootView.findViewById(id);
    }


    /**
     * 布局id
     */
    @LayoutRes
    protected abstract int getLayoutId();

    /**
     * 初始化控件
     */
    protected abstract void initViews();

    //默认显示
    public void showLoading() {
        // If the layout has no fl_loading view, the null result throws and the exception is
        // swallowed, making this a no-op.
        try {
            findView(R.id.fl_loading).setVisibility(View.VISIBLE);
        } catch (Exception e) {

        }
    }

    //隐藏默认显示
    public void hideLoading() {
        try {
            findView(R.id.fl_loading).setVisibility(View.GONE);
        } catch (Exception e) {

        }
    }

    /**
     * Same swallow-on-missing pattern, applied to the ll_no_nets view.
     */
    public void showNoNet() {
        try {
            findView(R.id.ll_no_nets).setVisibility(View.VISIBLE);
        } catch (Exception e) {

        }
    }


    public void hideNoNet() {
        try {
            findView(R.id.ll_no_nets).setVisibility(View.GONE);
        } catch (Exception e) {

        }
    }


}
