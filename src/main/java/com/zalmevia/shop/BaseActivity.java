/*
 * Gives shop activities shared helpers: a single loading dialog, info logging, short and long
 * toasts, and transparent system bars. It also resets the resource configuration to defaults on
 * every getResources call. showDialog and missDialog share the one dialog field, and onDestroy
 * releases it.
 */
package com.zalmevia.shop;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.zyao89.view.zloading.ZLoadingDialog;
import com.zyao89.view.zloading.Z_TYPE;

public class BaseActivity extends FragmentActivity {

    private ZLoadingDialog dialog;
    public void showDialog(String hint) {
        // Only one dialog exists at a time, so a call while it is showing does nothing and its
        // hint text is ignored.
        if (dialog == null){
            dialog = new ZLoadingDialog(this);
                    dialog.setLoadingBuilder(Z_TYPE.DOUBLE_CIRCLE)//设置类型
                    .setLoadingColor(Color.RED)//颜色
                    .setHintText(hint)
                    .setHintTextSize(16) // 设置字体大小 dp
                    .setHintTextColor(Color.GRAY)  // 设置字体颜色



            ;
            // The dialog is not shown once the activity is finishing, but it stays stored until
            // missDialog or onDestroy.
            if(!this.isFinishing()) {
                dialog.show();
            }
        }
    }

    public void missDialog(){
        if (dialog != null && !this.isFinishing()){
            dialog.dismiss();
            // Clearing the field lets the next showDialog build a fresh dialog with its own hint.
            dialog = null;
        }
    }

    public void showLog(String log){
        Log.i("info",log);
    }

    public void showToast(String toast){
        Toast.makeText(this, toast, Toast.LENGTH_SHORT).show();
    }

    public void showLongToast(String toast){
        Toast.makeText(this, toast, Toast.LENGTH_LONG).show();
    }

    @Override

    protected void onDestroy() {

        super.onDestroy();
        if (dialog != null){
            dialog.dismiss();
            dialog = null;
        }

    }

    public void setStatusBar(boolean isDark) {
        Window window = getWindow();
        // From KitKat up, except on Lollipop, translucent flags are used, and isDark also makes
        // the navigation bar translucent. Lollipop instead lays content behind fully transparent
        // bars. Below KitKat nothing changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT&&Build.VERSION.SDK_INT!=Build.VERSION_CODES.LOLLIPOP) {
            if (isDark) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
    }


    @Override
    public Resources getResources() {
        //禁止app字体大小跟随系统字体大小调节
        Resources resources = super.getResources();
        // A new default configuration is applied on every call, so the font scale stays at its
        // default.
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        resources.updateConfiguration(configuration,resources.getDisplayMetrics());
        return resources;
    }
}
