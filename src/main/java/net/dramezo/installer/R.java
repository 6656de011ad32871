package net.dramezo.installer;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int background = 2131034141;
    }

    public static final class drawable {
        private drawable() {}

        public static int banner = 2131165263;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131492864;
        public static int ic_launcher_background = 2131492865;
        public static int ic_launcher_foreground = 2131492866;
        public static int ic_launcher_round = 2131492867;
    }

    public static final class raw {
        private raw() {}

        public static int gs = 2131558400;
    }

    public static final class string {
        private string() {}

        public static int app_has_update = 2131623964;
        public static int app_name = 2131623965;
        public static int btn_apply_key = 2131623966;
        public static int btn_buy_license = 2131623967;
        public static int btn_cancel_key = 2131623968;
        public static int btn_clear_key = 2131623969;
        public static int btn_install = 2131623970;
        public static int btn_license_key = 2131623971;
        public static int btn_open = 2131623972;
        public static int btn_retry = 2131623973;
        public static int btn_update = 2131623974;
        public static int data_error = 2131623984;
        public static int downloading = 2131623987;
        public static int downloading_error = 2131623988;
        public static int error_failed_to_apply_key = 2131623990;
        public static int error_key_invalid = 2131623991;
        public static int have_latest_version = 2131624001;
        public static int installer_has_update = 2131624004;
        public static int installing = 2131624005;
        public static int installing_error = 2131624006;
        public static int license_key = 2131624007;
        public static int state_load_data = 2131624072;
    }

    public static final class xml {
        private xml() {}

        public static int network_security_config = 2131820544;
    }

    public static final class style {
        private style() {}

        public static int Theme_TvTest = 2131689741;
    }
}
