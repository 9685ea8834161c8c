package com.evvanex.music;

public final class R {

    private R() {}

    public static final class mipmap {
        public static int ic_launcher = 2131361792;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 2131492865;

        private string() {}
    }

    public static final class style {
        public static int Theme_EvvanexMusic = 2131558447;

        private style() {}
    }

    public static final class color {
        public static int ic_launcher_background = 2130903051;

        private color() {}
    }

    public static final class drawable {
        public static int ic_launcher_foreground = 2131034200;

        private drawable() {}
    }
}
