/*
 * Shows a confirmation dialog built through chained setters that only store values. onCreate,
 * which runs on first show, finds the views and then applies those values, so setters must be
 * called before show. A custom view takes the message's place. Clicks are debounced, and the
 * dialog never closes itself because the back key is disabled and the listeners must dismiss it.
 */
package com.zalmevia.shop;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class InquiryDialog extends Dialog {
    private String titleStr, messageStr, yesStr, noStr; //标题，消息，确认，取消相关描述
    private View customView; //自定义视图
    /**
     * -1 means the button keeps the layout's own background and text color.
     */
    private int yesDrawable = -1; //确定按钮资源
    /**
     * True keeps the custom view's own size. False sizes it to the full screen width and the
     * height divided by 1.5, so a 1920-pixel screen gives 1280.
     */
    private boolean isDialogHeight = true;

    private TextView titleTv, messageTv;
    private Button yes, no;
    private View line;
    private onYesOnclickListener yesOnclickListener;
    private onNoOnclickListener noOnclickListener;
    private RelativeLayout rel_layout;

    public InquiryDialog(Context context) {
        super(context, R.style.InquiryDialog);
    }

    //确定按钮点击事件接口
    public interface onYesOnclickListener {
        public void onYesClick();
    }

    //取消按钮点击事件接口
    public interface onNoOnclickListener {
        public void onNoClick();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_dialog_inquiry);
        // Back presses and outside touches cannot close the dialog, so only the button listeners
        // can.
        setCancelable(false);
        // Must run before initData, which writes to the views found here.
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        titleTv = findViewById(R.id.title);
        messageTv = findViewById(R.id.message);
        yes = findViewById(R.id.yes);
        no = findViewById(R.id.no);
        line = findViewById(R.id.line);
        rel_layout = findViewById(R.id.rel_layout);
    }

    private void initData() {
        if (titleStr != null) {
            titleTv.setText(titleStr);
        }

        if (customView != null){
           // The cast truncates the height, so 1000 / 1.5 = 666.67 becomes 666.
           if (!isDialogHeight) customView.setLayoutParams(new RelativeLayout.LayoutParams(getScreenWidth(),(int) (getScreenHeight() / 1.5)));
            rel_layout.addView(customView);
            rel_layout.setVisibility(View.VISIBLE);
            messageTv.setVisibility(View.GONE);
        }else {
        if (messageStr != null) {
            messageTv.setText(messageStr);
        } else {
            messageTv.setVisibility(View.GONE);
        }}
        // A null text hides that button and the divider line, so the line is shown only when both
        // buttons have text.
        if (yesStr != null) {
            yes.setText(yesStr);
        } else{
            yes.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }

        if (noStr != null) {
            no.setText(noStr);
        } else {
            no.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }

        if (yesDrawable != -1) {
            yes.setBackgroundResource(yesDrawable);
            // White text is set to go with the custom button background.
            yes.setTextColor(getContext().getResources().getColor(R.color.white));
        }
    }

    private void initEvent() {
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the click when ClickEventUtils reports a fast repeat for this view's id;
                // with a null listener, a click does nothing and the dialog stays open.
                if (ClickEventUtils.isFastDoubleClick(v.getId())) return;
                if (yesOnclickListener != null) {
                    yesOnclickListener.onYesClick();
                }
            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickEventUtils.isFastDoubleClick(v.getId())) return;
                if (noOnclickListener != null) {
                    noOnclickListener.onNoClick();
                }
            }
        });
    }

    public InquiryDialog setYesDrawable(int yesDrawable) {
        this.yesDrawable = yesDrawable;
        return this;
    }

    public InquiryDialog setCustomView(View view) {
        this.customView = view;
        return this;
    }

    /**
     * 反馈内容
     *
     * @param message
     * @return
     */
    public InquiryDialog setMessage(String message) {
        this.messageStr = message;
        return this;
    }

    /**
     * 设置标题
     *
     * @param title
     * @return
     */
    public InquiryDialog setTitle(String title) {
        this.titleStr = title;
        return this;
    }

    /**
     * 设置取消点击事件
     *
     * @param no
     * @return
     */
    public InquiryDialog setNoOnclickListener(String no, onNoOnclickListener noOnclickListener) {
        // A null text keeps any text set earlier but still replaces the listener.
        if (no != null) {
            this.noStr = no;
        }
        this.noOnclickListener = noOnclickListener;
        return this;
    }

    /**
     * 设置确定点击事件
     *
     * @param yes
     * @return
     */
    public InquiryDialog setYesOnclickListener(String yes, onYesOnclickListener yesOnclickListener) {
        if (yes != null) {
            this.yesStr = yes;
        }
        this.yesOnclickListener = yesOnclickListener;
        return this;
    }

    /**
     * 为false时自定义视图使用屏幕宽度和屏幕高度的1/1.5
     *
     * @param dialogHeight
     * @return
     */
    public InquiryDialog setDialogHeight(boolean dialogHeight) {
        isDialogHeight = dialogHeight;
        return this;
    }


    /**
     * 获得屏幕高度
     *
     * @return
     */
    private int getScreenHeight() {
        return getContext().getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 获得屏幕宽度
     *
     * @return
     */
    private int getScreenWidth() {
        return getContext().getResources().getDisplayMetrics().widthPixels;
    }
}
