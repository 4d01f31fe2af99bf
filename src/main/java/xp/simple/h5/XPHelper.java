package xp.simple.h5;

import android.content.Context;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.util.HashMap;
import java.util.Map;

import xp.juhe.base.util.XPUtil;

/**
 * oaid 帮助类
 */
public class XPHelper implements IIdentifierListener {

    private AppIdsUpdater _listener;
    public XPHelper(AppIdsUpdater callback) {
        _listener = callback;
    }

    /**
     * 获取设备oaid等信息
     * @param cxt
     */
    public void getDeviceIds(Context cxt) {
        long timeb = System.currentTimeMillis();
        // InitSdk returns a code here; the ids themselves arrive later through OnSupport.
        int nres = CallFromReflect(cxt);

        long timee = System.currentTimeMillis();
        long offset = timee - timeb;

        // 初始化返回以下错误码时，回调空结果
        if (nres == 1008612) {
            if (_listener != null) {
                _listener.OnIdsAvalid(null);
            }
        } else if (nres == 1008613) {
            if (_listener != null) {
                _listener.OnIdsAvalid(null);
            }
        } else if (nres == 1008611) {
            if (_listener != null) {
                _listener.OnIdsAvalid(null);
            }
        } else if (nres == 1008614) {
            if (_listener != null) {
                _listener.OnIdsAvalid(null);
            }
        } else if (nres == 1008615) {
            if (_listener != null) {
                _listener.OnIdsAvalid(null);
            }
        }
        XPUtil.xpLog(XPSimple.XP_TAG, "return value: " + String.valueOf(nres));

    }


    private int CallFromReflect(Context cxt) {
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
        // This is stored before the listener runs and may be null.
        XPSimple.oaid = oaid;

        Map<String, String> exitMap = new HashMap<>();
        exitMap.put("oaid",oaid);
        exitMap.put("vaid",vaid);
        exitMap.put("aaid",aaid);

        // This builds one "name: value" line each for support, OAID, VAID and AAID; null ids print
        // as "null".
        String idstext = (new StringBuilder()).append("support: ").append(isSupport ? "true" : "false").append("\n").append("OAID: ").append(oaid).append("\n").append("VAID: ").append(vaid).append("\n").append("AAID: ").append(aaid).append("\n").toString();

        if (_listener != null) {
            _listener.OnIdsAvalid(idstext);
        }
    }

    /**
     * ids is null after a failed init, otherwise the multi-line text built in OnSupport.
     */
    public interface AppIdsUpdater {
        void OnIdsAvalid(String ids);
    }
}
