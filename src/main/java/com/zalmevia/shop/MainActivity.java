/*
 * Hosts the shop's mobile site in an X5 WebView and connects its pages to native features. The
 * WebViewClient intercepts page navigations and routes each one by URL substring: dialling, QQ
 * chat, login and logout hooks, QR scanning, sharing, WeChat or Alipay payment, map apps, or a
 * plain load that only happens when the network is up. The user id and token are kept in shared
 * preferences under "u" and "k". Cookies, login URLs and pay URLs write them, and the payment
 * requests read them back. Alipay results return through the Handler and WeChat results through
 * the "load_url" broadcast receiver, while file-chooser callbacks wait in fields until
 * onActivityResult delivers a result.
 */
package com.zalmevia.shop;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.alipay.sdk.app.PayTask;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebBackForwardList;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {
    /**
     * Base address of the mobile site. The home page is loaded as URL + "?qr=1", the order list
     * after a successful payment is built from it, and onKeyDown compares recordUrl against it to
     * decide whether Back leaves the app.
     */
    public static String URL = "https://m.shop.example";
    public static String SHOP_URL = "https://www.shop.example";
    public static String U_CENTER = "https://ucenter.shop.example";
    public static String PAY_CENTER = "https://paycenter.shop.example";
    /**
     * Path suffixes that are appended to PAY_CENTER (the two payment paths) or to U_CENTER (LOGIN)
     * to form the request URLs.
     */
    public static String PAY_ALIPAY = "/index.php?ctl=Pay&met=createAliOrder&typ=json";
    public static String PAY_WECHAT = "/index.php?ctl=Pay&met=createWXOrder&typ=json&trade_type=APPH5";
    public static String LOGIN = "/index.php?ctl=Login&met=connect&typ=json";
    /**
     * Pages opened in an external viewer when the matching map app cannot be launched and the user
     * taps the download button in the dialog.
     */
    public static final String DOWNLOAD_BAIDU_MAP = "http://map.baidu.com/zt/client/index/";
    public static final String DOWNLOAD_GAODE_MAP = "http://www.autonavi.com/";

    private WebView mWebView;
    private X5SwipeRefreshLayout swipe_refresh;
    /**
     * Shown instead of swipe_refresh whenever a connectivity check fails. Every branch that shows
     * one of the two views hides the other.
     */
    private LinearLayout llNo;  //无网络
    private TextView tvRefresh;  //刷新
    private IWXAPI msgApi;
    /**
     * Sequence number passed to JPushInterface.setAlias and deleteAlias. This class never changes
     * it from 1.
     */
    private int sequence = 1;
    /**
     * Callback from the older openFileChooser overloads. onActivityResult hands it one Uri and
     * sets it back to null, so each chooser gets exactly one answer.
     */
    private ValueCallback uploadMessage;
    /**
     * Callback from onShowFileChooser. When both callbacks are set, onActivityResult prefers this
     * one.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * Request codes that onActivityResult uses to tell the image chooser, video capture and QR
     * scan results apart. QR_CODE_RESULT_CODE is 0.
     */
    private final static int FILE_CHOOSER_RESULT_CODE = 10000;
    private final static int VIDEO_REQUEST=10001;
    private String alias;
    private MyBroadCastReceiver mMyBroadCastReceiver;
    /**
     * URL of the last page that reached 100% progress. onKeyDown reads it to decide between going
     * back in history and the double-press exit.
     */
    private String recordUrl="";
    /**
     * File URI that every camera intent in the image chooser writes to. onActivityResultAboveL
     * returns it when a successful result comes back with no Intent.
     */
    private Uri imageUri;
    /**
     * msg.what value that getAliPayOrder's pay thread sets and the handler switches on.
     */
    private final int FLAG_AliPay = 291;
    private final int QR_CODE_RESULT_CODE = 0;

    /**
     * Resolved once, when the class loads: DCIM/Camera on external storage if that storage is
     * mounted, otherwise "/mnt/sdcard". saveFile appends "/<name>.jpg" to this path.
     */
    private static final String SAVE_PIC_PATH = Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)?Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Camera" : "/mnt/sdcard";//保存到SD卡
    private Tencent mTencent;
    /**
     * Static, so the instance created in location() can be reached from outside the activity.
     * onDestroy stops it and sets it back to null.
     */
    public static LocationClient mLocationClient = null;
    /**
     * Created fresh for each QQ login started from shouldOverrideUrlLoading. The same instance is
     * handed to Tencent.onActivityResultData for request code 11101, which lets the login result
     * reach it.
     */
    private BaseUiListener mIUiListener;
    private UserInfo mUserInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        msgApi = WXAPIFactory.createWXAPI(MainActivity.this, "YOUR_WECHAT_APP_ID");
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",this.getApplicationContext());
        mMyBroadCastReceiver = new MyBroadCastReceiver();
        IntentFilter intentFilter = new IntentFilter("load_url");
        // The receiver only accepts broadcasts from senders that hold the permission
        // "<package>.permission.LOAD_URL". onDestroy unregisters it.
        registerReceiver(mMyBroadCastReceiver, intentFilter, getPackageName() + ".permission.LOAD_URL", null);
        // findId has to run before initView because initView and its callbacks use mWebView, llNo
        // and swipe_refresh, which are looked up here.
        findId();
        initView();
    }

    private void findId() {
        llNo = findViewById(R.id.ll_network);
        tvRefresh = findViewById(R.id.tv_reflash);
        swipe_refresh = findViewById(R.id.swipe_refresh);
        swipe_refresh.setColorSchemeResources(R.color.holo_blue_light,
                R.color.holo_green_light,
                R.color.holo_purple,
                R.color.holo_red_light);
        mWebView = findViewById(R.id.web_view);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
        // Any exception from the X5 extension call is only printed, so view setup carries on
        // without the scroll-bar tweak.
        try {
            mWebView.getX5WebViewExtension().setScrollBarFadingEnabled(false);
        }catch (Exception e){
            e.printStackTrace();
        }

        // When the network is up, tapping the refresh text reruns the whole initView. That
        // re-applies the settings and clients and reloads the home page, rather than just
        // reloading the current page.
        tvRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkConnected(MainActivity.this)){
                    initView();
                    llNo.setVisibility(View.GONE);
                    swipe_refresh.setVisibility(View.VISIBLE);
                }else{
                    Toast.makeText(MainActivity.this,"网络断开,请检查网络后重试",Toast.LENGTH_SHORT).show();
                    llNo.setVisibility(View.VISIBLE);
                    swipe_refresh.setVisibility(View.GONE);
                }
            }
        });
        RxPermissions rxPermissions = new RxPermissions(this);
        // The five permissions are requested together, and the observer receives a single Boolean.
        // Location tracking starts only on true. On false, addressInfo stays "" and the JS
        // getLocation keeps returning the failure text.
        rxPermissions.request(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION)
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (aBoolean) {
                            location();
                        } else {
                            showToast("获取权限被拒绝");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * The Handler is created as a field of the activity, so handleMessage runs on the main thread.
     * This lets the Alipay result, which is produced on a worker thread, touch mWebView safely.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case FLAG_AliPay:
                    // msg.obj is the raw result string from PayTask.pay. PayResult pulls
                    // resultStatus out of it, and the switch below picks a page action and a toast
                    // from that status.
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    switch (resultStatus){
                        // 判断resultStatus 为9000则代表支付成功
                        case "9000":
                            mWebView.loadUrl(URL + "/tmpl/member/order_list.html");
                            showToast("支付成功");
                            break;
                        // 判断resultStatus 为4000则代表支付失败
                        case "4000":
                            mWebView.reload();
                            showToast("支付失败");
                            break;
                        // 判断resultStatus 为6001则代表支付取消
                        case "6001":
                            mWebView.reload();
                            showToast("用户支付取消");
                            break;
                        // Any status not listed above gets the same treatment as a cancel: the
                        // page reloads and the cancel toast is shown.
                        default:
                            mWebView.reload();
                            showToast("用户支付取消");

                            break;
                    }
                    break;
            }
        }
    };

    @SuppressLint("WrongConstant")
    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    private void initView() {
        // The stored user id becomes the push alias each time the view is set up. login, getKU and
        // logout change it again later.
        String u = Utils.getSharedString(this,"u");  //用户uId
        JPushInterface.setAlias(this, sequence, u); // 极光推送
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);// 可用JS
        settings.setDefaultTextEncodingName("utf-8");//设置编码格式
        settings.setAppCacheEnabled(true);//设置是否启用缓存
        settings.setCacheMode(WebSettings.LOAD_NORMAL);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setBuiltInZoomControls(true);//设置是否支持使用手势来精细调整缩放
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);//支持内容重新布局
        settings.setUseWideViewPort(true);//支持viewport
        settings.setLoadWithOverviewMode(true);//加载页面是否要以概览格式
        settings.setSavePassword(true);//是否应该保存密码
        settings.setSaveFormData(true);//是否应该保存表单数据
        // The geolocation database is stored in a private app directory named "geolocation".
        settings.setGeolocationDatabasePath(getDir("geolocation", MODE_PRIVATE).getPath());//设置地理定位数据库路径
        settings.setSupportZoom(true);//设置webview可放大和缩小视图
        settings.setDatabaseEnabled(true);//启用或禁用数据库
        settings.setAppCacheMaxSize(Long.MAX_VALUE);//设置应用程序缓存的最大大小
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setPluginsEnabled(true);
        settings.setBlockNetworkImage(false);                         //允许加载网络图片
        mWebView.requestFocus();
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);//ScrollBar 不占空间
        // On Lollipop and later, mixed http/https content and third-party cookies are allowed for
        // this view. Older versions instead switch the view to a software layer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);//允许https页面加载http内容
            CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
        } else {
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // videoFlag remembers whether the most recently intercepted URL contained "vedio".
                // The file-chooser callbacks read it to choose between recording video and picking
                // an image.
                if (!TextUtils.isEmpty(url)) {
                    videoFlag = url.contains("vedio");
                }

                // Cookies are read on every intercepted navigation. For example, the cookie string
                // "id=42; key=abc" is split on ';' and trimmed, "key=" is cut after 4 characters
                // to store k="abc", and "id=" is cut after 3 characters to store u="42".
                CookieManager cookieManager = CookieManager.getInstance();
                String cookieStr = cookieManager.getCookie(url);
                if(cookieStr != null && !cookieStr.isEmpty()) {
                    String[] strings = cookieStr.split(";");
                    for (int i = 0;i < strings.length;i++){
                        String cookie = strings[i].trim();
                        if (cookie.startsWith("key=")){
                            Utils.putShared(MainActivity.this,"k",cookie.substring(4));  //获得用户的ku
                        }
                        if (cookie.startsWith("id=")){
                            Utils.putShared(MainActivity.this,"u",cookie.substring(3));  //获得用户的ku
                        }
                    }

                }
                if (url.startsWith("tel:")) {  //点击拨号
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }else if (url.startsWith("http") || url.startsWith("https")) {
                    // A customer-service link carries the QQ number in the qq or uin parameter,
                    // which is turned into an mqqwpa chat URI. If starting it throws, for example
                    // because no app handles the scheme, a toast reports that QQ is not installed.
                    if (url.contains("&qq=")) { //客服联系
                        try {
                            String qq = Uri.parse(url).getQueryParameter("qq");
                            String url_qq = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url_qq));
                            startActivity(intent);
                        } catch (Exception e) {
                            Toast.makeText(MainActivity.this, "尚未安装QQ", Toast.LENGTH_SHORT).show();
                        }
                    }else if (url.contains("&uin=")) { //客服联系
                        try {
                            String qq = Uri.parse(url).getQueryParameter("uin");
                            String url_qq = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url_qq));
                            startActivity(intent);
                        } catch (Exception e) {
                            Toast.makeText(MainActivity.this, "尚未安装QQ", Toast.LENGTH_SHORT).show();
                        }
                    }else {
                            // Saving the login values does not end routing. This URL still runs
                            // through the checks below and, unless another rule matches it, is
                            // loaded by the network branch at the end.
                            if (url.contains("ctl=Login&met=check&typ=e")){
                                login(url);
                            }
                            // Both social login pages are handled natively and are never loaded in
                            // the WebView.
                            if (url.contains("open.weixin.qq.com")){
                                wx_Login();
                            }else if(url.contains("xui.ptlogin2.qq.com")){
                                mIUiListener = new BaseUiListener();
                                mTencent.login(MainActivity.this, "all", mIUiListener);
                            }else {
                                // Logout clears the push alias, the cookies and the stored u/k,
                                // then keeps routing. The logout URL itself is still loaded by the
                                // final branch.
                                if (url.contains("ctl=Login&met=logout&typ=e&from=wap")){
                                    logout();
                                }
                                if (url.contains("qrcode_open")) {   //打开扫描二维码
                                    scanQRCode();

                                }else if (url.contains("share_toall.html")){
                                    share(url);
                                }else {
                                    // When a payment info page carries both k= and u=, getKU saves
                                    // them first. Those values are what getOrder and
                                    // getAliPayOrder later post to the payment center.
                                    if (url.contains("ctl=Info&met=pay") && url.contains("k=") && url.contains("u=")){
                                        getKU(url);
                                    }

                                    // The payment URLs themselves are never loaded. Each starts a
                                    // native request built from the trade_id parameter.
                                    if (url.contains("ctl=Pay&met=wx_native")) {  //微信支付
                                        getOrder(url);

                                    } else if (url.contains("ctl=Pay&met=alipay")) {  //支付宝支付
                                        getAliPayOrder(url);

                                    } else if (url.contains("api.map.baidu.com/marker")) { //百度地图
                                        try {
                                            String location = Uri.parse(url).getQueryParameter("location");  //地理坐标
                                            String title = Uri.parse(url).getQueryParameter("title");    //名字
                                            String content = Uri.parse(url).getQueryParameter("content");  //地址
                                            Intent intent = new Intent();
                                            intent.setData(Uri.parse("baidumap://map/marker?location="+location+"&title="+Uri.encode(title)+"&content="+Uri.encode(content)+"&traffic=on"));
                                            startActivity(intent);
                                        } catch (Exception e) {

                                            new AlertDialog.Builder(MainActivity.this).setMessage("下载百度地图？").setNegativeButton("取消",null).setPositiveButton("下载", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(DOWNLOAD_BAIDU_MAP)));
                                                }
                                            }).show();
                                        }

                                    } else if (url.contains("type=gaode")) {  //高德地图
                                        try {
                                            String title = Uri.parse(url).getQueryParameter("title");    //名字
                                            String content = Uri.parse(url).getQueryParameter("content");  //地址
                                            String lat = Uri.parse(url).getQueryParameter("lat");  //纬度
                                            String lng = Uri.parse(url).getQueryParameter("lng");  //经度
                                            Log.e("title==",title);
                                            Intent intent = new Intent();
                                            intent.setAction(Intent.ACTION_VIEW);
                                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                                            intent.setData(Uri.parse("androidamap://viewMap?sourceApplication=appmap&lat="+lat+"&lon="+lng+"&poiname="+Uri.encode(title)+"&dev=0"));
                                            startActivity(intent);
                                        } catch (Exception e) {

                                            new AlertDialog.Builder(MainActivity.this).setMessage("下载高德地图？").setNegativeButton("取消",null).setPositiveButton("下载", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(DOWNLOAD_GAODE_MAP)));
                                                }
                                            }).show();
                                        }

                                    } else if (Utils.isNetworkConnected(MainActivity.this)) {  //判断是否有网络
                                        view.loadUrl(url);
                                        llNo.setVisibility(View.GONE);
                                        swipe_refresh.setVisibility(View.VISIBLE);
                                    } else {
                                        llNo.setVisibility(View.VISIBLE);
                                        swipe_refresh.setVisibility(View.GONE);
                                    }
                                }

                            }

                }
            }
            // Returning true for every URL means the WebView never navigates by itself. Only the
            // explicit loadUrl calls above change the page.
            return true;
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // On any SSL error the load is cancelled, so pages with certificate errors never
                // display.
                sslErrorHandler.cancel();
            }


        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100% the loading dialog and refresh spinner stop and recordUrl is updated.
                // Pull-to-refresh is then turned off for URLs containing "#norefresh" or the
                // first-category product page, and turned back on for all others.
                if (newProgress == 100) {
                    missDialog();
                    swipe_refresh.setRefreshing(false);
                    recordUrl = view.getUrl();

                    if (recordUrl.contains("#norefresh")){
                        swipe_refresh.setEnabled(false);
                    }else {
                        swipe_refresh.setEnabled(true);
                    }
                    if (recordUrl.contains("tmpl/product_first_categroy.html")) {
                        swipe_refresh.setEnabled(false);
                    }

                } else {
                    // Every progress report below 100 calls showDialog, so this runs several times
                    // during a single page load.
                    showDialog("Loading...");
                }
                super.onProgressChanged(view, newProgress);

            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                super.onReceivedIcon(view, icon);
            }

            @Override
            public void onGeolocationPermissionsHidePrompt() {
                super.onGeolocationPermissionsHidePrompt();
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String s,
                                                           GeolocationPermissionsCallback callback) {
                // Grants geolocation to every requesting origin without asking the user. The false
                // argument means the grant is not remembered.
                callback.invoke(s, true, false);
                super.onGeolocationPermissionsShowPrompt(s, callback);
            }

            // 增加对HTML5页面的文件选取支持
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                uploadMessage = uploadMsg;
                if(videoFlag){
                    recordVideo();
                }else {
                    openImageChooserActivity();
                }
            }

            @SuppressWarnings("unused")
            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                uploadMessage = uploadMsg;
                if(videoFlag){
                    recordVideo();
                }else {
                    openImageChooserActivity();
                }
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                uploadMessage = uploadMsg;
                if(videoFlag){
                    recordVideo();
                }else {
                    openImageChooserActivity();
                }
            }
            @Override
            public boolean onShowFileChooser(com.tencent.smtt.sdk.WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                uploadMessageAboveL = filePathCallback;
                if(videoFlag){
                    recordVideo();
                }else {
                    openImageChooserActivity();
                }
                // Returning true tells the WebView this code owns filePathCallback and will call
                // it.
                return true;
            }
        });

        // Pages reach the JsCallAndroid methods as window.android.
        mWebView.addJavascriptInterface(new JsCallAndroid(), "android"); // js交互
        if (Utils.isNetworkConnected(MainActivity.this)) {
            // The "?qr=1" suffix marks the home page. onKeyDown matches it so that Back on this
            // page goes to the exit prompt instead of the history.
            mWebView.loadUrl(URL+"?qr=1");
            llNo.setVisibility(View.GONE);
            swipe_refresh.setVisibility(View.VISIBLE);
        } else {
            llNo.setVisibility(View.VISIBLE);
            swipe_refresh.setVisibility(View.GONE);
        }

        //刷新
        swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With no network, the spinner is stopped right away, because onProgressChanged
                // will never fire to stop it.
                if (Utils.isNetworkConnected(MainActivity.this)) {
                    mWebView.reload();
                } else {
                    Toast.makeText(MainActivity.this,"网络断开,请检查网络后重试",Toast.LENGTH_SHORT).show();
                    swipe_refresh.setRefreshing(false);
                }
            }
        });

    }

    /**
     * Sets up Baidu location tracking, which is started only after the permissions are granted.
     * Each fix overwrites addressInfo with a JSON string of address parts and coordinates, and the
     * JS getLocation returns that string.
     */
    private void location(){
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，设置定位模式，默认高精度
        //LocationMode.Hight_Accuracy：高精度；
        //LocationMode. Battery_Saving：低功耗；
        //LocationMode. Device_Sensors：仅使用设备；

        option.setScanSpan(1000 * 60 * 3);    //间隔时间
        option.setIsNeedAddress(true);//可选，设置是否需要地址信息，默认不需要
        option.setCoorType("bd09ll");
        //可选，默认gcj02，设置返回的定位结果坐标系，如果配合百度地图使用，建议设置为bd09ll;
        option.setOpenGps(true);
        option.setLocationNotify(false);
        //可选，设置是否当GPS有效时按照1S/1次频率输出GPS结果，默认false

        option.setIgnoreKillProcess(false);
        //可选，默认true，定位SDK内部是一个service，并放到了独立进程。
        //设置是否在stop的时候杀死这个进程，默认（建议）不杀死，即setIgnoreKillProcess(true)

        option.SetIgnoreCacheException(true);
        //可选，设置是否收集Crash信息，默认收集，即参数为false

        option.setWifiCacheTimeOut(1000 * 60 * 5);  //可选
        //如果设置了该接口，首次启动定位时，会先判断当前WiFi是否超出有效期，若超出有效期，会先重新扫描WiFi，然后定位

        option.setEnableSimulateGps(false);
        //可选，设置是否需要过滤GPS仿真结果，默认需要，即参数为false

        mLocationClient = new LocationClient(this);
        // The scan span is 1000 * 60 * 3 = 180000 ms, so a new fix is requested every three
        // minutes. Coordinates come back in bd09ll.
        mLocationClient.setLocOption(option);


        /**
         * 通过注册监听器，在事件回调中响应定位结果。
         */
        mLocationClient.registerLocationListener(
                new BDAbstractLocationListener() {
                    /**
                     * 响应定位回调
                     */
                    @Override
                    public void onReceiveLocation(BDLocation bdLocation) {
                        String address = bdLocation.getAddrStr();//获取详细地址信息
                        String province = bdLocation.getProvince();//获取省信息
                        String city = bdLocation.getCity();//获取城市信息
                        String district = bdLocation.getDistrict();//获取区县信息
                        String street = bdLocation.getStreet();//获取街道信息
                        String streetNumber = bdLocation.getStreetNumber();//获取门牌号信息
                        String latitude = String.valueOf(bdLocation.getLatitude());//获取纬度信息
                        String longitude = String.valueOf(bdLocation.getLongitude());//获取经度信息
                        try {
                            JSONObject object = new JSONObject();
                            object.put("address",address);
                            object.put("province",province);
                            object.put("city",city);
                            object.put("district",district);
                            object.put("street",street);
                            object.put("streetNumber",streetNumber);
                            object.put("latitude",latitude);
                            object.put("longitude",longitude);

                            // Latitude and longitude are stored as strings inside the JSON. For
                            // example, latitude 31.2 becomes "31.2".
                            addressInfo = object.toString();
                            Log.i("addressInfo===",addressInfo);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
        );
        Log.i("addressInfo===",addressInfo);
        // addressInfo only changes after start, when a fix arrives in onReceiveLocation.
        mLocationClient.start();
    }
    //保存支付页面带来的用户信息
    private void getKU(String url) {
        // Reads u and k from the payment page URL, stores them under the same shared keys, and
        // sets the push alias to u.
        String u = Uri.parse(url).getQueryParameter("u");  //用户id
        String k = Uri.parse(url).getQueryParameter("k");  //token
        Utils.putShared(this,"u",u);
        Utils.putShared(this,"k",k);
        JPushInterface.setAlias(this, sequence, u);

    }
    //登录后保存用户信息
    private void login(String url) {
        // The login check URL carries the user id as "us" and the token as "ks". They are stored
        // under "u" and "k", the same keys the cookie handler and getKU use.
        String u = Uri.parse(url).getQueryParameter("us");
        String k = Uri.parse(url).getQueryParameter("ks");
        Utils.putShared(this,"u",u);
        Utils.putShared(this,"k",k);
        JPushInterface.setAlias(this, sequence, u);

    }

    //注销
    private void logout() {
        // The steps undo a login: remove the push alias, clear the WebView cookies (which the
        // cookie handler would otherwise read back), blank u and k, and log out of QQ.
        JPushInterface.deleteAlias(this,sequence); //极光推送，退出时删除别名绑定
        removeCookie(this);  //清除页面的cookie
        Utils.putShared(this,"u","");
        Utils.putShared(this,"k","");
        mTencent.logout(this);
    }

    private void scanQRCode(){
        // 打开扫描界面扫描条形码或二维码
        Intent intent = new Intent();
        intent.setClass(MainActivity.this, ScanQRCodeActivity.class);
        // The scan result comes back to onActivityResult under request code 0 and is loaded as the
        // "url" extra.
        startActivityForResult(intent, QR_CODE_RESULT_CODE);
    }

    /**
     * 支付宝支付业务
     */
    private void getAliPayOrder(String strUrl){
        // Posts the stored k and u together with the page's trade_id (sent as uorder_id) to the
        // Alipay order endpoint. Only a response with status "200" continues on to pay.
        String orderId = Uri.parse(strUrl).getQueryParameter("trade_id");  //获取订单id
        String url = PAY_CENTER +PAY_ALIPAY;
        String u = Utils.getSharedString(this,"u"); //用户id
        String k = Utils.getSharedString(this,"k"); //token
        OkHttpUtils.post()
                .url(url)
                .addParams("k", k)
                .addParams("u",u)
                .addParams("uorder_id",orderId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        mWebView.reload();
                        showToast("请求失败,请重试");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("response==",response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            if (status.equals("200")) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                final String orderString = data.getString("orderString");

                                // PayTask.pay runs on a new thread, and its result string is
                                // posted to the handler. That way the page reload or redirect
                                // happens on the main thread.
                                Runnable payRun = new Runnable() {
                                    @Override
                                    public void run() {
                                        PayTask aliPay = new PayTask(MainActivity.this);
                                        String result = aliPay.pay(orderString, true);
                                        Message msg = new Message();
                                        msg.what = FLAG_AliPay;
                                        msg.obj = result;
                                        handler.sendMessage(msg);
                                    }
                                };
                                Thread payThread = new Thread(payRun);
                                payThread.start();
                            } else {
                                // For any status other than "200", the page reloads and the
                                // server's "msg" is shown. A response that is not JSON only shows
                                // the retry toast.
                                mWebView.reload();
                                showToast(jsonObject.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showToast("请求失败,请重试");
                        }
                    }
                });
    }

    /**
     * 微信支付业务
     */
    private void getOrder(String strUrl) {
        // When WeChat is not installed, no request is made and the page reloads.
        if (!msgApi.isWXAppInstalled()){ //检查是否安装微信客户端
            mWebView.reload();
            showToast("您还未安装微信，请先下载安装微信");
        }else {
            String orderId = Uri.parse(strUrl).getQueryParameter("trade_id");  //获取订单id
            String url = PAY_CENTER + PAY_WECHAT;
            String u = Utils.getSharedString(this, "u"); //用户id
            String k = Utils.getSharedString(this, "k"); //token
            // The request has the same shape as the Alipay one, sent to PAY_WECHAT. The response
            // goes to payWinXin.
            OkHttpUtils.post()
                    .url(url)
                    .addParams("k", k)
                    .addParams("u", u)
                    .addParams("uorder_id", orderId)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            mWebView.reload();
                            showToast("请求失败,请重试");
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            Log.e("response==", response);
                            payWinXin(response);
                        }
                    });
        }
    }

    //微信支付
    private void payWinXin(final String s) {
        // Builds and signs a WeChat PayReq from data.orderString. The user's result arrives later
        // as an errCode broadcast that MyBroadCastReceiver handles.
        try {
            JSONObject jsonObject =new JSONObject(s);
            String status = jsonObject.getString("status");
            if (status.equals("200")) {
            JSONObject data = jsonObject.getJSONObject("data");
            JSONObject objdata = data.getJSONObject("orderString");
                PayReq request = new PayReq();
                request.appId = objdata.getString("appid");
                request.partnerId = objdata.getString("mch_id");
                request.prepayId = objdata.getString("prepay_id");
                request.packageValue = "Sign=WXPay";
                request.nonceStr = objdata.getString("nonce_str");
                // timeStamp is in seconds. For example, currentTimeMillis 1234567890123 / 1000
                // gives "1234567890".
                request.timeStamp = String.valueOf(System.currentTimeMillis()/ 1000);

                // The fields are joined in ascending key order (appid, noncestr, package,
                // partnerid, prepayid, timestamp), and the "&key=" part goes last.
                // Utils.MD5encrypt of the whole string becomes request.sign, so changing the order
                // or the values changes the signature.
                String stringA = "appid=YOUR_WECHAT_APP_ID&noncestr="+request.nonceStr+"&package=" + request.packageValue + "&partnerid=" + request.partnerId + "&prepayid=" + request.prepayId + "&timestamp=" + request.timeStamp;

                String stringSignTemp = stringA + "&key=YOUR_WECHAT_PAY_KEY";
                request.sign = Utils.MD5encrypt(stringSignTemp);
                msgApi.registerApp("YOUR_WECHAT_APP_ID");
                msgApi.sendReq(request);
            } else {
                // For any status other than "200", the page reloads and the server's message is
                // shown. Any exception, including missing JSON fields, is shown in a toast.
                mWebView.reload();
                showToast(jsonObject.getString("msg"));
            }
        } catch (Exception e) {
            Log.e("PAY_GET", "异常：" + e.getMessage());
            Toast.makeText(this, "异常：" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    //微信登陆业务
    public void wx_Login() {
        if (!msgApi.isWXAppInstalled()){ //检查是否安装微信客户端
            showToast("您还未安装微信，请先下载安装微信");
        }else {
            // Sends a WeChat auth request with scope snsapi_userinfo and a fixed state string, but
            // only if WeChat is installed.
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_test";
            msgApi.sendReq(req);
        }
    }

    /**
     * A shared listener for every share this class starts. It only shows toasts and logs.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("plat","platform"+platform);

            showToast("分享成功");

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            showToast("分享失败");
            if(t!=null){
                Log.d("throw","throw:"+t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            showToast("分享取消");

        }
    };
    private void share(String strUrl){
        // The share page passes title, img and url as query parameters. The web card uses the app
        // name as its title, title as the description, img as the thumbnail and url as the link.
        String describe = Uri.parse(strUrl).getQueryParameter("title");  //分享描述
        String img = Uri.parse(strUrl).getQueryParameter("img");  //分享图片
        String url = Uri.parse(strUrl).getQueryParameter("url");
        Log.e("strUrl==",strUrl);
        Log.e("describe==",String.valueOf(describe));

        UMWeb  web = new UMWeb(url);
        web.setTitle(getString(R.string.app_name));//标题
        web.setDescription(describe);//描述
        web.setThumb(new UMImage(this, img));  //缩略图
        new ShareAction(this)
                .withMedia(web)
                .setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                .setCallback(umShareListener)
                .open();
    }
    private void recordVideo(){
        Intent intent=new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // Quality 1 and a duration limit of 10 seconds. The clip comes back under VIDEO_REQUEST.
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        //限制时长
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10);
        //开启摄像机
        startActivityForResult(intent, VIDEO_REQUEST);
    }

    private void openImageChooserActivity() {
        // Creates Pictures/MyApp if needed and picks a time-stamped file name, such as
        // IMG_1234.jpg for millis 1234. imageUri keeps that URI so a camera result without an
        // Intent can still be reported.
        File imageStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),"MyApp");//获取SD卡路径
        if (!imageStorageDir.exists()) {

            imageStorageDir.mkdirs();
        }
        File file = new File(imageStorageDir + File.separator + "IMG_" + System.currentTimeMillis() + ".jpg");
        imageUri = Uri.fromFile(file);

        final List<Intent> cameraIntents = new ArrayList<Intent>();
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager = getPackageManager();
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        for(ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent i = new Intent(captureIntent);
            i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            i.setPackage(packageName);
            i.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            cameraIntents.add(i);

        }
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        Intent chooserIntent = Intent.createChooser(i, "Image Chooser");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[]{}));
        startActivityForResult(chooserIntent, FILE_CHOOSER_RESULT_CODE);
    }
    /**
     * num is the number of images in the current savePic call and count is how many saveFile has
     * written. The "saved" toast appears only when the two are equal.
     */
    private int num;
    private int count = 0;
    private String addressInfo = "";
    //保存图片
    private void saveToLocal(String img){
        Calendar now = new GregorianCalendar();
        SimpleDateFormat simpleDate =new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        String fileName = simpleDate.format(now.getTime());
        // The img argument is a comma-separated list of URLs. Each one is saved as
        // "/<yyyyMMddHHmmss><index>.jpg", so for stamp S the third image becomes "/S2.jpg".
        String[] imgArr = img.split(",");
        num = imgArr.length;
        count = 0;
        for (int i = 0; i < imgArr.length; i++) {
            String imgUrl = imgArr[i];
            //保存到本地
            try {
                // Download and write run in sequence for each image. An exception on one image is
                // printed and the loop moves on to the next.
                Bitmap bitmap = getImage(imgUrl);
                String localPath = "/"+fileName+i+".jpg";
                saveFile(bitmap,localPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
    /**
     * Downloads an image with a blocking GET and an 8000 ms read timeout. It returns the decoded
     * Bitmap only for HTTP 200, and null for any other status.
     */
    public Bitmap getImage(String url) throws Exception{
        Bitmap bitmap = null;
        //创建一个url对象
        URL mUrl = new URL(url);
        //创建一个连接对象
        HttpURLConnection  httpURLConnection = (HttpURLConnection)mUrl.openConnection();

        if(httpURLConnection!=null){
            //设置可以获得输入流
            httpURLConnection.setDoInput(true);
            //设置读取超时时间
            httpURLConnection.setReadTimeout(8000);
            //设置请求方式
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.connect();// 连接
            if (httpURLConnection.getResponseCode()==HttpURLConnection.HTTP_OK){
                InputStream inputStream = httpURLConnection.getInputStream();
                bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
            }
            // 断开连接
            httpURLConnection.disconnect();

        }

        return bitmap;
    }
    /**
     * 保存文件
     * @param bm
     * @param localPath
     */
    public void saveFile(Bitmap bm,String localPath) {
        // A null bitmap returns before count is increased, so that batch never reaches num and
        // shows no toast.
        if (bm == null) {
            return;
        }
        try{
        File file = new File(SAVE_PIC_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }
        File myCaptureFile = new File(file +localPath);
        FileOutputStream fos = new FileOutputStream(myCaptureFile);
        // Writes a JPEG at quality 30. The media-scanner broadcast then lets the gallery pick up
        // the new file.
        bm.compress(Bitmap.CompressFormat.JPEG, 30, fos);
        fos.flush();
        fos.close();
        //保存图片后发送广播通知更新数据库
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(myCaptureFile);
        intent.setData(uri);
        sendBroadcast(intent);
            count++;
        }catch (Exception e) {
            e.printStackTrace();
        }
        // Once every image in the batch has been written, the toast is shown and count is reset
        // for the next call.
        if (count == num){
            Toast.makeText(this, "图片已保存", Toast.LENGTH_SHORT).show();
            count = 0;
        }

    }


    /**
     * Second step of QQ login. It asks graph.qq.com for the unionid, applies the token to
     * mTencent, fetches the nickname, avatar and gender, and passes everything to loginToOur.
     */
    private void qq_Login(final String access_token,final String openID,final String expires) {
        Map<String, String> map = new HashMap<>();
        map.put("access_token",access_token);
        map.put("unionid", "1");
        final RequestTools requestTool = new RequestTools(this,"https://graph.qq.com/oauth2.0/me?", map);
        requestTool.setVolleyCallBck(new RequestTools.VolleyCallBck() {
            @Override
            public void getStringFromVolley(boolean isTrue, String s) {
                if (isTrue && !s.equals("")) {
                    // The unionid is taken as the second-to-last piece after splitting on double
                    // quotes. For example, {"openid":"B","unionid":"C"} splits so that its last
                    // piece is "}" and the second-to-last is C.
                    String[] str = s.split("\"");
                    if (str.length>0){
                        final String unionid = str[str.length - 2];
                        Log.i(unionid+"unionid",unionid);

                        mTencent.setOpenId(openID);
                        mTencent.setAccessToken(access_token,expires);
                        QQToken qqToken = mTencent.getQQToken();
                        mUserInfo = new UserInfo(getApplicationContext(), qqToken);
                        mUserInfo.getUserInfo(new IUiListener() {
                            public void onComplete(Object response) {
                                try {
                                    JSONObject userObj = new JSONObject(response.toString());
                                    final String nickname = userObj.getString("nickname");
                                    final String headimgurl = userObj.getString("figureurl_qq_2");
                                    final String sex = userObj.getString("gender");

                                    loginToOur(unionid, openID, access_token, headimgurl, nickname, sex);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    showToast("登录失败");
                                }
                            }

                            // When fetching the user info fails or is cancelled, a toast is shown
                            // and the WebView goes back from the login page.
                            public void onError(UiError error) {
                                showToast("登录失败");
                                mWebView.goBack();
                            }

                            public void onCancel() {
                                showToast("登录取消");
                                mWebView.goBack();

                            }
                        });

                    }else {
                        showToast("登录失败");

                    }

                }else {
                    showToast("登录失败");
                }

            }
        });
        requestTool.requestNetwork();

    }
    /**
     * Receives the QQ login result, which Tencent.onActivityResultData delivers. The result is
     * read as a JSONObject, and its openid, access_token and expires_in are handed to qq_Login.
     */
    private  class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            JSONObject obj = (JSONObject) response;
            String openID;
            try {
                openID = obj.getString("openid");
                String accessToken = obj.getString("access_token");
                String expires = obj.getString("expires_in");
                qq_Login(accessToken,openID,expires);
            } catch (JSONException e) {
                e.printStackTrace();
                showToast("授权失败");
            }
        }

        @Override
        public void onError(UiError uiError) {
            showToast("授权失败");

        }

        @Override
        public void onCancel() {
            showToast("授权取消");
        }

    }
    //手机APP，登录上传三方登录信息
    private void loginToOur(String unionid, String openid, String access_token, String headimgurl, String nickname, String sex) {
        Map<String, String> map = new HashMap<>();
        // bind_id gets the prefix "qq_", and gender becomes "2" for "女" and "1" for any other
        // value.
        map.put("bind_id", "qq_" + unionid);
        map.put("access_token", access_token);
        map.put("openid", openid);
        map.put("bind_avator", headimgurl);
        map.put("bind_nickname", nickname);
        map.put("bind_gender", sex.equals("女") ? "2" : "1");
        map.put("type", "qq");
        final RequestTools requestTool = new RequestTools(this, U_CENTER +LOGIN,  map);
        requestTool.setVolleyCallBck(new RequestTools.VolleyCallBck() {

            @Override
            public void getStringFromVolley(boolean isTrue, String s) {
                if (isTrue) {
                    try {
                        JSONObject userObj = new JSONObject(s);
                        int status = userObj.getInt("status");
                        // Status 210 loads the URL the server returns. Status 200 loads the
                        // check-login page built from k, user_id, user_name and password, each
                        // URI-encoded, with URL as the callback. Any other status, or a JSON
                        // error, shows the failure toast.
                        if (status == 210) {
                            showToast("登录成功");
                            String url = userObj.getJSONObject("data").getString("url");
                            mWebView.loadUrl(url);
                        } else if (status == 200) {
                            showToast("登录成功");
                            JSONObject object = userObj.getJSONObject("data");
                            String k = object.getString("k");
                            String u = object.getString("user_id");
                            String user_name = object.getString("user_name");
                            String user_pass = object.getString("password");
                            String url = U_CENTER + "/checkLogin.php?ks=" + Uri.encode(k) + "&us=" + Uri.encode(u) + "&user_account="
                                    + Uri.encode(user_name) + "&user_password=" + Uri.encode(user_pass) +"&callback="+ URL;
                            mWebView.loadUrl(url);
                        } else {
                            showToast("登录失败");
                        }
                    } catch (Exception e) {
                        showToast("登录失败");
                        e.printStackTrace();
                    }
                } else {
                    showToast("登录失败");
                }

            }

        });
        requestTool.requestNetwork();

    }
    //清除页面的cookie
    private void removeCookie(Context context) {
        // createInstance comes before CookieSyncManager.getInstance(), so the instance that sync
        // is called on exists.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();
    }
    /**
     * Handles "load_url" broadcasts. A url extra is loaded directly. Without one, the WeChat pay
     * errCode decides the action: 0 opens the order list, -1 reloads with a failure toast, and any
     * other value reloads with the cancel toast.
     */
    public class MyBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String url =  intent.getStringExtra("url"); //链接在这里
            // When both extras are missing, errCode defaults to -1, so the broadcast is treated as
            // a failed payment.
            int errCode = intent.getIntExtra("errCode",-1); //微信支付返回
            if (url != null){
                mWebView.loadUrl(url);

            }
            else if (errCode == 0){
                showToast("支付成功");
                mWebView.loadUrl(URL + "/tmpl/member/order_list.html");

            }else if (errCode == -1){
                mWebView.reload();
                showToast("支付失败");


            }else {
                mWebView.reload();
                showToast("用户支付取消");


            }
        }
    }


    /**
     * These methods are exposed to page scripts as window.android. Strings pass straight through
     * to the save, share and push helpers.
     */
    public class JsCallAndroid {
        @JavascriptInterface
        public void savePic(String img){
            saveToLocal(img);
        }
        @JavascriptInterface
        public void setNotification(boolean isOpenSound,boolean isOpenVibrate){
            BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(MainActivity.this);
            // The four combinations of the sound and vibrate flags map to DEFAULT_VIBRATE,
            // DEFAULT_SOUND, DEFAULT_ALL or DEFAULT_LIGHTS. The chosen builder becomes JPush's
            // default for later notifications.
            if (!isOpenSound && isOpenVibrate){
                showToast("开启震动");
                builder.notificationDefaults = Notification.DEFAULT_VIBRATE;  // 设置为震动
            }else if (isOpenSound && !isOpenVibrate){
                showToast("开启声音");
                builder.notificationDefaults = Notification.DEFAULT_SOUND;  // 设置为铃声
            }else if (isOpenSound && isOpenVibrate){
                showToast("开启声音和震动");
                builder.notificationDefaults = Notification.DEFAULT_ALL;  // 设置为铃声和震动
            }else {
                showToast("关闭声音和震动");
                builder.notificationDefaults = Notification.DEFAULT_LIGHTS;  // 只使用指示灯，不震动也不响铃
            }
            JPushInterface.setDefaultPushNotificationBuilder(builder);
        }
        @JavascriptInterface
        public String getLocation(){
            Log.i("addressInfo===",addressInfo);
            // Returns the most recent JSON from location(). Before the first fix, or after a
            // denied permission, it returns "定位失败" instead.
            if (addressInfo == null || addressInfo.isEmpty()){
                return "定位失败";
            }else {
                return addressInfo;
            }
        }
        @JavascriptInterface  //分享
        public void typeShare(String type,String qrCode){
            UMImage image = new UMImage(MainActivity.this, qrCode);
            ShareAction action = new ShareAction(MainActivity.this);
            // Types "0" to "3" share the image directly to one platform. "-1" opens the selection
            // panel and returns. Any other type still reaches share() with no platform set.
            switch (type){
                case "0":
                    action.setPlatform(SHARE_MEDIA.WEIXIN);     //微信分享
                    break;
                case "1":
                    action.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);     //微信朋友圈分享
                    break;
                case "2":
                    action.setPlatform(SHARE_MEDIA.QQ);         //qq分享
                    break;
                case "3":
                    action.setPlatform(SHARE_MEDIA.QZONE);     //qq空间分享
                    break;
                case "-1":
                    new ShareAction(MainActivity.this)
                            .withMedia(image)
                            .setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                            .setCallback(umShareListener)
                            .open();
                    return;
            }



            action.withMedia(image).setCallback(umShareListener).share();
        }

        @JavascriptInterface  //分享
        public void share(String qrCode){
            UMImage image = new UMImage(MainActivity.this, qrCode);

            new ShareAction(MainActivity.this)
                    .withMedia(image)
                    .setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                    .setCallback(umShareListener)
                    .open();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // When neither callback is pending, these branches return early, so
        // UMShareAPI.onActivityResult at the end is skipped for those request codes.
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            if (null == uploadMessage && null == uploadMessageAboveL) return;
            // For the older callback, a failed result or a null Intent sends null. A camera
            // capture that returns no Intent therefore reports null here.
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        } else if (requestCode == VIDEO_REQUEST) {
            if (null == uploadMessage && null == uploadMessageAboveL) return;
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
            if (uploadMessageAboveL != null) {
                // A cancelled recording answers with an empty array or Uri.EMPTY instead of null.
                // Either way the callback is cleared.
                if (resultCode == Activity.RESULT_OK){
                    uploadMessageAboveL.onReceiveValue(new Uri[]{result});
                    uploadMessageAboveL = null;
                }else {
                    uploadMessageAboveL.onReceiveValue(new Uri[]{});
                    uploadMessageAboveL = null;
                }
            } else if (uploadMessage != null) {
                if (resultCode == Activity.RESULT_OK){
                    uploadMessage.onReceiveValue(result);
                    uploadMessage = null;
                }else {
                    uploadMessage.onReceiveValue(Uri.EMPTY);
                    uploadMessage = null;
                }
            }
        }else if (requestCode == QR_CODE_RESULT_CODE){
            // The scan activity returns the target page in the "url" extra, and it is loaded only
            // on RESULT_OK.
            if (intent != null && resultCode == Activity.RESULT_OK) {
                String url = intent.getStringExtra("url");
                mWebView.loadUrl(url);
            }
        }else if (requestCode == 11101){
            Tencent.onActivityResultData(requestCode, resultCode, intent, mIUiListener);

        }
        // Every result is also passed to the share SDK, whatever the request code, unless an early
        // return above ends the method first.
        UMShareAPI.get(MainActivity.this).onActivityResult(requestCode, resultCode, intent);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null)
            return;
        // Stays null unless the result is RESULT_OK, so a cancelled chooser sends null.
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // Several selected items are collected from ClipData first, but a non-null data
                // string then replaces them with that single Uri.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }else {
                // On RESULT_OK with no Intent, the camera wrote to the pre-chosen imageUri, so
                // that URI is returned.
                results = new Uri[]{imageUri};  //拍照返回路径
            }
        }
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

    /**
     * Time of the last Back press that showed the exit toast. A second press within 2000 ms
     * finishes the activity. For example, presses at t=5000 and t=6500 exit, while a press at
     * t=7500 shows the toast again and resets firstTime.
     */
    private long firstTime = 0;
    private boolean videoFlag = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isExit = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            // Home-like pages (URL, "?qr=1", "/index.html", the first-category page, member.html)
            // skip the history and go straight to the double-press exit, even when the WebView
            // could go back.
            if (!recordUrl.equals(URL) && !recordUrl.endsWith("?qr=1") && !recordUrl.endsWith(URL + "/index.html") && !recordUrl.contains("tmpl/product_first_categroy.html") && !recordUrl.endsWith("tmpl/member/member.html")){
                // The current URL is saved before going back. If the entry just before it in the
                // copied history has the same URL, a second goBack skips over that duplicate.
                recordUrl = mWebView.getUrl();
                WebBackForwardList history = mWebView.copyBackForwardList();
                mWebView.goBack(); //goBack()表示返回WebView的上一页面
                if (history.getItemAtIndex(history.getCurrentIndex() - 1).getUrl().equals(recordUrl)){
                    mWebView.goBack();
                }
                // The same pull-to-refresh rules as in onProgressChanged are applied at once,
                // based on the URL that was just left.
                if (recordUrl.contains("#norefresh")){
                    swipe_refresh.setEnabled(false);
                }else {
                    swipe_refresh.setEnabled(true);
                }
                if (recordUrl.contains("tmpl/product_first_categroy.html")) {
                    swipe_refresh.setEnabled(false);
                }
            }else{
                long secondTime = System.currentTimeMillis();
                if (secondTime - firstTime < 2000) {
                    finish();
                } else {
                    Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                    firstTime = System.currentTimeMillis();
                }
            }
        }else if (keyCode == KeyEvent.KEYCODE_BACK && !mWebView.canGoBack()){
            long secondTime = System.currentTimeMillis();
            if (secondTime - firstTime < 2000) {
                finish();
            } else {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                firstTime = System.currentTimeMillis();
            }
            // Back is marked as handled only when the WebView has no history. The
            // history-navigation branch above returns false.
            isExit = true;
        }else {
            isExit = super.onKeyDown(keyCode, event);   //其他按钮时正常处理
        }
        return isExit;
    }




    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWebView != null){
            // The page is blanked and the history cleared before destroy. The field is then set to
            // null, so later callbacks can tell the view is gone.
            mWebView.loadDataWithBaseURL(null, "", "text/html",  "utf-8", null);
            mWebView.clearHistory();
            mWebView.destroy();
            mWebView = null;
        }
        if (mMyBroadCastReceiver != null) {
            // Matches the registerReceiver call in onCreate. The location client is stopped and
            // the share SDK released in the same teardown.
            unregisterReceiver(mMyBroadCastReceiver);
        }
        if (mLocationClient != null) {
            mLocationClient.stop();
            mLocationClient = null;
        }
        UMShareAPI.get(this).release();
    }

}
