package com.mm.progressbar;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static final int background_color = 2130903103;
        public static final int cut_line_color = 2130903150;
        public static final int date_text_color = 2130903151;
        public static final int date_text_size = 2130903152;
        public static final int fill_bg_color = 2130903173;
        public static final int fill_color = 2130903174;
        public static final int fill_height = 2130903175;
        public static final int max_time = 2130903227;
        public static final int scale_text_color = 2130903257;
        public static final int scale_text_size = 2130903258;
        public static final int thumb_color = 2130903316;
    }

    public static final class id {
        private id() {}

        public static final int hour_24 = 2131231269;
        public static final int hour_48 = 2131231270;
        public static final int hour_72 = 2131231271;
        public static final int hour_96 = 2131231272;
    }

    public static final class string {
        private string() {}

        public static final int app_name = 2131492919;
    }

    public static final class styleable {
        private styleable() {}

        public static final int[] TimeBar = new int[]{ 2130903103, 2130903150, 2130903151, 2130903152, 2130903173, 2130903174, 2130903175, 2130903227, 2130903257, 2130903258, 2130903316 };
        public static final int TimeBar_background_color = 0;
        public static final int TimeBar_cut_line_color = 1;
        public static final int TimeBar_date_text_color = 2;
        public static final int TimeBar_date_text_size = 3;
        public static final int TimeBar_fill_bg_color = 4;
        public static final int TimeBar_fill_color = 5;
        public static final int TimeBar_fill_height = 6;
        public static final int TimeBar_max_time = 7;
        public static final int TimeBar_scale_text_color = 8;
        public static final int TimeBar_scale_text_size = 9;
        public static final int TimeBar_thumb_color = 10;
    }
}
