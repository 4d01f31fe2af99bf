/*
 * Hosts a full-screen WebView game page and connects it to ByteDance AppLog analytics. onCreate
 * reads manifest meta-data to decide whether AppLog is usable (isTTOk) and builds its InitConfig,
 * then sets up the WebView and shows the privacy dialog. Only after the user agrees does initView
 * gather device details, start AppLog and load the page URL with those details appended. The page
 * calls back through the "XPH5" bridge to report init, login and purchases, which are forwarded to
 * GameReportHelper only when isTTOk is true. AppLog's own log lines can be forwarded to a remote
 * endpoint depending on isReport.
 */
package xp.simple.h5;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.ILogger;
import com.bytedance.applog.IOaidObserver;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.game.GameReportHelper;
import com.bytedance.hume.readapk.HumeSDK;

import java.io.IOException;
import java.net.URL;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

import xp.juhe.base.bean.XPBean;
import xp.juhe.base.callback.XPChannelCallback;
import xp.juhe.base.util.XPRESFinder;
import xp.juhe.base.util.XPUtil;
import xp.juhe.module.http.XPHttp;

public class XPSimple extends Activity {
    public static String XP_TAG = "XP_SDK";

    private String tt_appid;
    private String tt_channel;
    private String isEncrypt;
    private WebView mWebView;
    /**
     * Base of the page URL; the query parameters are appended to it directly, so it must already
     * end where a parameter can begin.
     */
    public static String xp_H5_URL;
    /**
     * Static and shared; the AppLog observer fills it only while it is still empty, so an earlier
     * value is kept.
     */
    public static String oaid;
    private XPHelper xpHelper;

    /**
     * Built in onCreate and consumed by AppLog.init in initView, so it is only non-null when
     * isTTOk was set true.
     */
    private static InitConfig config;
    private static Properties props;
    /**
     * Gates every AppLog and GameReportHelper call in this class, including the lifecycle hooks.
     */
    private boolean isTTOk = false;
    /**
     * Defaults to "1", so AppLog log lines are forwarded until cbApkInit replaces it with the
     * page's ad_toutiao_pushlog value.
     */
    private String isReport = "1";
    private String package_name;
    private String android_id;
    private String device_factory;
    private String device_os;
    private String device_system;
    private String net_work;
    private String sign_md5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(XPRESFinder.getId(this, "layout", "xp_simple_h5"));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        try {
            ApplicationInfo mAppInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // String.valueOf turns a missing key into the text "null", so the empty check below
            // only rejects values that are present but empty.
            tt_appid = String.valueOf(mAppInfo.metaData.get("TT_APPID"));
            tt_channel = String.valueOf(mAppInfo.metaData.get("TT_APPNAME"));
            isEncrypt = String.valueOf(mAppInfo.metaData.get("TT_ENCRIPT"));

            XPBean.channel = String.valueOf(mAppInfo.metaData.get("channel"));
            XPBean.game_id = String.valueOf(mAppInfo.metaData.get("game_id"));
            XPBean.game_channel_id = String.valueOf(mAppInfo.metaData.get("game_channel_id"));
            XPBean.package_id = getProperty(this,"package_id");
            // The HumeSDK channel replaces ad_package_id only when it is non-empty; otherwise the
            // existing XPBean value stays.
            String ttPackageId = HumeSDK.getChannel(this);
            if (!TextUtils.isEmpty(ttPackageId)){
                XPBean.ad_package_id = ttPackageId;
            }
            Log.d(XP_TAG, "tt_appid =" + tt_appid);
            Log.d(XP_TAG, "tt_channel =" + tt_channel);
            Log.d(XP_TAG, "isEncrypt =" + isEncrypt);
            if (TextUtils.isEmpty(tt_appid) || TextUtils.isEmpty(tt_channel)) {
                isTTOk = false;
            } else {
                isTTOk = true;
                config = new InitConfig(tt_appid, tt_channel);
                config.setUriConfig(0);
                config.setImeiEnable(false);
                config.setAutoTrackEnabled(true);

                config.setEnablePlay(true);
                config.setLogEnable(true);
                config.setAbEnable(true);
                config.setAutoStart(true);
                // Every AppLog log line is echoed to logcat and, while isReport is "1", sent on
                // through reportLog.
                config.setLogger(new ILogger() {
                    @Override
                    public void log(String s, Throwable throwable) {
                        Log.d("XP_TT_LOG","tt_msg=====>>>>>" + s);

                        if (isReport.equals("1")) {
                            reportLog(s);
                        }
                    }
                });
                // Any value other than exactly "1", including "null" for a missing key, turns
                // encryption and compression off.
                if (isEncrypt.equals("1")) {
                    AppLog.setEncryptAndCompress(true);
                } else {
                    AppLog.setEncryptAndCompress(false);
                }
            }

        } catch (Exception error) {
            // Any failure here, such as absent meta-data, leaves isTTOk false, so all analytics
            // calls later become no-ops.
            Log.d(XP_TAG, "error =" + error.toString());
        }

