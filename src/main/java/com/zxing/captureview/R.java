package com.zxing.captureview;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int colorAccent = 2131034193;
        public static final int colorPrimary = 2131034194;
        public static final int colorPrimaryDark = 2131034195;
        public static final int contents_text = 2131034246;
        public static final int encode_view = 2131034254;
        public static final int possible_result_points = 2131034301;
        public static final int result_minor_text = 2131034314;
        public static final int result_points = 2131034315;
        public static final int result_text = 2131034316;
        public static final int result_view = 2131034317;
        public static final int status_text = 2131034361;
        public static final int transparent = 2131034384;
        public static final int viewfinder_laser = 2131034390;
        public static final int viewfinder_mask = 2131034391;

        private color() {
        }
    }

    public static final class string {
        public static final int app_name = 2131492919;

        private string() {
        }
    }

    public static final class raw {
        public static final int beep = 2131427329;

        private raw() {
        }
    }

    public static final class layout {
        public static final int capture = 2131361829;

        private layout() {
        }
    }

    public static final class id {
        public static final int decode = 2131230990;
        public static final int decode_failed = 2131230991;
        public static final int decode_succeeded = 2131230992;
        public static final int launch_product_query = 2131231298;
        public static final int preview_view = 2131231535;
        public static final int quit = 2131231576;
        public static final int restart_preview = 2131231601;
        public static final int return_scan_result = 2131231603;
        public static final int viewfinder_view = 2131231815;

        private id() {
        }
    }
}
