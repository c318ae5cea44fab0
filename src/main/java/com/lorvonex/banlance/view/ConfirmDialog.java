/*
 * Builds a confirm dialog on BaseDialog. Builder collects title, message, button texts,
 * cancelability and click callbacks, and build passes them to newInstance, which puts the texts
 * and flag in the arguments Bundle and sets the callbacks directly on the instance. onCreate reads
 * the Bundle back, onStart sizes the window to three quarters of the screen width, and convertView
 * fills the layout and wires both buttons to run their callback and then dismiss.
 */
package com.lorvonex.banlance.view;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.lorvonex.banlance.R;

public class ConfirmDialog extends BaseDialog {

    private String mTitle;
    private String mMessage;
    private String mCancelText;
    private String mConfirmText;
    private OnCancelClick mCancelClick;
    private OnConfirmClick mConfirmClick;
    private TextView mCancelBtn;
    private TextView mConfirmBtn;
    private View mLine;
    private boolean mIsCancelable;

    /**
     * 取消按钮点击事件
     */
    public interface OnCancelClick {
        void onCancelClick();
    }

    /**
     * 确认按钮点击事件
     */
    public interface OnConfirmClick {
        void onConfirmClick();
    }

    public void setCancelClick(OnCancelClick cancelClick) {
        mCancelClick = cancelClick;
    }

    public void setConfirmClick(OnConfirmClick confirmClick) {
        mConfirmClick = confirmClick;
    }

    /**
     * Only the strings and the flag go into the Bundle; the two callbacks are kept as plain fields
     * on this instance.
     */
    private static ConfirmDialog newInstance(String title, String message,boolean cancelable,
                                             String cancelText, String confirmText,
                                             OnCancelClick cancelClick, OnConfirmClick confirmClick) {
        ConfirmDialog confirmDialog = new ConfirmDialog();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("message", message);
        bundle.putString("cancelText", cancelText);
        bundle.putString("confirmText", confirmText);
        // The key written here must match the one read in onCreate, or cancelability falls back to
        // getBoolean's default of false.
        bundle.putBoolean("cancleable",cancelable);
        confirmDialog.setCancelClick(cancelClick);
        confirmDialog.setConfirmClick(confirmClick);
        confirmDialog.setArguments(bundle);
        return confirmDialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments the texts stay null and setOutCancel is never called.
        if (bundle == null) {
            return;
        }
        mTitle = bundle.getString("title");
        mMessage = bundle.getString("message");
        mCancelText = bundle.getString("cancelText");
        mConfirmText = bundle.getString("confirmText");
        mIsCancelable=bundle.getBoolean("cancleable");
        setOutCancel(mIsCancelable);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Example: a 1080-pixel-wide screen gives a dialog 810 pixels wide, with height
            // wrapping the content.
            int width = (int) (metrics.widthPixels * 0.75);

            dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void convertView(ViewHolder holder, final BaseDialog dialog) {
        mCancelBtn = (TextView) holder.getView(R.id.cancel);
        mConfirmBtn = (TextView) holder.getView(R.id.confirm);
        mLine = holder.getView(R.id.line_middle);
        if (TextUtils.isEmpty(mCancelText)) {
            //没有cancel文字则隐藏cancel按钮和分割线
            mCancelBtn.setVisibility(View.GONE);
            mLine.setVisibility(View.GONE);
        } else {
            mCancelBtn.setVisibility(View.VISIBLE);
            mLine.setVisibility(View.VISIBLE);
            mCancelBtn.setText(mCancelText);
        }
        // The confirm button is never hidden; its text comes from the Builder, which defaults to
        // "确定".
        mConfirmBtn.setText(mConfirmText);
        holder.setText(R.id.title, mTitle);
        holder.setText(R.id.message, mMessage);
        holder.setOnClickListener(R.id.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCancelClick != null) {
                    mCancelClick.onCancelClick();
                }
                // Dismissal happens after the callback and also when no callback was set.
                dialog.dismiss();
            }
        });

        holder.setOnClickListener(R.id.confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mConfirmClick != null) {
                    mConfirmClick.onConfirmClick();
                }
                dialog.dismiss();
            }
        });
    }

    @Override
    public int setUpLayoutId() {
        return R.layout.dialog_confirm;
    }

    /**
     * 确认弹窗Builder
     */
    public static class Builder{

        /**
         * Defaults: cancel text starts null, so the cancel button and divider stay hidden unless
         * setCancelText is called, and the dialog is cancelable unless setCancelable(false) is
         * used.
         */
        private String mTitle = "提示";
        private String mMessage = "";
        private String mCancelText;
        private String mConfirmText = "确定";
        private OnCancelClick mCancelClick;
        private OnConfirmClick mConfirmClick;
        private boolean mIsCancelable = true;

        public Builder setCancelable(boolean cancelable){
            mIsCancelable = cancelable;
            return this;
        }
        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public Builder setCancelText(String cancelText) {
            mCancelText = cancelText;
            return this;
        }

        public Builder setConfirmText(String confirmText) {
            mConfirmText = confirmText;
            return this;
        }

        public Builder setCancelClick(OnCancelClick cancelClick) {
            mCancelClick = cancelClick;
            return this;
        }

        public Builder setConfirmClick(OnConfirmClick confirmClick) {
            mConfirmClick = confirmClick;
            return this;
        }

        /**
         * Each call creates a new dialog from the builder's current values.
         */
        public ConfirmDialog build() {
            return newInstance(mTitle,mMessage,mIsCancelable,mCancelText, mConfirmText, mCancelClick, mConfirmClick);
        }
    }
}
