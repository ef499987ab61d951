/*
 * Sends one report synchronously when run, either as a POST of an encoded data parameter or as a
 * GET to ReportSdk.reportUrl followed by the data string. A task carries its payload either as
 * ready-made data or as a DataStore plus key and tag that run() turns into data. Before the
 * network call, a task with a local database id deletes that stored row under ReportSdk.lock, and
 * each attempt and success is logged through LogDispatcher. GET failures with certain connection
 * errors are handed back to ReportSdk.saveReport; POST failures are only logged in debug mode.
 */
package app.report;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.net.HttpURLConnection;

import app.report2.ReportDataDao;
import app.logging2.LogDispatcher;
import app.network.NetworkUtils;
import app.params.BaseReportInfo;
import app.params.SdkParams;
import app.report2.ReportDbManager;
import app.task.StringCodec;

public class ReportTask implements Runnable {
    /**
     * Static, so assigning it changes the target of every POST sent afterwards.
     */
    public static String postUrl = "https://collector.example/p.do";
    public String data;
    /**
     * Passed to DataStore.create when data is built lazily; set with setKey before run().
     */
    public String key;
    /**
     * Handed to SdkParams.setNonce when the built report is of that type.
     */
    public String tag;

    public int type; //0:get,1:post
    public DataStore dataSource;
    /**
     * For GETs a value of 0 can be replaced in run() by the URL's num query parameter.
     */
    public int reportId;
    /**
     * Primary key of the stored copy in the report database; -1, the default, means there is no
     * stored copy and nothing is deleted.
     */
    public long localId = -1;



    public int getType() {
        return type;
    }



    public int getReportId() {
        return reportId;
    }


    public void setKey(String key) {
        this.key = key;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }


    public ReportTask(String data, int type, int reportId,long localId) {
        this.data = data;
        this.type = type;
        this.reportId = reportId;
        this.localId = localId;
    }

    public ReportTask(String data, int type, long localId) {
        this.data = data;
        this.type = type;
        this.localId = localId;
    }

    /**
     * Lazy form: data stays null, so run() builds it from dataSource with key and tag, which must
     * be set before the task runs.
     */
    public ReportTask(DataStore dataSource, int type, int reportId) {
        this.dataSource = dataSource;
        this.type = type;
        this.reportId = reportId;
    }


