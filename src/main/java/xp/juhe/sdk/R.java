package xp.juhe.sdk;

/**
 *自动生成的资源文件，不可修改
 */
public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static final int icon=0x7f010000;
    }

    public static final class id {
        private id() {}

        public static final int applog_tag_ignore=0x7f020000;

        public static final int applog_tag_view_id=0x7f020001;

        public static final int applog_tag_view_name=0x7f020002;

        public static final int h5_xp_view=0x7f020003;

        public static final int text_tip=0x7f020004;

        public static final int xp_webView=0x7f020005;
    }

    public static final class layout {
        private layout() {}

        public static final int applog_activity_simulate=0x7f030000;

        public static final int xp_privacy_policy=0x7f030001;

        public static final int xp_simple_h5=0x7f030002;
    }

    public static final class string {
        private string() {}

        public static final int app_name=0x7f040000;
    }

    public static final class style {
        private style() {}

        public static final int xp_ui_dialog=0x7f050000;
    }
}
