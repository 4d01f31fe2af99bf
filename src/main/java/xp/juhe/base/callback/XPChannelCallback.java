package xp.juhe.base.callback;

import org.json.JSONObject;

/**
 * 结果回调: a flag naming the outcome, and its data (null where there is none).
 */
public interface XPChannelCallback {
    void result(String flag, JSONObject object);
}
