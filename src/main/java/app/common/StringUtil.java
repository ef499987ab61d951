package app.common;

import android.text.TextUtils;

import com.ht.adsdk.core.config.AdConfig;
import com.ht.adsdk.core.constants.CompanyEnum;

public class StringUtil {

    /**
     * The configured host, else the company's domain. No per-channel host exists, so channel does
     * not change the result.
     */
    public static String resolveHost(String host, String channel) {
        if (!TextUtils.isEmpty(host)) {
            return host;
        }
        return CompanyEnum.getDomainByCode(AdConfig.companyCode);
    }
}
