/*
 * Five fixed banner dimensions, each constant overriding the abstract getWidth() and getHeight()
 * with its own pair of numbers; IAB_MEDIUM, for example, returns 300 by 250. No size is computed,
 * so adding a format means adding a constant with both methods.
 */
package selmevex.deema.sdk.utils.clazz;

public enum BannerSize {
    STANDARD {
        @Override
        public int getWidth() {
            return 320;
        }

        @Override
        public int getHeight() {
            return 50;
        }
    },
    MEDIUM {
        @Override
        public int getWidth() {
            return 320;
        }

        @Override
        public int getHeight() {
            return 100;
        }
    },
    IAB_MEDIUM {
        @Override
        public int getWidth() {
            return 300;
        }

        @Override
        public int getHeight() {
            return 250;
        }
    },
    IAB_FULL {
        @Override
        public int getWidth() {
            return 468;
        }

        @Override
        public int getHeight() {
            return 60;
        }
    },
    IAB_LEADERBOARD {
        @Override
        public int getWidth() {
            return 728;
        }

        @Override
        public int getHeight() {
            return 90;
        }
    };

    /**
     * Every constant must override both methods, because they are abstract here.
     */
    public abstract int getWidth();

    public abstract int getHeight();
}
