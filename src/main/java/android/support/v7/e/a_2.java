/*
 * Declares tables of integer IDs. Nested class b pairs int arrays with index constants, and nested
 * class a_3 holds standalone int IDs. Each index constant gives a position in the array whose name
 * is its prefix, so code reads an entry as, for example, RecyclerView[RecyclerView_layoutManager].
 * Some constants get their values in a static initializer rather than at declaration. Those are
 * then not compile-time constants, so uses elsewhere read the field at run time instead of having
 * the number copied in.
 */
package android.support.v7.e;

public final class a_2 {

    /**
     * Holds five int arrays, each with its own index constants. For every array, the index values
     * run from zero to its length minus one with no gaps and no repeats.
     */
    public static final class b {
        public static final int[] CoordinatorLayout;
        public static final int CoordinatorLayout_keylines = 0;
        public static final int CoordinatorLayout_statusBarBackground = 1;
        /**
         * Seven entries, so layout_keyline at 6 is the last valid index.
         */
        public static final int[] CoordinatorLayout_Layout;
        public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
        public static final int CoordinatorLayout_Layout_layout_anchor = 1;
        public static final int CoordinatorLayout_Layout_layout_anchorGravity = 2;
        public static final int CoordinatorLayout_Layout_layout_behavior = 3;
        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
        public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static final int CoordinatorLayout_Layout_layout_keyline = 6;
        public static final int[] FontFamily;
        public static final int[] FontFamilyFont;
        public static final int FontFamilyFont_android_font = 0;
        /**
         * These indexes are not in declaration order: android_fontStyle is 2 and
         * android_fontWeight is 1. A fontStyle lookup reads the third array entry and a fontWeight
         * lookup reads the second. Reordering the FontFamilyFont array means renumbering these to
         * match.
         */
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        /**
         * Indexed by the eleven constants below, which are assigned in the static block. For
         * example, RecyclerView_layoutManager = 7 selects the eighth element.
         */
        public static final int[] RecyclerView;
        public static final int RecyclerView_android_descendantFocusability;
        public static final int RecyclerView_android_orientation;
        public static final int RecyclerView_fastScrollEnabled;
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable;
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable;
        public static final int RecyclerView_fastScrollVerticalThumbDrawable;
        public static final int RecyclerView_fastScrollVerticalTrackDrawable;
        public static final int RecyclerView_layoutManager;
        public static final int RecyclerView_reverseLayout;
        public static final int RecyclerView_spanCount;
        public static final int RecyclerView_stackFromEnd;

        static {
            // These eleven values must match the element order of the RecyclerView array built at
            // the end of this block. That array has exactly eleven entries.
            RecyclerView_android_descendantFocusability = 1;
            RecyclerView_android_orientation = 0;
            RecyclerView_fastScrollEnabled = 2;
            RecyclerView_fastScrollHorizontalThumbDrawable = 3;
            RecyclerView_fastScrollHorizontalTrackDrawable = 4;
            RecyclerView_fastScrollVerticalThumbDrawable = 5;
            RecyclerView_fastScrollVerticalTrackDrawable = 6;
            RecyclerView_layoutManager = 7;
            RecyclerView_reverseLayout = 8;
            RecyclerView_spanCount = 9;
            RecyclerView_stackFromEnd = 10;
            // The arrays are built after the index constants. Each array must keep the length and
            // order those constants assume, or lookups read the wrong entry or go past the end.
            CoordinatorLayout = new int[]{2130837683, 2130837802};
            CoordinatorLayout_Layout = new int[]{16842931, 2130837686, 2130837687, 2130837688, 2130837730, 2130837739,
                    2130837740};
            FontFamily = new int[]{2130837660, 2130837661, 2130837662, 2130837663, 2130837664, 2130837665};
            FontFamilyFont = new int[]{16844082, 16844083, 16844095, 2130837658, 2130837666, 2130837667};
            RecyclerView = new int[]{16842948, 16842993, 2130837653, 2130837654, 2130837655, 2130837656, 2130837657,
                    2130837685, 2130837782, 2130837794, 2130837800};
        }
    }

    /**
     * Standalone int IDs, not indexes. Nothing in this file ties them to the arrays of b.
     */
    public static final class a_3 {
        public static final int compat_button_inset_horizontal_material = 2131034210;
        public static final int compat_button_inset_vertical_material = 2131034211;
        public static final int compat_button_padding_horizontal_material = 2131034212;
        public static final int compat_button_padding_vertical_material = 2131034213;
        public static final int compat_control_corner_material = 2131034214;
        /**
         * The three fastscroll values fall in a gap in the otherwise consecutive numbering. The
         * compat values run up by one to the corner entry, and the item_touch_helper and
         * notification values run up by one from the first drag entry. The fastscroll values lie
         * between those two runs and follow on from neither.
         */
        public static final int fastscroll_default_thickness;
        public static final int fastscroll_margin;
        public static final int fastscroll_minimum_range;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131034227;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131034228;
        public static final int item_touch_helper_swipe_escape_velocity = 2131034229;
        public static final int notification_action_icon_size = 2131034230;
        public static final int notification_action_text_size = 2131034231;
        public static final int notification_big_circle_margin = 2131034232;
        public static final int notification_content_margin_start = 2131034233;
        public static final int notification_large_icon_height = 2131034234;
        public static final int notification_large_icon_width = 2131034235;
        public static final int notification_main_column_padding_top = 2131034236;
        public static final int notification_media_narrow_margin = 2131034237;
        public static final int notification_right_icon_size = 2131034238;
        public static final int notification_right_side_padding_top = 2131034239;
        public static final int notification_small_icon_background_padding = 2131034240;
        public static final int notification_small_icon_size_as_large = 2131034241;
        public static final int notification_subtext_size = 2131034242;
        public static final int notification_top_pad = 2131034243;
        public static final int notification_top_pad_large_text = 2131034244;

        static {
            fastscroll_default_thickness = 2131034217;
            fastscroll_margin = 2131034218;
            fastscroll_minimum_range = 2131034219;
        }
    }
}
