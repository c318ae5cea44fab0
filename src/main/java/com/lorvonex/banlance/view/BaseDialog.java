/*
 * Subclasses supply a layout id and wire up its views in convertView, which runs each time the
 * view is created and receives a ViewHolder over the inflated root. onCreate sets a title-less
 * style with transparentDialog. onStart applies the outside-touch setting each time the dialog
 * starts. show adds the fragment to a FragmentManager, tagged with the subclass's simple name.
 */
package com.lorvonex.banlance.view;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvonex.banlance.R;

/**
 * Dialog fragment that inflates setUpLayoutId() and hands its views to convertView through a
 * ViewHolder.
 */
public abstract class BaseDialog extends DialogFragment {

    /**
     * Read in onStart, so a change takes effect the next time the dialog starts.
     */
    private boolean outCancel = true;

    @LayoutRes
    public abstract int setUpLayoutId();

    public abstract void convertView(ViewHolder holder, BaseDialog dialog);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before DialogFragment builds its dialog, which is why it is called
        // in onCreate.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.transparentDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Not attached to the container, because DialogFragment places the returned view in the
        // dialog itself.
        View view = inflater.inflate(setUpLayoutId(), container, false);
        convertView(ViewHolder.create(view), this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog can be null, for example when the fragment is not shown as a dialog.
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(outCancel);
        }
    }

    public BaseDialog setOutCancel(boolean outCancel) {
        this.outCancel = outCancel;
        return this;
    }

    public BaseDialog show(FragmentManager manager) {
        // commitAllowingStateLoss lets show run after the activity's state is saved, but the add
        // can then be lost if the activity is recreated. Two instances of the same subclass share
        // one tag.
        manager.beginTransaction().add(this, getClass().getSimpleName()).commitAllowingStateLoss();
        return this;
    }

    public static class ViewHolder {
        private final View convertView;

        private ViewHolder(View view) {
            convertView = view;
        }

        public static ViewHolder create(View view) {
            return new ViewHolder(view);
        }

        public View getView(@IdRes int viewId) {
            // Looks the view up on every call without caching, and returns null for an id that is
            // not in the layout.
            return convertView.findViewById(viewId);
        }

        public void setText(@IdRes int viewId, String text) {
            ((TextView) getView(viewId)).setText(text);
        }

        public void setOnClickListener(@IdRes int viewId, View.OnClickListener listener) {
            // Throws NullPointerException if the id is not in the inflated layout.
            getView(viewId).setOnClickListener(listener);
        }
    }
}
