/*
 * Application start-up that reads the XP_H5 meta-data value into XPSimple.xp_H5_URL, then stores a
 * device string from XPUtil.generateUniqueString in XPBean.device_num.
 */
package xp.simple.h5;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import xp.juhe.base.bean.XPBean;
import xp.juhe.base.util.XPUtil;

public class XPApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        //初始化框架
        try {
            ApplicationInfo applicationInfo = getApplicationContext().getPackageManager().getApplicationInfo(getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
            XPSimple.xp_H5_URL = String.valueOf(applicationInfo.metaData.get("XP_H5"));
            XPBean.device_num = XPUtil.generateUniqueString(this);
        } catch (Exception e) {
            XPUtil.xpLog(XPSimple.XP_TAG, "XPApplication error====>>>>"+e.toString());
        }

    }
}
