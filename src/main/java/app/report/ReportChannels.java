/*
 * String codes for report channels; GAMECENTER is the channel ReportData falls back to when none
 * is set.
 */
package app.report;

/**
 * 上报渠道
 */
public interface ReportChannels {

    String GAMECENTER = "gamecenter";

    String DOWNLOAD_TASK = "downloadtask";

    String XM_CLIENT = "xm_client";

    String XM_INSTALL = "xm_install";

    String ADS_REPORT = "adsreport";
}