        mWebView =findViewById(XPRESFinder.getId(this, "id", "h5_xp_view"));
        XPUtil.getScreenWH(this);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setDatabaseEnabled(true);

        mWebView.setHorizontalScrollBarEnabled(false);//水平不显示小方块
        mWebView.setVerticalScrollBarEnabled(false); //垂直不显示小方块
        // Exposes every @JavascriptInterface method of this activity to page script under the name
        // XPH5.
        mWebView.addJavascriptInterface(this,"XPH5");
        mWebView.setWebViewClient(new commonClient());

        // The page is not loaded here; loading waits for consent in showPrivacyPolicy and then
        // initView.
        showPrivacyPolicy();
    }

    @JavascriptInterface
    public void pay(String payString) {
        // 如果是微信支付
        if (payString.startsWith("weixin://dl")) {
            try{
                XPUtil.xpLog(XP_TAG,"wx pay");
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(payString));
                startActivity(intent);
            }catch (ActivityNotFoundException e){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(XPSimple.this,"请先安装微信",Toast.LENGTH_SHORT).show();
                    }
                });

            }
        }
    }

    /**
     * The dialog cannot be cancelled by touching outside, so the user must pick a button.
     */
    @JavascriptInterface
    public void exit() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final AlertDialog.Builder builder = new AlertDialog.Builder(XPSimple.this);
                builder.setTitle("提示：");
                builder.setMessage("是否确定退出应用?");
                builder.setCancelable(false);

                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // System.exit terminates the process at once, so the finish call after it
                        // does not take effect.
                        System.exit(0);
                        XPSimple.this.finish();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });
    }

    /**
     * Expects data as JSON with an ad_toutiao_pushlog field; if parsing fails or the field is
     * absent, isReport keeps its previous value.
     */
    @JavascriptInterface
    public void cbApkInit(int code, String msg, String data) {
        XPUtil.xpLog(XP_TAG, "cbApkInit===>>>code="+code+";msg="+msg+";ad_toutiao_pushlog="+data);
        try {
            JSONObject jsonObject = new JSONObject(data);
            isReport = jsonObject.getString("ad_toutiao_pushlog");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void cbApkFirstup(int code, String msg, String data) {
        XPUtil.xpLog(XP_TAG, "cbApkFirstup");
    }

    /**
     * Expects JSON with integer user_id and is_reg; a registration event is sent only when is_reg
     * is 1, but the user id is set on every successful parse.
     */
    @JavascriptInterface
    public void cbApkLogin(int code, String msg, String data) {
        XPUtil.xpLog(XP_TAG, "cbApkLogin===>>>" + data);
        if (!isTTOk) {
            XPUtil.xpLog(XP_TAG, "cbApkLogin isTTOk===>>>" + isTTOk);
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(data);
            int userId = jsonObject.getInt("user_id");
            int isReg = jsonObject.getInt("is_reg");
            XPUtil.xpLog(XP_TAG, "userId===>>>" + userId);
            XPUtil.xpLog(XP_TAG, "isReg===>>>"+isReg);
            if (isReg==1) {
                GameReportHelper.onEventRegister("mobile",true);
            }

            // Ties later AppLog events to this user, e.g. user_id 1024 becomes "1024".
            AppLog.setUserUniqueID(String.valueOf(userId));
        } catch (Exception error){
            XPUtil.xpLog(XP_TAG, "cbApkLogin error===>>>"+error.toString());
        }

    }

    /**
     * Reports a purchase only when isTTOk is true and the JSON has trade_no; goods_name is passed
     * as both content type and name.
     */
    @JavascriptInterface
    public void cbApkPay(int code, String msg, String data) {
        XPUtil.xpLog(XP_TAG, "cbApkPay===>>>" + data);
        if (!isTTOk) {
            XPUtil.xpLog(XP_TAG, "cbApkPay  isTTOk===>>>" + isTTOk);
            return;
        }
        try {

            JSONObject jsonObject = new JSONObject(data);
            if (!jsonObject.has("trade_no")) {
                return;
            }

            String goods_name = jsonObject.getString("goods_name");
            String goods_id = jsonObject.getString("goods_id");
            // The double amount is cast to int and so truncated, e.g. 6.99 becomes 6.
            GameReportHelper.onEventPurchase(goods_name, goods_name, goods_id, 1, "neigou", "¥", true, (int) jsonObject.getDouble("amount"));
        } catch (Exception e) {
            XPUtil.xpLog(XP_TAG, "cbApkPay error===>>>" + e.toString());
        }
    }

    /**
     * Pause and resume are forwarded to AppLog only when it was configured, matching the init
     * guard in initView.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(isTTOk){
            Log.d("XP_TT_LOG","onPause");
            AppLog.onPause(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(isTTOk){
            Log.d("XP_TT_LOG","onResume");
            AppLog.onResume(this);
        }
    }

    /**
     * Without a super call the back key does nothing; leaving goes through the page's exit bridge
     * call.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Sends one GET per log line, with the message URL-encoded and the XPBean identifiers appended
     * as plain query fields; the response is only logged.
     */
    private void reportLog(String msg) {
        Log.d(XP_TAG,"reportLog");
        XPHttp http = new XPHttp();
        http.sendGet("https://game-log.example/api/sdkclient/log", "msg=" + Uri.encode(msg)+"&game_id=" + XPBean.game_id +"&channel=" + XPBean.channel +"&game_channel_id=" + XPBean.game_channel_id +"&device_num=" + XPBean.device_num +"&package_id=" + XPBean.package_id, new XPChannelCallback() {
            @Override
            public void result(String args, JSONObject jsonObject) {
                XPUtil.xpLog("XP_SDK","reportLog===>>>" + jsonObject);
            }
        });
    }

    /**
     * device_num is generated before the dialog, so it is already set for reportLog and the page
     * URL.
     */
    private void showPrivacyPolicy() {
        XPUtil.xpLog("XP_SDK","XPSimple showPrivacyPolicy");
        XPUtil.xpLog("XP_SDK","XPSimple is tablet ===>>>" + XPUtil.isTablet(this));
        XPUtil.getScreenWH(this);

        XPBean.device_num = XPUtil.generateUniqueString(this);
        XPPrivacyPolicy.getsInst().createPolicy(this, new XPChannelCallback() {
            @Override
            public void result(String args, JSONObject jsonObject) {
                // Any result other than "agree" shows the exit dialog and then finishes the
                // activity.
                if (args.equals("agree")) {
                    XPSimple.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The callback may not run on the UI thread, so initView, which loads
                            // the WebView, is posted there.
                            initView();
                        }
                    });
                } else {
                    exit();
                    finish();
                }
            }
        });
    }

    /**
     * Collects device fields into instance state before the id lookup, because the callback reads
     * them when it builds the URL.
     */
    private void initView() {
        XPUtil.getScreenWH(this);
        package_name = getPackageName();
        android_id = XPUtil.getAndroidID(this);
        device_factory = XPUtil.getDeviceBrand();
        device_os = XPUtil.getSystemModel();
        device_system = XPUtil.getSystemVersion();
        net_work = XPUtil.isWifiOrMobile(this);
        sign_md5 = XPUtil.getSignMd5Str(this);
        // The page is loaded from this callback, so nothing is shown until XPHelper reports its
        // ids; the URL uses the static oaid, not the ids argument.
        xpHelper = new XPHelper(new XPHelper.AppIdsUpdater() {
            @Override
            public void OnIdsAvalid(String ids) {
                XPUtil.xpLog(XP_TAG,"XPSDK oaid  ====>>>>" + ids);

                Log.d(XP_TAG, "xp_H5_URL =" + xp_H5_URL + "package_name=" + package_name + "&android_id=" + android_id + "&device_screen_w=" + XPBean.device_screen_w + "&device_screen_h=" + XPBean.device_screen_h + "&device_factory=" + device_factory + "&device_os=" + device_os + "&device_system=" + device_system + "&oaid=" + oaid + "&sign_md5=" + sign_md5 + "&net_work=" + net_work + "&ad_package_id=" + XPBean.ad_package_id + "&device_num=" + XPBean.device_num + "&package_id=" + XPBean.package_id);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl(xp_H5_URL + "package_name=" + package_name + "&android_id=" + android_id + "&device_screen_w=" + XPBean.device_screen_w + "&device_screen_h=" + XPBean.device_screen_h + "&device_factory=" + device_factory + "&device_os=" + device_os + "&device_system=" + device_system + "&oaid=" + oaid + "&sign_md5=" + sign_md5 + "&net_work=" + net_work + "&ad_package_id=" + XPBean.ad_package_id + "&device_num=" + XPBean.device_num + "&package_id=" + XPBean.package_id);
                    }
                });
            }
        });
        xpHelper.getDeviceIds(this);

        // Registered before AppLog.init so the oaid reported during init is captured.
        AppLog.setOaidObserver(new IOaidObserver() {
            @Override
            public void onOaidLoaded(Oaid ttOaid) {
                XPUtil.xpLog(XP_TAG,"XPSDK tt oaid  ====>>>>" + ttOaid.id);
                if (TextUtils.isEmpty(oaid)) {
                    oaid = ttOaid.id;
                    XPUtil.xpLog(XP_TAG,"XPSimple.oaid  ====>>>>" + oaid);
                }
            }
        });
        if (isTTOk) {
            // Passing this activity as the third argument lets AppLog attach to it at startup.
            AppLog.init(this, config, this);
        }
    }

    /**
     * Reads a key from "/META-INF/xp.properties" on the classpath of the context's class; returns
     * "9999" when the file is absent, and null when the key is missing.
     */
    private String getProperty(Context mContext, String name) {

        String file = "/META-INF/xp.properties";
        String nameVal = "";
        URL fileURL = mContext.getClass().getResource(file);
        if (fileURL != null) {
            try {
                // The shared static props is replaced on every call, so it holds only the most
                // recently read file.
                props = new Properties();
                props.load(mContext.getClass().getResourceAsStream(file));
                nameVal = props.getProperty(name);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            return "9999";
        }

        return nameVal;
    }

    /**
     * Keeps every navigation inside the app's own handling instead of the WebView's default
     * loading.
     */
    class commonClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d(XP_TAG, "url = " + url);
            XPUtil.loadOnSite(XPSimple.this, view, url, xp_H5_URL);

            // Returning true tells the WebView not to load the URL itself; XPUtil.loadOnSite
            // decides what happens, given xp_H5_URL as the base.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d(XP_TAG, "onPageFinished");
            super.onPageFinished(view, url);

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
    }


}
