package com.peltetra.framework.google;

public final class R {

    public static final class string {
        public static final int app_misconfigured = 2131820633;
        public static final int app_name = 2131820634;
        public static final int license_failed = 2131820700;
        public static final int server_client_id = 2131820725;
        public static final int sign_in_failed = 2131820726;
        public static final int signin_other_error = 2131820727;
        public static final int unknown_error = 2131820730;
        public static final int gamehelper_app_misconfigured = 2131820691;
        public static final int gamehelper_license_failed = 2131820692;
        public static final int gamehelper_sign_in_failed = 2131820693;
        public static final int gamehelper_unknown_error = 2131820694;

        private string() {
        }
    }

    public static final class color {
        public static final int colorAccent = 2131034185;
        public static final int colorPrimary = 2131034186;
        public static final int colorPrimaryDark = 2131034187;

        private color() {
        }
    }

    public static final class drawable {
        public static final int ic_launcher = 2131165461;

        private drawable() {
        }
    }

    public static final class style {
        public static final int AppTheme = 2131886119;
        public static final int plugin_google_rstyles = 2131886528;

        private style() {
        }
    }

    private R() {
    }
}
