/*
 * Plain holder of report values, each null until the builder sets it.
 */
package app.report;

import com.xiaomi.gamecenter.reportsdk.ReportType;

/**
 * Values collected by ReportData.Builder; ReportData.populateFrom copies them into the event.
 */
public class ReportFields {
    public String appCode;
    public String client;
    public String from;
    public String fromId;
    public String fromLabel;
    public String curPage;
    public String curPageId;
    public String position;
    public String cid;
    public String tt;
    public String moduleId;
    public String trace;
    public String pagePackageName;
    public String origin;
    public String adId;
    public ReportType reportType;
}
