package selmevex.deema.sdk;

import android.view.Gravity;

/**
 * Gravity flags for the banner container inside the activity content.
 */
public enum BannerPosition {
    TOP {
        public int position() {
            return Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        }
    },
    TOP_LEFT {
        public int position() {
            return Gravity.TOP | Gravity.LEFT;
        }
    },
    TOP_RIGHT {
        public int position() {
            return Gravity.TOP | Gravity.RIGHT;
        }
    },
    CENTER {
        public int position() {
            // CENTER already includes horizontal centering, so the extra flag changes nothing.
            return Gravity.CENTER | Gravity.CENTER_HORIZONTAL;
        }
    },
    CENTER_LEFT {
        public int position() {
            return Gravity.CENTER | Gravity.LEFT;
        }
    },
    CENTER_RIGHT {
        public int position() {
            return Gravity.CENTER | Gravity.RIGHT;
        }
    },
    BOTTOM {
        public int position() {
            return Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        }
    },
    BOTTOM_RIGHT {
        public int position() {
            return Gravity.BOTTOM | Gravity.RIGHT;
        }
    },
    BOTTOM_LEFT {
        public int position() {
            return Gravity.BOTTOM | Gravity.LEFT;
        }
    };

    public abstract int position();
}
