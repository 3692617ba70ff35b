package android.support.v7.cardview;

public final class R {
    public static final class color {
        public static final int cardview_dark_background = 2131689502;
        public static final int cardview_light_background = 2131689503;
        public static final int cardview_shadow_end_color = 2131689504;
        public static final int cardview_shadow_start_color = 2131689505;
    }

    public static final class dimen {
        public static final int cardview_compat_inset_shadow = 2131427434;
        public static final int cardview_default_elevation = 2131427435;
        public static final int cardview_default_radius = 2131427436;
    }

    public static final class style {
        public static final int Base_CardView = 2131493045;
        public static final int CardView = 2131493022;
        public static final int CardView_Dark = 2131493087;
        public static final int CardView_Light = 2131493088;
    }

    public static final class styleable {
        public static final int[] CardView = new int[]{16843071, 16843072, 2130772152, 2130772153, 2130772154, 2130772155, 2130772156, 2130772157, 2130772158, 2130772159, 2130772160, 2130772161, 2130772162};
        public static final int CardView_android_minHeight = 1;
        public static final int CardView_android_minWidth = 0;
        public static final int CardView_cardBackgroundColor = 2;
        public static final int CardView_cardCornerRadius = 3;
        public static final int CardView_cardElevation = 4;
        public static final int CardView_cardMaxElevation = 5;
        public static final int CardView_cardPreventCornerOverlap = 7;
        public static final int CardView_cardUseCompatPadding = 6;
        public static final int CardView_contentPadding = 8;
        public static final int CardView_contentPaddingBottom = 12;
        public static final int CardView_contentPaddingLeft = 9;
        public static final int CardView_contentPaddingRight = 10;
        public static final int CardView_contentPaddingTop = 11;
    }
}
