package com.mm.photoview;

public final class R {
    private R() {}

    public static final class dimen {
        private dimen() {}

        public static final int activity_horizontal_margin = 2131099723;
        public static final int activity_vertical_margin = 2131099724;
    }

    public static final class string {
        private string() {}

        public static final int action_settings = 2131492910;
        public static final int app_name = 2131492919;
        public static final int hello_world = 2131493130;
    }
}
