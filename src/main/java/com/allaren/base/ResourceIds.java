/*
 * Fixed integer constants for this module's animations, drawables, view ids, layouts and styleable
 * attributes, grouped into nested classes by kind. Every value is a literal compiled into callers,
 * not looked up at run time, so code that compares or passes these constants uses exactly the
 * numbers written here. The Styleable group pairs each int array with index constants whose values
 * are positions within that array, so an index constant is meaningful only together with the array
 * of the same prefix.
 */
package com.allaren.base;

/**
 * 本模块资源的 id 常量
 */
public final class ResourceIds {

    /**
     * The animation values cover every integer from 2130968586 to 2130968599 once, but the
     * declaration order is not the value order.
     */
    public static final class Anim {

        public static final int fade_alpha_in            = 2130968586;
        public static final int fade_alpha_out           = 2130968587;

        public static final int fade_down_in             = 2130968588;
        public static final int fade_down_out            = 2130968589;

        public static final int fade_left_in             = 2130968590;
        public static final int fade_left_out            = 2130968592;

        /**
         * The swipe variant of fade-left-in has the value between fade_left_in and fade_left_out,
         * so the in/out pairs are not always consecutive numbers.
         */
        public static final int fade_left_in_swipe       = 2130968591;
        public static final int fade_left_out_swipe      = 2130968593;

        public static final int fade_right_in            = 2130968594;
        public static final int fade_right_out           = 2130968595;

        public static final int fade_zoom_in             = 2130968596;
        public static final int fade_zoom_out            = 2130968597;

        public static final int item_anim                = 2130968598;
        public static final int push_static              = 2130968599;

    }

    /**
     * These four values fall in two consecutive pairs that are not adjacent to each other.
     */
    public static final class Drawable {

        public static final int ic_loading_gray_small    = 2130837622;

        public static final int ic_loading_theme         = 2130837623;

        public static final int progress_common_loading  = 2130837656;

        public static final int progress_dialog_loading  = 2130837657;

    }

    /**
     * No two Id constants share a value, so any of them can be used as a key without clashing with
     * another id in this group.
     */
    public static final class Id {

        public static final int adore_head                  = 2131558467;
        public static final int all_round                   = 2131558463;
        public static final int anim                        = 2131558404;
        public static final int bottom_round                = 2131558464;
        public static final int btn_back                    = 2131558405;

        public static final int circle                      = 2131558465;
        public static final int close_head                  = 2131558468;
        public static final int common_head                 = 2131558469;
        public static final int content_view               = 2131558406;

        public static final int ic_refresh                  = 2131558634;
        public static final int iv_state_drawable           = 2131558596;

        public static final int layout_refresh              = 2131558632;
        public static final int light_status_bar            = 2131558409;
        public static final int loading_view                = 2131558593;

        public static final int object                      = 2131558410;

        public static final int pb_loading                  = 2131558606;
        public static final int retry_view                  = 2131558416;

        public static final int state_loading               = 2131558594;
        public static final int statusbar_view              = 2131558421;

        public static final int thumb                       = 2131558423;
        public static final int title_bar                   = 2131558424;
        public static final int toast_status_bar            = 2131558425;
        public static final int top_round                   = 2131558466;
        public static final int translucent_view            = 2131558426;
        public static final int tv_refresh                  = 2131558633;
        public static final int tv_state_loading_title      = 2131558595;

        public static final int tv_state_subtitle           = 2131558598;
        public static final int tv_state_title              = 2131558597;

        public static final int tv_title                    = 2131558427;

        public static final int url                         = 2131558429;

    }

    /**
     * Layout values increase in declaration order but are not contiguous.
     */
    public static final class Layout {

        public static final int common_loading_state_view  = 2130903082;

        public static final int common_state_view          = 2130903085;
        public static final int footer_refresh             = 2130903094;
        public static final int view_loading               = 2130903115;

        public static final int view_refresh_close_header  = 2130903116;

        public static final int view_refresh_header        = 2130903117;

        public static final int view_refresh_wrap          = 2130903118;

    }

    /**
     * Each array lists attribute values in a fixed order, and the matching constants index into
     * it; reordering an array without renumbering its indices would make every index point at a
     * different attribute.
     */
    public static final class Styleable {

        /**
         * Six entries, so the CommonStatusView indices run 0 to 5: loadingView, errorView,
         * emptyView, noNetworkView, contentView, alwaysShowContent.
         */
        public static final int[] CommonStatusView          = new int[]{2130772171, 2130772172, 2130772173, 2130772174, 2130772175, 2130772176};
        public static final int CommonStatusView_alwaysShowContent = 5;
        public static final int CommonStatusView_contentView   = 4;
        public static final int CommonStatusView_emptyView    = 2;
        public static final int CommonStatusView_errorView    = 1;
        public static final int CommonStatusView_loadingView  = 0;
        public static final int CommonStatusView_noNetworkView = 3;
        /**
         * Two entries: canExpand at index 0, startExpanded at index 1.
         */
        public static final int[] ExpandableLayout          = new int[]{2130772187, 2130772188};
        public static final int ExpandableLayout_canExpand = 0;
        public static final int ExpandableLayout_startExpanded = 1;
        /**
         * The three Rectangle arrays each hold one entry, so their single proportion index is 0.
         */
        public static final int[] RectangleFrameLayout      = new int[]{2130772203};
        public static final int RectangleFrameLayout_rf_proportion = 0;
        public static final int[] RectangleLinearLayout     = new int[]{2130772204};
        public static final int RectangleLinearLayout_rl_proportion = 0;
        public static final int[] RectangleRelativeLayout   = new int[]{2130772205};

        public static final int RectangleRelativeLayout_rr_proportion = 0;
        /**
         * Five entries: radius is index 0 and the four corners follow as topLeft 1, topRight 2,
         * bottomLeft 3, bottomRight 4.
         */
        public static final int[] RoundAngleFrameLayout     = new int[]{2130772212, 2130772213, 2130772214, 2130772215, 2130772216};

        public static final int RoundAngleFrameLayout_bottomLeftRadius = 3;
        public static final int RoundAngleFrameLayout_bottomRightRadius = 4;
        public static final int RoundAngleFrameLayout_radius  = 0;
        public static final int RoundAngleFrameLayout_topLeftRadius = 1;
        public static final int RoundAngleFrameLayout_topRightRadius = 2;
        public static final int[] RoundLayout               = new int[]{2130772217};
        public static final int RoundLayout_roundLayoutRadius = 0;
        /**
         * Four entries; the indices are declared in reverse order, so shape_mode is 0 and
         * border_color is 3.
         */
        public static final int[] ShapedImageView           = new int[]{2130772231, 2130772232, 2130772233, 2130772234};
        public static final int ShapedImageView_border_color = 3;

        public static final int ShapedImageView_border_width = 2;

        public static final int ShapedImageView_round_radius = 1;
        public static final int ShapedImageView_shape_mode = 0;
        /**
         * One entry, so head_style is index 0.
         */
        public static final int[] SwipeRefreshLayout        = new int[]{2130772235};
        public static final int SwipeRefreshLayout_head_style = 0;

    }

}
