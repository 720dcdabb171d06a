package androidx.cardview;

public final class R {
    private R() {}

    public static final class attr {
        /**  Color to use for the background of the CardView.
         
          <p>May be a color value, in the form of <code>#<i>rgb</i></code>,
          <code>#<i>argb</i></code>, <code>#<i>rrggbb</i></code>, or
          <code>#<i>aarrggbb</i></code>, or a color resource reference, in
          the form <code>@[<i>package</i>:]color/<i>name</i></code> or
          <code>?[<i>package</i>:[<i>subpackage</i>]:]<i>attr_name</i></code>.

Must be a color value, in the form of "<code>#<i>rgb</i></code>",
"<code>#<i>argb</i></code>", "<code>#<i>rrggbb</i></code>", or
"<code>#<i>aarrggbb</i></code>". */
        public static final int cardBackgroundColor = 2130903205;
        /**  Corner radius for the CardView.
         
          <p>May be a dimension (e.g., "12dp") or a dimension resource (e.g.,
          "@dimen/card_corner_radius")/>.

 May be a floating point value, such as "<code>1.2</code>".

 Must be a dimension value, which is a floating point number appended with a
 unit such as "<code>14.5sp</code>".
 Available units are: px (pixels), dp (density-independent pixels),
 sp (scaled pixels based on preferred font size), in (inches), and
 mm (millimeters). */
        public static final int cardCornerRadius = 2130903206;
        /**  Elevation of the CarView.
         
          <p>May be a dimension (e.g., "12dp") or a dimension resource (e.g.,
          "@dimen/card_elevation")/>.

 May be a floating point value, such as "<code>1.2</code>".

 Must be a dimension value, which is a floating point number appended with a
 unit such as "<code>14.5sp</code>".
 Available units are: px (pixels), dp (density-independent pixels),
 sp (scaled pixels based on preferred font size), in (inches), and
 mm (millimeters). */
        public static final int cardElevation = 2130903207;
        /**  Maximum Elevation of the CardView when it is clicked.
         
          <p>May be a dimension (e.g., "12dp") or a dimension resource (e.g.,
          "@dimen/card_max_elevation")/>.

 May be a floating point value, such as "<code>1.2</code>".

 Must be a dimension value, which is a floating point number appended with a
 unit such as "<code>14.5sp</code>".
 Available units are: px (pixels), dp (density-independent pixels),
 sp (scaled pixels based on preferred font size), in (inches), and
 mm (millimeters). */
        public static final int cardMaxElevation = 2130903209;
        /**  Whether CardView should add inner padding below API 21.
         
          <p>May be a boolean value, such as "<code>true</code>" or
          "<code>false</code>".

Must be a boolean value, either "<code>true</code>" or "<code>false</code>". */
        public static final int cardPreventCornerOverlap = 2130903210;
        /**  Whether CardView should add extra padding to content to avoid overlaps with the CardView corners.
         
          <p>May be a boolean value, such as "<code>true</code>" or
          "<code>false</code>".

Must be a boolean value, either "<code>true</code>" or "<code>false</code>". */
        public static final int cardUseCompatPadding = 2130903211;
        /**  CardView default style.
         
          <p>May be a reference to another resource, in the form
          "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>" or a theme
          attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".

 May be an integer value, such as "<code>100</code>". */
        public static final int cardViewStyle = 2130903212;
        /**  Inner padding between the edges of the Card and children of the CardView.
         
          <p>May be a dimension (e.g., "12dp") or a dimension resource (e.g.,
          "@dimen/card_content_padding")/>.

 May be a floating point value, such as "<code>1.2</code>".

 Must be a dimension value, which is a floating point number appended with a
 unit such as "<code>14.5sp</code>".
 Available units are: px (pixels), dp (density-independent pixels),
 sp (scaled pixels based on preferred font size), in (inches), and
 mm (millimeters). */
        public static final int contentPadding = 2130903328;
        /**  Bottom inner padding between the edges of the Card and children of the CardView.
         
          <p>May be a dimension (e.g., "12dp") or a dimension resource (e.g.,
          "@dimen/card_content_padding_bottom")/>.

 May be a floating point value, such as "<code>1.2</code>".

 Must be a dimension value, which is a floating point number appended with a
 unit such as "<code>14.5sp</code>".
 Available units are: px (pixels), dp (density-independent pixels),
 sp (scaled pixels based on preferred font size), in (inches), and
 mm (millimeters). */
        public static final int contentPaddingBottom = 2130903329;
        /**  Start inner padding between the edges of the Card and children of the CardView.
         
          <p>May be a dimension (e.g., "12dp") or a dimension resource (e.g.,
          "@dimen/card_content_padding_start")/>.

 May be a floating point value, such as "<code>1.2</code>".

 Must be a dimension value, which is a floating point number appended with a
 unit such as "<code>14.5sp</code>".
 Available units are: px (pixels), dp (density-independent pixels),
 sp (scaled pixels based on preferred font size), in (inches), and
 mm (millimeters). */
        public static final int contentPaddingLeft = 2130903331;
        /**  End inner padding between the edges of the Card and children of the CardView.
         
          <p>May be a dimension (e.g., "12dp") or a dimension resource (e.g.,
          "@dimen/card_content_padding_end")/>.

 May be a floating point value, such as "<code>1.2</code>".

 Must be a dimension value, which is a floating point number appended with a
 unit such as "<code>14.5sp</code>".
 Available units are: px (pixels), dp (density-independent pixels),
 sp (scaled pixels based on preferred font size), in (inches), and
 mm (millimeters). */
        public static final int contentPaddingRight = 2130903332;
        /**  Top inner padding between the edges of the Card and children of the CardView.
         
          <p>May be a dimension (e.g., "12dp") or a dimension resource (e.g.,
          "@dimen/card_content_padding_top")/>.

 May be a floating point value, such as "<code>1.2</code>".

 Must be a dimension value, which is a floating point number appended with a
 unit such as "<code>14.5sp</code>".
 Available units are: px (pixels), dp (density-independent pixels),
 sp (scaled pixels based on preferred font size), in (inches), and
 mm (millimeters). */
        public static final int contentPaddingTop = 2130903334;

        private attr() {}
    }

    public static final class color {
        public static final int cardview_dark_background = 2131034276;
        public static final int cardview_light_background = 2131034277;
        public static final int cardview_shadow_end_color = 2131034278;
        public static final int cardview_shadow_start_color = 2131034279;

        private color() {}
    }

    public static final class dimen {
        public static final int cardview_compat_inset_shadow = 2131099741;
        public static final int cardview_default_elevation = 2131099742;
        public static final int cardview_default_radius = 2131099743;

        private dimen() {}
    }

    public static final class style {
        public static final int Base_CardView = 2131820564;
        public static final int CardView = 2131820788;
        public static final int CardView_Dark = 2131820789;
        public static final int CardView_Light = 2131820790;

        private style() {}
    }

    public static final class styleable {
        public static final int CardView_android_minHeight = 1;
        public static final int CardView_android_minWidth = 0;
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
        public static final int[] CardView = {
            android.R.attr.minWidth, android.R.attr.minHeight, R.attr.cardBackgroundColor, R.attr.cardCornerRadius, R.attr.cardElevation, R.attr.cardMaxElevation, R.attr.cardPreventCornerOverlap, R.attr.cardUseCompatPadding, R.attr.contentPadding, R.attr.contentPaddingBottom, R.attr.contentPaddingLeft, R.attr.contentPaddingRight, R.attr.contentPaddingTop
        };

        private styleable() {}
    }
}
