/*
 * Runs the privacy-consent step on each call to createPolicy. It fetches start-up settings over
 * HTTP and stores them in XPBean, then either shows the policy dialog or answers agree at once.
 * The result, agree or refuse, reaches the callback given to createPolicy through resultCallback,
 * which XPPolicyWeb also calls. All state lives in the one shared instance returned by getsInst.
 */
package xp.simple.h5;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

import xp.juhe.base.bean.XPBean;
import xp.juhe.base.callback.XPChannelCallback;
import xp.juhe.base.info.XPRequestInfo;
import xp.juhe.base.util.XPUtil;
import xp.juhe.module.http.XPHttp;

/**
 * 隐私协议
 */
public class XPPrivacyPolicy {

    private Context mContext;
    private XPChannelCallback moduleCallback;
    private XPPolicyWeb policyWeb;
    private XPHttp xpHttp;

    /**
     * Volatile, so the double-checked lock in getsInst publishes a fully built instance to other
     * threads.
     */
    private static volatile XPPrivacyPolicy sInst = null;

    public static XPPrivacyPolicy getsInst() {
        if (sInst == null) {
            synchronized (XPPrivacyPolicy.class) {
                if (sInst == null) {
                    sInst = new XPPrivacyPolicy();
                }
            }
        }
        return sInst;
    }

    /**
     *
     * 创建协议 并且请求
     * @param context
     * @param callback
     */
    public void createPolicy( Context context,  XPChannelCallback callback) {
        // A different context means a different screen, so the cached dialog is dropped and
        // showPrivacyPolicy builds a new one.
        if (mContext != context) {
            policyWeb = null;// 旧弹窗属于上一个页面
        }
        mContext = context;
        moduleCallback = callback;
        xpHttp = new XPHttp();
        getStartUp();
    }

    /**
     * 获取启动配置
     */
    private void getStartUp() {
        String url = "https://sdk-server.example/api/user/start_up";
        xpHttp.sendGet(url, XPRequestInfo.activate(), new XPChannelCallback() {
            @Override
            public void result(String flag, JSONObject object) {
                // Without the settings the policy can't be shown, so a failure is reported as refuse.
                if (flag.equals("HTTP_REQUEST_SUCCESS")) {
                    try {
                        // data holds a JSON string that is parsed again. A missing field throws,
                        // and refuse is reported.
                        JSONObject jsonObject = new JSONObject(object.getString("data"));
                        XPBean.is_privacy_show      = jsonObject.getInt("is_policy_show");//是否开启隐私
                        XPBean.privacy_policy_url   = jsonObject.getString("policy_url");//隐私协议地址
                        XPBean.is_show_permission   = jsonObject.getInt("is_permission_on");//是否开启权限
                        determine();
                    } catch (Exception e) {
                        XPUtil.xpLog("XP_SDK", "XPPrivacyPolicy get sartUp error====>>>>"+e.toString());
                        resultCallback("refuse");
                    }
                } else {
                    resultCallback("refuse");
                }
            }
        });
    }

    private void determine() {
        // Only the value 1 shows the dialog; 0 or any other number answers agree without showing
        // it.
        if (XPBean.is_privacy_show == 1) {
            showPrivacyPolicy();
        } else {
            resultCallback("agree");
        }
    }

    /**
     * 隐私协议
     */
    private void showPrivacyPolicy() {
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is created once per screen and reused for later calls.
                if (policyWeb == null) {
                    policyWeb = new XPPolicyWeb(mContext);
                }
                // The URL is set on every call, so a reused dialog loads the latest policy_url the
                // next time it starts.
                policyWeb.setUrl(XPBean.privacy_policy_url);
                policyWeb.show();
            }
        });
    }

    /**
     *
     * 回调
     * @param flag
     */
    public void resultCallback( String flag) {
        XPUtil.xpLog("XP_SDK", "XPPrivacyPolicy resultCallback====>>>>"+flag);
        // A flag that arrives before createPolicy has set a callback is logged and dropped.
        if (moduleCallback == null) {
            XPUtil.xpLog("XP_SDK", "XPPrivacyPolicy moduleCallback I is null");
            return;
        }
        moduleCallback.result(flag,null);
    }

}
