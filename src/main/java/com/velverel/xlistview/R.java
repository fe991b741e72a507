package com.velverel.xlistview;

public final class R {
    public static final class drawable {
        public static final int ic_launcher = 2130837517;
        public static final int xlistview_arrow = 2130837556;
    }

    public static final class id {
        public static final int xlistview_footer_content = 2131099768;
        public static final int xlistview_footer_hint_textview = 2131099770;
        public static final int xlistview_footer_progressbar = 2131099769;
        public static final int xlistview_header_arrow = 2131099775;
        public static final int xlistview_header_content = 2131099771;
        public static final int xlistview_header_hint_textview = 2131099773;
        public static final int xlistview_header_progressbar = 2131099776;
        public static final int xlistview_header_text = 2131099772;
        public static final int xlistview_header_time = 2131099774;
    }

    public static final class layout {
        public static final int xlistview_footer = 2130903065;
        public static final int xlistview_header = 2130903066;
    }

    public static final class string {
        public static final int app_name = 2130968576;
        public static final int please_wait = 2130968584;
        public static final int progress_failertext = 2130968585;
        public static final int progress_reload = 2130968586;
        public static final int xlistview_footer_hint_all = 2130968583;
        public static final int xlistview_footer_hint_normal = 2130968581;
        public static final int xlistview_footer_hint_ready = 2130968582;
        public static final int xlistview_header_hint_loading = 2130968579;
        public static final int xlistview_header_hint_normal = 2130968577;
        public static final int xlistview_header_hint_ready = 2130968578;
        public static final int xlistview_header_last_time = 2130968580;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131034112;
        public static final int AppTheme = 2131034113;
    }
}
