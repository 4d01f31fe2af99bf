/*
 * Returns a new map holding each entry of the input whose key and value are non-empty, with the
 * value URL-encoded as UTF-8 text; the input map is not changed.
 */
package xp.juhe.base.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class XPUrlEncoderUtil {

    /**
     *
     * URL编码
     */
    public static Map<String, Object> urlEncoder(Map<String, Object> map) {
        /*** URL-Encoder 编码 */
        Map<String, Object> encoderMap = new HashMap<String, Object>();
        try {
            for (Map.Entry<String, Object> item : map.entrySet()) {
                /*** 筛选空值 */
                if (item.getKey() != null && !item.getKey().isEmpty()) {
                    String key = item.getKey();
                    Object val = item.getValue();
                    if (val != null && !"".equals(val)) {
                        /*** 特殊的符号 */
                        Object encoderVal = URLEncoder.encode(String.valueOf(val), "utf-8").replace("*", "%2A");
                        encoderMap.put(key, encoderVal);
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encoderMap;
    }

}
