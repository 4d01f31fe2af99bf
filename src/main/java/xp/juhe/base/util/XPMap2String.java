/*
 * Turns a parameter map into a query string: values are URL-encoded, joined as key=value pairs
 * with &, and the sign pair is always put last.
 */
package xp.juhe.base.util;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class XPMap2String {

    /**
     * Map 转成 String
     */
    public static String mapToString(Map<String, Object> attr) {
        /*** 进行字符编码 */
        attr = XPUrlEncoderUtil.urlEncoder(attr);

        StringBuilder signData = new StringBuilder();
        Set<String> keySet = attr.keySet();
        Iterator<String> iter = keySet.iterator();
        while (iter.hasNext()) {
            String key = iter.next();
            if ("sign".equals(key)) {
                continue;
            }
            signData.append(key + "=" + attr.get(key) + "&");
        }
        // Sign goes after all other pairs; for {a=1, sign=x} the result is a=1&sign=x.
        signData.append("sign=" + attr.get("sign") + "&");

        // 删除最后一个"&"
        signData.deleteCharAt(signData.length() - 1);
        return signData.toString().trim();
    }

}
