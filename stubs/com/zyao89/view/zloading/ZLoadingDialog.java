// Stand-in for the ZLoading library (com.zyao89.view.zloading), which no registry serves:
// a dialog with a spinner in the loading colour and the hint text in its size and colour.
package com.zyao89.view.zloading;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Builds the dialog's views anew on each show(); the user can't cancel it, and dismiss() closes
 * it.
 */
public class ZLoadingDialog {
    private final Context mContext;
    private Dialog mDialog;
    private int mLoadingColor = Color.BLACK;
    private String mHintText;
    private float mHintTextSize = 16;
    private int mHintTextColor = Color.GRAY;

    public ZLoadingDialog(Context context) {
        mContext = context;
    }

    /**
     * The style is ignored: show() always draws a plain indeterminate ProgressBar, not ZLoading's
     * animation for the chosen type.
     */
    public ZLoadingDialog setLoadingBuilder(Z_TYPE type) {
        return this;
    }

    public ZLoadingDialog setLoadingColor(int color) {
        mLoadingColor = color;
        return this;
    }

    public ZLoadingDialog setHintText(String text) {
        mHintText = text;
        return this;
    }

    public ZLoadingDialog setHintTextSize(float sizeDp) {
        mHintTextSize = sizeDp;
        return this;
    }

    public ZLoadingDialog setHintTextColor(int color) {
        mHintTextColor = color;
        return this;
    }

    public void show() {
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.WHITE);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                mContext.getResources().getDisplayMetrics());
        layout.setPadding(padding, padding, padding, padding);
        ProgressBar spinner = new ProgressBar(mContext);
        spinner.setIndeterminate(true);
        spinner.setIndeterminateTintList(ColorStateList.valueOf(mLoadingColor));
        layout.addView(spinner);
        TextView hint = new TextView(mContext);
        hint.setText(mHintText);
        hint.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mHintTextSize);
        hint.setTextColor(mHintTextColor);
        layout.addView(hint);
        mDialog = new Dialog(mContext);
        mDialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        mDialog.setCancelable(false);
        mDialog.setContentView(layout);
        mDialog.show();
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }
}
