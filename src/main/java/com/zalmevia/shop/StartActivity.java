/*
 * Serves as the launch screen and reads a stored FIRST_OPEN flag that defaults to true. On later
 * launches it opens MainActivity after a 1.5-second delay and closes itself. On the first launch
 * it shows a privacy agreement dialog. Agreeing stores false and opens MainActivity, while
 * declining only closes the screen, so the agreement appears again next time.
 */
package com.zalmevia.shop;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

public class StartActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_layout);
        boolean isFirstOpen=Utils.getSharedBoolean(this,
                "FIRST_OPEN", true);
        if(!isFirstOpen){
            //不是第一次启动App
            Handler handler=new Handler();
            // The delay is 1500 ms, posted on the looper of the thread that runs onCreate.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    Intent intent=new Intent(StartActivity.this,MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                }
            }, 1500);
        }else{
            //第一次启动App,显示用户隐私协议
            View viewPrivate= LayoutInflater.from(this).inflate(R.layout.view_register_private,null);
            final InquiryDialog builder = new InquiryDialog(this);
            builder.setTitle("用户协议与隐私政策")
                    .setCustomView(viewPrivate)
                    .setDialogHeight(false)
                    .setYesOnclickListener("同意并继续",new InquiryDialog.onYesOnclickListener() {
                        @Override
                        public void onYesClick() {
                            //同意隐私协议
                            builder.dismiss();
                            // The flag is saved before navigating, so the next launch takes the
                            // delayed path.
                            Utils.putShared(StartActivity.this,"FIRST_OPEN",false);
                            Intent intent=new Intent();
                            intent.setClass(StartActivity.this,MainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }).setNoOnclickListener("不同意",new InquiryDialog.onNoOnclickListener() {
                        @Override
                        public void onNoClick() {
                            //不同意则关闭当前页面
                            finish();
                        }
                    }).show();

        }

    }
}
