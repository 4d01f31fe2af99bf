// Stand-in for the ad-attribution SDK AppLog (not served by any registry here). It sends nothing:
// once initialised, each call writes one line naming the call and its values through the
// InitConfig's logger, and init hands the OAID observer this run's OAID.
package com.bytedance.applog;

import android.app.Activity;
import android.content.Context;

import java.util.UUID;

public class AppLog {
    private static final String OAID = UUID.randomUUID().toString();
    private static InitConfig config;
    private static IOaidObserver oaidObserver;
    private static boolean encryptAndCompress;

    public static void setEncryptAndCompress(boolean on) {
        encryptAndCompress = on;
        log("setEncryptAndCompress " + on);
    }

    public static void init(Context context, InitConfig initConfig, Activity activity) {
        config = initConfig;
        log("init appId=" + config.appId + " channel=" + config.channel + " encrypt=" + encryptAndCompress
                + " activity=" + activity.getClass().getSimpleName());
        if (oaidObserver != null) {
            oaidObserver.onOaidLoaded(new IOaidObserver.Oaid(OAID));
        }
    }

    public static void setUserUniqueID(String id) {
        log("setUserUniqueID " + id);
    }

    public static void onPause(Context context) {
        log("onPause " + context.getClass().getSimpleName());
    }

    public static void onResume(Context context) {
        log("onResume " + context.getClass().getSimpleName());
    }

    public static void setOaidObserver(IOaidObserver observer) {
        oaidObserver = observer;
    }

    /** One line through the logger, once initialised. */
    public static void log(String line) {
        if (config != null && config.logEnable && config.logger != null) {
            config.logger.log(line, null);
        }
    }
}
