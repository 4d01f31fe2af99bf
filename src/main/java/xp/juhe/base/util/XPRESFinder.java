/*
 * Looks up a resource id by type and name in the app's own package, giving 0 when there is none.
 */
package xp.juhe.base.util;

import android.content.Context;

/**
 * 按名字查找资源 id
 */
public class XPRESFinder {

    public static int getId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
