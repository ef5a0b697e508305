package com.mivovel.unityplugin;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int ic_cancel_black40dp = 0x7f070096;

        private drawable() {
        }
    }

    public static final class id {
        public static final int close_btn = 0x7f080066;
        public static final int web_view = 0x7f080211;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_web_view = 0x7f0b001c;

        private layout() {
        }
    }

    public static final class style {
        public static final int Theme_Transparent = 0x7f0e0154;

        private style() {
        }
    }
}
