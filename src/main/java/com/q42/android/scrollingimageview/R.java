package com.q42.android.scrollingimageview;

public final class R {
    private R() {
    }

    public static final class styleable {
        public static final int[] ParallaxView = new int[] {
                R.attr.initialState,
                R.attr.randomness,
                R.attr.sceneLength,
                R.attr.speed,
                R.attr.src
        };
        public static final int ParallaxView_initialState = 0;
        public static final int ParallaxView_randomness = 1;
        public static final int ParallaxView_sceneLength = 2;
        public static final int ParallaxView_speed = 3;
        public static final int ParallaxView_src = 4;

        private styleable() {
        }
    }

    public static final class id {
        public static final int started = 0x7f0800cc;
        public static final int stopped = 0x7f0800ce;

        private id() {
        }
    }

    public static final class attr {
        public static final int initialState = 0x7f030119;
        public static final int randomness = 0x7f03016f;
        public static final int sceneLength = 0x7f030178;
        public static final int speed = 0x7f030199;
        public static final int src = 0x7f03019e;

        private attr() {
        }
    }
}
