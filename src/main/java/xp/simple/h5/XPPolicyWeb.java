/*
 * Full-screen dialog that cannot be cancelled and shows the privacy policy page in a WebView, then
 * reports the user's answer to XPPrivacyPolicy. setUrl must be called before the dialog starts,
 * since onStart configures the WebView and loads that URL. The page calls policyCb through the
 * Juheh5 JavaScript object. Code 0 counts as agree and any other code as refuse. In both cases the
 * dialog is dismissed on the UI thread before the result is passed on.
 */
package xp.simple.h5;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import xp.juhe.base.util.XPRESFinder;
import xp.juhe.base.util.XPUtil;

/**
 * 政策 web
 */
public class XPPolicyWeb extends Dialog {

    /**
     * Used for resources, toasts and runOnUiThread, so it must be an Activity for policyCb to
     * work.
     */
    private Context mContext;
    private String privacyUrl;
    private WebView webView;

    public XPPolicyWeb(Context context) {
        super(context, XPRESFinder.getId(context, "style", "xp_ui_dialog"));
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(XPRESFinder.getId(mContext, "layout", "xp_privacy_policy"));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        setCancelable(false);
        // onStart repeats this lookup when it left the field null.
        webView = findViewById(XPRESFinder.getId(mContext, "id", "xp_webView"));
    }

    public void setUrl(String policy_url) {
        privacyUrl = policy_url;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (webView == null) {
            webView = findViewById(XPRESFinder.getId(mContext, "id", "xp_webView"));
        }
        // Runs on each start, so the settings and the page load happen again every time the dialog
        // is shown.
        settingWebView();

    }

    @Override
    public void show() {
        // A second show while the dialog is already visible is ignored.
        if (isShowing()) {
            return;
        }
        super.show();

    }

    /**
     *  webSettin 设置
     */
    private void settingWebView() {

        //判断是否联网，若没有则给出提示
        if (!XPUtil.isNetworkConnected(mContext)) {
            XPUtil.showToast(mContext,"网络连接失败，请检查网络是否连接");
            return;
        }

        // Run JavaScript if desired
        webView.getSettings().setJavaScriptEnabled(true);
        //自适应屏幕
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // 不显示内置缩放控件
        webView.getSettings().setBuiltInZoomControls(false);
        //允许JS自动打开窗口
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // 设置是否支持缩放
        webView.getSettings().setSupportZoom(false);
        //隐藏水平滚动条
        webView.setHorizontalScrollBarEnabled(false);
        //开启DOM存储
        webView.getSettings().setDomStorageEnabled(true);
        //隐藏垂直滚动条
        webView.setVerticalScrollBarEnabled(false);
        //注册JS接口
        webView.addJavascriptInterface(this,"Juheh5");
        // Links on the policy's own site open inside this WebView; others go to the browser.
        webView.setWebViewClient(new commonClient());
        // Both the colour and the background drawable's alpha are cleared, so the WebView draws
        // nothing behind the page.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getBackground().setAlpha(0);
        XPUtil.xpLog("XP_SDK","XPPolicyWeb privacy url ====>>>>"+privacyUrl);
        webView.loadUrl(privacyUrl);
    }

    /**
     *
     * H5回调
     *
     * @param code
     * @param msg
     * @param data
     */
    @JavascriptInterface
    public void policyCb( int code, String msg, String data) {

        XPUtil.xpLog("XP_SDK","XPPolicyWeb js policyCb ====>>>>"+code +";msg="+msg+";data="+data);
        // This runs on a JavaScript bridge thread, so dismiss and the callback are posted to the
        // UI thread; e.g. code 0 gives agree, and code 1 or -1 gives refuse.
        if (code == 0) {
            ((Activity)mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    XPPolicyWeb.this.dismiss();
                    XPPrivacyPolicy.getsInst().resultCallback("agree");
                }
            });
        } else {
            ((Activity)mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    XPPolicyWeb.this.dismiss();
                    XPPrivacyPolicy.getsInst().resultCallback("refuse");
                }
            });
        }
    }

    /**
     * 在当前 WebView 内加载协议站点的链接, 站外链接交给浏览器
     */
    class commonClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Always returns true, so the WebView never loads the link by itself;
            // XPUtil.loadOnSite decides, using privacyUrl as the site.
            XPUtil.loadOnSite(mContext, view, url, privacyUrl);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

    }
}
