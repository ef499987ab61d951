/*
 * Shared string constants for event names; ReportSdk compares trackEvent against an event's client
 * field to decide whether a VIEW event is posted at once or sent as a query.
 */
package app.report;

public interface EventNames
{

  public static final String trackEvent = "track";

  public static final String newMsgCountPrefix = "op_newmsgcnt_";

  public static final String beginInstall = "begininstall";

  public static final String installSuccess = "installsuccess";

  public static final String beginDownload = "begindownload";

  public static final String downloadFail = "downloadFail";
  public static final String downloadPause = "downloadPause";

  public static final String downloadFinish = "downloadfinish";
}
