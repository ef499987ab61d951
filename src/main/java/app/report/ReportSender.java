package app.report;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.report2.ReportData;
import app.report2.ReportDataDao;
import app.report2.ReportDbManager;
import app.task.ThreadManager;
import app.task.XorCipher;

/**
 * Sends the reports stored in the local database: "get" rows one by one, "post" rows in batches
 * of ReportSdk.DEFAULT_COUNT.
 */
public class ReportSender {
    public Context context;

    public ReportSender(Context ctx) {
        context = ctx;
    }

    /**
     * With immediately set, the post rows go out only once a full batch is stored; otherwise the
     * flush is left to the timer. Without it, every stored row is sent.
     */
    public void flushSender(boolean immediately) {
        ReportDataDao dao = ReportDbManager.getReportDataDao();
        if (dao == null) {
            return;
        }
        List<ReportData> rows;
        synchronized (ReportSdk.lock) {
            rows = dao.loadAll();
        }
        if (immediately) {
            int posts = 0;
            for (ReportData row : rows) {
                if ("post".equals(row.getMethod())) {
                    posts++;
                }
            }
            if (posts < ReportSdk.DEFAULT_COUNT) {
                ReportSdk.getInstance().scheduleFlush();
                return;
            }
        } else {
            for (ReportData row : rows) {
                if ("get".equals(row.getMethod())) {
                    ThreadManager.post("_rr_", new ReportTask(XorCipher.decodeString(row.getParam()), ReportSdk.METHOD_GET, row.getId()), 1);
                }
            }
        }
        ArrayList<String> batch = new ArrayList<String>();
        for (ReportData row : rows) {
            if (!"post".equals(row.getMethod())) {
                continue;
            }
            synchronized (ReportSdk.lock) {
                dao.deleteByKey(row.getId());
            }
            batch.add(XorCipher.decodeString(row.getParam()));
            if (batch.size() == ReportSdk.DEFAULT_COUNT) {
                ReportSdk.getInstance().postBatch(batch);
                batch = new ArrayList<String>();
            }
        }
        if (!batch.isEmpty()) {
            ReportSdk.getInstance().postBatch(batch);
        }
    }
}
