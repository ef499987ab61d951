/*
 * Builds the privacy policy and user agreement page addresses by inserting the configured
 * company's phrase as a path segment. A variant page is chosen when the configured channel has a
 * certain prefix.
 */
package app.common;

import com.ht.adsdk.core.config.AdConfig;
import com.ht.adsdk.core.constants.CompanyEnum;

public class PrivacyUrls {

    public static String getPrivacyPolicyUrl(){
        int companyCode = AdConfig.companyCode;
        String  companyPhrase = CompanyEnum.getPhraseByCode(companyCode);

        // Both methods use the same channel test, so a channel with that prefix gets the pages
        // ending in 2 for both documents.
        if(AdConfig.channel.startsWith("oppo")) {
            return String.format("https://y.adsite.example/web/%s/privacy-policy2.html", companyPhrase);
        } else {
            return String.format("https://y.adsite.example/web/%s/privacy-policy.html", companyPhrase);
        }
    }


    public static String getUserProtocolUrl(){
        int companyCode = AdConfig.companyCode;
        String  companyPhrase = CompanyEnum.getPhraseByCode(companyCode);

        if(AdConfig.channel.startsWith("oppo")) {
            return String.format("https://y.adsite.example/web/%s/user-protocol2.html", companyPhrase);
        } else {
            return String.format("https://y.adsite.example/web/%s/user-protocol.html", companyPhrase);
        }
    }
}
