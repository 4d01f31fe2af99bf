/*
 * Requests device identifiers through MdidSdkHelper and hands them to an AppIdsUpdater as one text
 * block. getDeviceIds starts the SDK with this object as listener. Five specific init return codes
 * give a null result at once, while the identifiers arrive later through OnSupport, which also
 * stores the OAID in XPSimple.oaid.
 */
package xp.simple.h5;

import android.content.Context;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import xp.juhe.base.util.XPUtil;

/**
 * oaid 帮助类
 */
public class XPHelper implements IIdentifierListener {

    /**
     * May be null; every callback checks it before use.
     */
    private AppIdsUpdater _listener;
    public XPHelper(AppIdsUpdater callback) {
        _listener = callback;
    }

    /**
     * 获取设备oaid等信息
     * @param cxt
     */
    public void getDeviceIds(Context cxt) {
        int code = initSdk(cxt);

        // 初始化返回以下错误码时，回调空结果
        if (code == 1008612) {
            if (_listener != null) {
                _listener.OnIdsAvalid(null);
            }
        } else if (code == 1008613) {
            if (_listener != null) {
                _listener.OnIdsAvalid(null);
            }
        } else if (code == 1008611) {
            if (_listener != null) {
                _listener.OnIdsAvalid(null);
            }
        } else if (code == 1008614) {
            if (_listener != null) {
                _listener.OnIdsAvalid(null);
            }
        } else if (code == 1008615) {
            if (_listener != null) {
                _listener.OnIdsAvalid(null);
            }
        }
        XPUtil.xpLog(XPSimple.XP_TAG, "return value: " + code);

    }


    private int initSdk(Context cxt) {
        return MdidSdkHelper.InitSdk(cxt, true, this);
    }

    /**
     * 获取到 oaid 回调
     * @param isSupport 是否支持
     * @param _supplier
     */
    @Override
    public void OnSupport(boolean isSupport, IdSupplier _supplier) {
        // With no supplier the listener gets null, as after a failed init.
        if (_supplier == null) {
            if (_listener != null) {
                _listener.OnIdsAvalid(null);
            }
            return;
        }
        String oaid = _supplier.getOAID();
        String vaid = _supplier.getVAID();
        String aaid = _supplier.getAAID();
        XPSimple.oaid = oaid;

        // One line per field, e.g. support: true followed by the OAID, VAID and AAID lines, each
        // ending with a newline.
        String idstext = "support: " + isSupport + "\n" + "OAID: " + oaid + "\n" + "VAID: " + vaid + "\n" + "AAID: " + aaid + "\n";

        if (_listener != null) {
            _listener.OnIdsAvalid(idstext);
        }
    }

    public interface AppIdsUpdater {
        /**
         * Receives the identifier text, or null when none is available.
         */
        void OnIdsAvalid(String ids);
    }
}
