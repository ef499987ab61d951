/*
 * Holds fixed Android resource IDs grouped by resource type. Each value uses the standard packing,
 * where 0x7F marks the app package, the next byte is the type and the low 16 bits are the entry.
 * All IDs in one nested class therefore share a type byte, such as 0x08 for drawables and 0x0D for
 * layouts. They must equal the IDs in the app's compiled resources, or lookups fail at runtime.
 */
package com.ht.adsdk;

public final class ResourceIds {
    public static final class DrawableIds {
        public static final int com_ht_adsdk_app_icon_foreground = 0x7F080236;
        public static final int com_ht_adsdk_bg_border_gradient = 0x7F080237;
    }

    public static final class IdIds {
        public static final int btn_full_video = 0x7F0A028B;
        public static final int btn_insert = 0x7F0A028D;
        public static final int btn_reward_video = 0x7F0A028F;
        public static final int btn_xxl = 0x7F0A0291;
        public static final int com_ht_adsdk_btn_privacy = 0x7F0A0298;
        public static final int com_ht_adsdk_privacy_root = 0x7F0A02AC;
    }

    public static final class LayoutIds {
        public static final int com_ht_adsdk_activity_test = 0x7F0D009F;
        public static final int com_ht_adsdk_layout_banner = 0x7F0D00A4;
        public static final int com_ht_adsdk_layout_native = 0x7F0D00A5;
        public static final int com_ht_adsdk_layout_native_express = 0x7F0D00A6;
        public static final int com_ht_adsdk_layout_privacy = 0x7F0D00A7;
    }

    public static final class StringIds {
        public static final int app_name = 0x7F120058;
    }

    public static final class XmlIds {
        public static final int file_paths = 0x7F150007;
        public static final int gdt_file_path = 0x7F150008;
        public static final int mimo_file_paths = 0x7F150009;
        public static final int network_security_config = 0x7F150005;
    }
}
