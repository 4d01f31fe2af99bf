/*
 * Process-wide static settings with no instances: the ids that XPRequestInfo.activate sends, flags
 * from the start-up reply, and the screen size that XPUtil.getScreenWH writes.
 */
package xp.juhe.base.bean;

/**
 * 全局参数
 */
public class XPBean {
    public static String device_num;
    public static String channel;
    public static String game_id;
    public static String game_channel_id;
    public static String package_id;
    public static String ad_package_id;
    public static String privacy_policy_url;

    public static int is_privacy_show;
    public static int is_show_permission;
    public static int device_screen_w;
    public static int device_screen_h;
}
