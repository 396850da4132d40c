package com.huawei.hms.baselegacyapi;

public final class R {

    public static final class color {
        public static final int emui_color_gray_1 = 2131100065;
        public static final int emui_color_gray_10 = 2131100066;
        public static final int emui_color_gray_7 = 2131100067;

        private color() {
        }
    }

    public static final class id_2 {
        public static final int enable_service_text = 2131362476;

        private id_2() {
        }
    }

    public static final class layout {
        public static final int activity_endisable_service = 2131558428;

        private layout() {
        }
    }

    public static final class string {
        public static final int hms_apk_not_installed_hints = 2131952157;
        public static final int hms_bindfaildlg_message = 2131952158;
        public static final int hms_bindfaildlg_title = 2131952159;
        public static final int hms_confirm = 2131952160;
        public static final int hms_is_spoof = 2131952161;
        public static final int hms_spoof_hints = 2131952163;

        private string() {
        }
    }

    public static final class style {
        public static final int Base_Translucent = 2132017442;

        private style() {
        }
    }

    private R() {
    }
}
