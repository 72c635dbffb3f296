package com.sytebex;

public final class R {

    public static final class attr {
        public static int start_dir = 2130903280;

        private attr() {
        }
    }

    public static final class color {
        public static int colorAccent = 2131034155;
        public static int colorPrimary = 2131034156;
        public static int colorPrimaryDark = 2131034157;

        private color() {
        }
    }

    public static final class id {
        public static int webview = 2131230918;

        private id() {
        }
    }

    public static final class layout {
        public static int androidview_bridge_layout_main = 2131427358;
        public static int androidview_fragment_bridge = 2131427359;

        private layout() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131623941;

        private style() {
        }
    }

    public static final class styleable {
        public static int bridge_fragment_start_dir = 0;
        public static int[] bridge_fragment = {R.attr.start_dir};

        private styleable() {
        }
    }

    private R() {
    }
}
