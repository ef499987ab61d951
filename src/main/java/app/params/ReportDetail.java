/*
 * Nested detail object serialized inside a report. getExtra creates extra on first call so callers
 * can fill it without a null check; an extra never requested stays null and is omitted.
 */
package app.params;

import java.util.Map;

public class ReportDetail {

    public int retryCount;
    public String appVersion;
    public String sdkVersion;
    public String osVersion;
    public String brand;
    public String model;
    public String sessionId;
    public String packageName;
    public String networkType;

    public String region;
    public String locale;
    public String timezone;

    public ReportExtra getExtra() {
        if (extra == null) {
            extra = new ReportExtra();
        }
        return extra;
    }

    public ReportExtra extra;
    public Map<String, Long> eventCounts;

}
