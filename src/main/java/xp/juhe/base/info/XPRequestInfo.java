/*
 * Builds the start-up request's query string from six XPBean ids through XPMap2String.mapToString;
 * XPSimpleTest shows that a null id such as an unset ad_package_id is dropped and that sign is
 * appended.
 */
package xp.juhe.base.info;

import java.util.HashMap;
import java.util.Map;

import xp.juhe.base.bean.XPBean;
import xp.juhe.base.util.XPMap2String;

/**
 * 请求参数
 */
public class XPRequestInfo {

    /**
     * 启动请求的参数
     */
    public static String activate() {
        Map<String, Object> map = new HashMap<>();
        map.put("game_id", XPBean.game_id);
        map.put("channel", XPBean.channel);
        map.put("game_channel_id", XPBean.game_channel_id);
        map.put("package_id", XPBean.package_id);
        map.put("ad_package_id", XPBean.ad_package_id);
        map.put("device_num", XPBean.device_num);
        return XPMap2String.mapToString(map);
    }
}
