/*
 * Static Android helpers for device facts, network state, the signing digest, link routing and an
 * install id kept across starts. getScreenWH writes the screen size into XPBean, and the other
 * methods return values. getSignMd5Str and loadOnSite log failures instead of throwing them.
 */
package xp.juhe.base.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import java.security.MessageDigest;
import java.util.UUID;

import xp.juhe.base.bean.XPBean;

/**
 * 工具类
 */
public class XPUtil {

    public static void xpLog(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shared by both network checks, so a missing ConnectivityManager counts as no network, the
     * same as having no active network.
     */
    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * 当前网络: wifi, mobile, or none without a connection
     */
    public static String isWifiOrMobile(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Any connected type other than TYPE_WIFI, Ethernet for example, reports mobile.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    /**
     * 屏幕宽高, into XPBean
     */
    public static void getScreenWH(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        XPBean.device_screen_w = metrics.widthPixels;
        XPBean.device_screen_h = metrics.heightPixels;
    }

    public static boolean isTablet(Context context) {
        // Keeps only the size bits, so large and xlarge screens count as tablets and small and
        // normal screens do not.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static String getAndroidID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 签名证书的 MD5 (hex), empty where the app has no signature
     */
    public static String getSignMd5Str(Context context) {
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            // No signature gives an empty string, the same result as a failed lookup or digest.
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            StringBuilder hex = new StringBuilder();
            // Only the first signature is digested, and each byte becomes two lower-case hex
            // digits, so byte 0x0a gives 0a and the 16-byte MD5 gives 32 characters.
            for (byte b : MessageDigest.getInstance("MD5").digest(signatures[0].toByteArray())) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            xpLog("XP_SDK", "getSignMd5Str error====>>>>" + e);
            return "";
        }
    }

    /**
     * 链接: on site's host it loads in view; others go to the browser, never to view and its bridge
     */
    public static void loadOnSite(Context context, WebView view, String url, String site) {
        if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(site).getHost())) {
            view.loadUrl(url);
            return;
        }
        // If no app can open the link, the only effect is the log line.
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            xpLog("XP_SDK", "no app for url ====>>>>" + url);
        }
    }

    /**
     * 设备号: made once for this install and kept
     */
    public static String generateUniqueString(Context context) {
        // The id is kept in the private xp_sdk preferences, so later calls return it until the
        // app's data is cleared.
        SharedPreferences prefs = context.getSharedPreferences("xp_sdk", Context.MODE_PRIVATE);
        String id = prefs.getString("device_num", null);
        if (id == null) {
            // A random UUID without its four dashes, so 36 characters become 32 hex digits.
            id = UUID.randomUUID().toString().replace("-", "");
            // apply writes to disk in the background, but the in-memory preferences already hold
            // the id for the next call.
            prefs.edit().putString("device_num", id).apply();
        }
        return id;
    }
}
