/*
 * Holds the SDK's ad constants as nested enums: ad kinds, show outcomes, an event id, and ad
 * events that pair a string code with a short phrase, with a lookup from code to phrase.
 */
package com.ht.adsdk.core.constants;

public class AdEnums {

    /**
     * 广告类型
     */
    public enum AdType {
        //插屏
        INSERT,
        //全屏视频
        FULL_VIDEO,
        //激励视频
        REWARD_VIDEO,
        //banner
        BANNER,
        BANNER2,
        //开屏
        SPLASH,
        //自定义广告
        NATIVE_ZXR,
        NATIVE_ZXR2,
        NATIVE_XXL,
        NATIVE_BANNER,
        NATIVE_BANNER2,
        //融合流广告
        DRAW
    }

    /**
     * 广告显示结果
     */
    public enum AdShowResult {
        //跳过广告
        skip,
        //成功
        success,
        //失败
        fail
    }

    /**
     * 广告事件id
     */
    public enum EventId {
        UM_AD_TRACK
    }

    /**
     * 广告事件
     */
    public enum AdEvent {

        EVENT_AD_SHOW("EVENT_AD_SHOW", "SHOW"),
        EVENT_AD_SHOW_END("EVENT_AD_SHOW_END", "END"),
        EVENT_AD_CLICK("EVENT_AD_CLICK", "CLICK");

        private String code;
        private String phrase;

        private AdEvent(String code, String phrase){
            this.code = code;
            this.phrase = phrase;
        }

        /**
         * Scans the constants in declaration order and compares codes with equals, so matching is
         * exact and case-sensitive; for example "EVENT_AD_CLICK" gives "CLICK", while any
         * unmatched code, null included, gives null.
         */
        public static String getPhraseByCode(String code) {
            for (AdEvent adEvent : AdEvent.values()) {
                if (adEvent.getCode().equals(code)) {
                    return adEvent.getPhrase();
                }
            }
            return null;
        }

        public String getCode() {
            return code;
        }

        public String getPhrase() {
            return phrase;
        }
    }

}
