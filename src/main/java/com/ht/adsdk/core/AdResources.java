/*
 * Hard-coded integer IDs for the SDK's layouts, views, drawables, strings, animations, colors,
 * styles and custom view attributes, grouped by kind in nested holder classes. Code such as
 * HTWebActivity passes these values straight to setContentView and findViewById, so each value
 * must equal the ID the build assigns to the matching resource, or lookups fail or hit the wrong
 * resource. Every field is a static final compile-time constant, so javac copies the value into
 * each caller. A changed ID therefore needs those callers rebuilt too.
 */
package com.ht.adsdk.core;

/**
 * 资源定义类
 */
public final class AdResources {

    /**
     * Layout IDs; com_ht_adsdk_activity_web is the one HTWebActivity passes to setContentView.
     */
    public static final class LayoutRes {
        public static final int com_ht_adsdk_activity_main = 2131558558;
        public static final int com_ht_adsdk_dialog_network = 2131558562;
        public static final int com_ht_adsdk_dialog_privacy = 2131558563;
        public static final int com_ht_adsdk_dialog_game_reward = 2131558561;
        public static final int com_ht_adsdk_toast_countdown = 2131558568;
        public static final int com_ht_adsdk_activity_web = 2131558560;
    }

    /**
     * View IDs, grouped under the layout named in each group's comment.
     */
    public static final class IdRes {
        public static final int com_ht_adsdk_main_progressbar = 2131362459;
        public static final int com_ht_adsdk_main_advice = 2131362457;
        public static final int com_ht_adsdk_main_permission_intro = 2131362458;
        public static final int com_ht_adsdk_main_progressbar_container = 2131362460;
        public static final int com_ht_adsdk_main_splash_container = 2131362461;
        public static final int com_ht_adsdk_main_splash_logo = 2131362462;
        public static final int com_ht_adsdk_main_splash_logo_img = 2131362463;
        public static final int com_ht_adsdk_main_splash_logo_wrapper = 2131362464;

        // dialog_network
        public static final int com_ht_adsdk_network_btn_retry = 2131362465;
        public static final int com_ht_adsdk_network_line1 = 2131362467;
        public static final int com_ht_adsdk_network_line2 = 2131362468;
        public static final int com_ht_adsdk_network_content = 2131362466;

        // dialog_privacy
        public static final int com_ht_adsdk_privacy_line1 = 2131362474;
        public static final int com_ht_adsdk_privacy_line2 = 2131362475;
        public static final int com_ht_adsdk_privacy_choice = 2131362472;
        public static final int com_ht_adsdk_aggree_choice_text = 2131362455;
        public static final int com_ht_adsdk_privacy_content = 2131362473;
        public static final int com_ht_adsdk_privacy_btn_agree = 2131362469;
        public static final int com_ht_adsdk_privacy_btn_cancel = 2131362470;
        public static final int com_ht_adsdk_privacy_btn_close = 2131362471;

        // dialog_game_reward
        public static final int btn_claim = 2131362441;
        public static final int tv_title = 2131362893;
        public static final int tv_message = 2131362887;

        // webview
        public static final int com_ht_adsdk_web_container = 2131362477;
    }

    public static final class DrawableRes {
        public static final int com_ht_adsdk_btn_aggreement = 2131231288;
        public static final int com_ht_adsdk_btn_privacy = 2131231289;
        public static final int com_ht_adsdk_dialog_game_rewar_claim = 2131231290;
        public static final int com_ht_adsdk_dialog_game_reward_bg = 2131231291;
        public static final int com_ht_adsdk_icon_check = 2131231292;
        public static final int com_ht_adsdk_icon_privacy_choice = 2131231293;
        public static final int com_ht_adsdk_icon_shiling = 2131231294;
        public static final int com_ht_adsdk_icon_uncheck = 2131231295;
        public static final int com_ht_adsdk_shadow = 2131231296;
        public static final int com_ht_adsdk_toast_bg = 2131231297;
    }


    public static final class StringRes {
        public static final int app_name = 2131886168;
    }

    public static final class AnimRes {
        public static final int com_ht_adsdk_anim_privacy_in = 2130772000;
        public static final int com_ht_adsdk_anim_privacy_out = 2130772001;
    }

    public static final class ColorRes {
        public static final int com_ht_adsdk_black = 2131099924;
        public static final int com_ht_adsdk_blue = 2131099925;
        public static final int com_ht_adsdk_line = 2131099926;
        public static final int com_ht_adsdk_transparent = 2131099927;
        public static final int com_ht_adsdk_white = 2131099928;
    }

    public static final class StyleRes {
        public static final int com_ht_adsdk_base_theme = 2131952094;
        public static final int com_ht_adsdk_dialog_common_theme = 2131952095;
        public static final int com_ht_adsdk_privacy_theme = 2131952096;
        public static final int com_ht_adsdk_splash_theme = 2131952097;
        public static final int com_ht_adsdk_anim_privacy = 2131952093;
    }


    /**
     * The array lists four attribute IDs in the same order as AttrRes, and the int fields below
     * are indexes into it, not IDs. For example, index 0 reads 2130969024, which equals
     * AttrRes.civ_border_color. Reordering the array without updating the indexes would make each
     * index read another attribute.
     */
    public static final class StyleableRes {
        public static final int[] com_ht_adsdk_circle_image_view = new int[]{2130969024, 2130969025, 2130969026, 2130969027};
        public static final int com_ht_adsdk_circle_image_view_civ_border_color = 0;
        public static final int com_ht_adsdk_circle_image_view_civ_border_overlay = 1;
        public static final int com_ht_adsdk_circle_image_view_civ_border_width = 2;
        public static final int com_ht_adsdk_circle_image_view_civ_fill_color = 3;

    }

    /**
     * Each value must stay equal to its entry in StyleableRes.com_ht_adsdk_circle_image_view, from
     * 2130969024 for border color through 2130969027 for fill color.
     */
    public static final class AttrRes {
        public static final int civ_border_color = 2130969024;
        public static final int civ_border_overlay = 2130969025;
        public static final int civ_border_width = 2130969026;
        public static final int civ_fill_color = 2130969027;
    }

}
