package androidx.cardview;

public final class R {
    private R() {
    }

    @SuppressWarnings("unused")
    /** Style attributes for CardView. */
    public static final class attr {
        private attr() {
        }

        /** Background color for CardView. */
        public static final int cardBackgroundColor = 0x7F030070;

        /** Corner radius for CardView. */
        public static final int cardCornerRadius = 0x7F030071;

        /** Elevation for CardView. */
        public static final int cardElevation = 0x7F030072;

        /** Maximum Elevation for CardView. */
        public static final int cardMaxElevation = 0x7F030074;

        public static final int cardPreventCornerOverlap = 0x7F030075;

        public static final int cardUseCompatPadding = 0x7F030076;

        /** Default CardView style. */
        public static final int cardViewStyle = 0x7F030077;

        public static final int contentPadding = 0x7F0300D1;

        public static final int contentPaddingBottom = 0x7F0300D2;

        public static final int contentPaddingLeft = 0x7F0300D3;

        public static final int contentPaddingRight = 0x7F0300D4;

        public static final int contentPaddingTop = 0x7F0300D5;
    }

    @SuppressWarnings("unused")
    public static final class color {
        private color() {
        }

        public static final int cardview_dark_background = 0x7F05002C;

        public static final int cardview_light_background = 0x7F05002D;

        public static final int cardview_shadow_end_color = 0x7F05002E;

        public static final int cardview_shadow_start_color = 0x7F05002F;
    }

    @SuppressWarnings("unused")
    public static final class dimen {
        private dimen() {
        }

        public static final int cardview_compat_inset_shadow = 0x7F060054;

        /** Default elevation for CardView. */
        public static final int cardview_default_elevation = 0x7F060055;

        /** Default radius for CardView. */
        public static final int cardview_default_radius = 0x7F060056;
    }

    @SuppressWarnings("unused")
    public static final class style {
        private style() {
        }

        public static final int Base_CardView = 0x7F0F000F;

        public static final int CardView = 0x7F0F00DB;

        public static final int CardView_Dark = 0x7F0F00DC;

        public static final int CardView_Light = 0x7F0F00DD;
    }

    @SuppressWarnings("unused")
    public static final class styleable {
        private styleable() {
        }

        /** Attributes that can be used with a CardView. */
        public static final int[] CardView = {
            android.R.attr.minWidth,
            android.R.attr.minHeight,
            R.attr.cardBackgroundColor,
            R.attr.cardCornerRadius,
            R.attr.cardElevation,
            R.attr.cardMaxElevation,
            R.attr.cardPreventCornerOverlap,
            R.attr.cardUseCompatPadding,
            R.attr.contentPadding,
            R.attr.contentPaddingBottom,
            R.attr.contentPaddingLeft,
            R.attr.contentPaddingRight,
            R.attr.contentPaddingTop
        };

        public static final int CardView_android_minWidth = 0;

        public static final int CardView_android_minHeight = 1;

        public static final int CardView_cardBackgroundColor = 2;

        public static final int CardView_cardCornerRadius = 3;

        public static final int CardView_cardElevation = 4;

        public static final int CardView_cardMaxElevation = 5;

        public static final int CardView_cardPreventCornerOverlap = 6;

        public static final int CardView_cardUseCompatPadding = 7;

        public static final int CardView_contentPadding = 8;

        public static final int CardView_contentPaddingBottom = 9;

        public static final int CardView_contentPaddingLeft = 10;

        public static final int CardView_contentPaddingRight = 11;

        public static final int CardView_contentPaddingTop = 12;
    }
}
