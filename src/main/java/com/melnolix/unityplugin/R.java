package com.melnolix.unityplugin;

public final class R {
    private R() {}
    public static final class string {
        private string() {}
        public static final int title_activity_test = 2131492935;
    }
    public static final class dimen {
        private dimen() {}
        public static final int fab_margin = 2131034201;
    }
}
