/*
 * Maps numeric company codes to a short phrase and a gateway domain; several constants share the
 * same domain, and both lookups fall back to HT instead of failing on an unknown code.
 */
package com.ht.adsdk.core.constants;

public enum CompanyEnum {

    HT(1, "ht", "gw.alpha-games.example"),
    ZTJ(2, "ztj", "gw.beta-games.example"),
    HJ(3, "hj", "gw.alpha-games.example"),
    SZHL(4, "szhl", "gw.alpha-games.example"),
    GZHL(5, "gzhl", "gw.beta-games.example");

    private int code;
    private String phrase;
    private String domain;

    private CompanyEnum(int code, String phrase, String domain){
        this.code = code;
        this.phrase = phrase;
        this.domain = domain;
    }

    /**
     * Linear scan on the int code; an unknown code such as 0 or 9 returns HT's domain, so this
     * never returns null.
     */
    public static String getDomainByCode(int code) {
        for (CompanyEnum company : CompanyEnum.values()) {
            if (company.getCode()==code) {
                return company.getDomain();
            }
        }
        return CompanyEnum.HT.getDomain();
    }

    public static String getPhraseByCode(int code) {
        for (CompanyEnum company : CompanyEnum.values()) {
            if (company.getCode()==code) {
                return company.getPhrase();
            }
        }
        return CompanyEnum.HT.getPhrase();
    }



    public int getCode() {
        return code;
    }

    public String getDomain() {
        return domain;
    }

    public String getPhrase() {
        return phrase;
    }
}
