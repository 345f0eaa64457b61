/*
 * Keeps one process-wide progress dialog: with stores the context, create builds a dialog from it,
 * show displays it after half a second, and dissmis hides and drops it. create must follow with,
 * because the dialog is built from the stored context.
 */
package com.galrelix.librairie.les3suisses.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.galrelix.librairie.les3suisses.R;

public class ProgressDialog3S {

    /**
     * The single instance is created when Holder is first loaded, on the first with or getInstance
     * call.
     */
    private static class Holder {
        private static final ProgressDialog3S instance = new ProgressDialog3S();
    }

    public static ProgressDialog3S with(Context context) {
        ProgressDialog3S instance = Holder.instance;
        instance.setContext(context);
        return instance;
    }

    public static ProgressDialog3S getInstance() {
        return Holder.instance;
    }

    private Context mContext;
    private Dialog mDialog;
    private int mLayoutResID = R.layout.dialog_progressbar;
    private boolean mCancelable = false;

    private void setContext(Context context) {
        mContext = context;
    }

    public ProgressDialog3S setCancelable(boolean flag) {
        mCancelable = flag;
        return this;
    }

    /**
     * Same effect as setCancelable; it takes effect at the next create.
     */
    public ProgressDialog3S set(boolean flag) {
        mCancelable = flag;
        return this;
    }

    public ProgressDialog3S create() {
        mDialog = new Dialog(mContext, R.style.DialogTheme);
        mDialog.setContentView(mLayoutResID);
        mDialog.setCancelable(mCancelable);
        return this;
    }

    public void show() {

        if (mDialog != null) {
            // new Handler() binds to the calling thread's looper, so show must be called on a
            // looper thread. The second null check skips showing when dissmis ran during the 500
            // ms delay.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mDialog != null) {
                        mDialog.show();
                    }
                }
            }, 500);
        }

    }

    public void dissmis() {
        if (mDialog != null) {
            if (mDialog.findViewById(R.id.layoutProgressBar) != null) {
                mDialog.findViewById(R.id.layoutProgressBar).setVisibility(View.INVISIBLE);
            }
            mDialog.dismiss();
            // Cleared so that later show or dissmis calls do nothing until create runs again.
            mDialog = null;
        }
    }
}