    /**
     * Reports its outcome only through logs, LogDispatcher and, for some GET failures, saveReport;
     * nothing is returned to the caller.
     */
    @Override
    public void run() {

        // Pre-filled data always wins; dataSource is consulted only when data is null or empty,
        // and the built string is kept in data for the steps below.
        if (TextUtils.isEmpty(data)) {
            if (dataSource != null) {
                BaseReportInfo reportInfo = dataSource.create(key);
                if (null != reportInfo) {
                    if (reportInfo instanceof SdkParams) {
                        ((SdkParams) reportInfo).setNonce(tag);
                    }
                    data = reportInfo.toString();
                }
            }
        }
        // Only debug mode stops here; otherwise an empty payload continues to the send branches.
        if (ReportSdk.getInstance().isDebug() && TextUtils.isEmpty(data)) {
            throw new IllegalArgumentException("param is null");
        }

        // A type matching neither METHOD_POST nor METHOD_GET sends nothing.
        if (type == ReportSdk.METHOD_POST) {
            if (ReportSdk.getInstance().isDebug()) {
                ReportSdk.getInstance().getReportLog().log("ReportManager", "data=" + data);
            }
            try {
                if (ReportSdk.getInstance().isDebug()) {
                    Log.e("ReportManager", "send post data=" + data);
                }

                // The whole data string is encoded with StringCodec and sent as the single form
                // field data=...; getBytes() here uses the platform default charset.
                String param = "data=" + StringCodec.encodeBytes(data.getBytes());
                // The stored copy is deleted before the request, under the shared lock, so the row
                // is gone even if the POST then fails; delete errors are ignored.
                if (localId>=0) {
                    synchronized (ReportSdk.lock) {
                        ReportDataDao reportDao = ReportDbManager.getReportDataDao();
                        if (reportDao != null) {
                            if (ReportSdk.getInstance().isDebug()) {
                                Log.e("ReportManager", "delete report: " + reportId);
                            }
                            try {
                                reportDao.deleteByKey(localId);
                            } catch (Throwable e) {
                            }
                        }
                    }
                }

                LogDispatcher.getInstance().logMessage(reportId, "post", ReportSdk.reportUrl + data, false);

                // Only status 200 counts as success and gets the second LogDispatcher entry.
                int code = NetworkUtils.postGzipForStatus(postUrl, param);

                if (code == HttpURLConnection.HTTP_OK) {
                    LogDispatcher.getInstance().logWithThrowable(reportId, "post", ReportSdk.reportUrl + data, String.valueOf(code), false);

                    if (ReportSdk.getInstance().isDebug()) {
                        Log.e("ReportManager", "send post data success");
                    }
                } else {
                    if (ReportSdk.getInstance().isDebug()) {
                        Log.e("ReportManager", "send post data fail");
                    }
                }
            } catch (Throwable e) {
                if (ReportSdk.getInstance().isDebug()) {
                    e.printStackTrace();
                }
            }

        } else if (type == ReportSdk.METHOD_GET) {
            ReportSdk.getInstance().getReportLog().log("ReportManager", ReportSdk.reportUrl + data);
            if (ReportSdk.getInstance().isDebug()) {
                Log.e("ReportManager", "send get data=" + data);
            }
            String url = ReportSdk.reportUrl + data;
            boolean isPv = false;
            // With no reportId, a num parameter in the GET URL marks the request as a page view
            // and supplies the id used in the log entries. Example: a URL ending in "&num=12" sets
            // reportId to 12 and isPv to true.
            if (reportId == 0) {
                String num = Uri.parse(url).getQueryParameter("num");
                if (!TextUtils.isEmpty(num)) {
                    isPv = true;
                    reportId = Integer.parseInt(num);
                }
            }

            // As with POST, any stored row is removed before sending, whatever the result turns
            // out to be.
            if (localId >= 0) {
                synchronized (ReportSdk.lock) {
                    ReportDataDao reportDao = ReportDbManager.getReportDataDao();
                    if (reportDao != null) {
                        if (ReportSdk.getInstance().isDebug()) {
                            Log.e("ReportManager", "delete report: " + reportId);
                        }
                        try {
                            reportDao.deleteByKey(localId);
                        } catch (Throwable e) { }
                    }
                }
            }

            LogDispatcher.getInstance().logMessage(reportId, "get", ReportSdk.reportUrl + data, isPv);
            // The result is compared as text: "200" means success, and other values are searched
            // for connection error messages.
            String code = NetworkUtils.fetchResponseCode(url);

            if (ReportSdk.getInstance().isDebug()) {
                Log.e("ReportManager", "send get data : " + url);
            }


            try {
                if (TextUtils.equals("200", code)) {
                    if (ReportSdk.getInstance().isDebug()) {
                        Log.e("ReportManager", "send get data success" + data);
                    }
                } else { // 网络连接失败时保存该上报
                    if (!TextUtils.isEmpty(code)) {
                        // Only these three connection failures re-save the report; an HTTP code
                        // such as "404" or any other failure text drops it, and any stored row was
                        // already deleted above.
                        if (code.contains("SSL handshake timed out") || code.contains("Failed to connect to") || code.contains("java.net.UnknownHostException")) {
                            ReportSdk.getInstance().saveReport("get", data, false);
                        }
                    }
                }
                // Logged for every outcome, success or failure, with the page-view flag worked out
                // above.
                LogDispatcher.getInstance().logWithThrowable(reportId, "get", ReportSdk.reportUrl + data, code, isPv);
            } catch (Throwable e) {
                if (ReportSdk.getInstance().isDebug()) {
                    e.printStackTrace();
                }
            }
        }
    }
}
