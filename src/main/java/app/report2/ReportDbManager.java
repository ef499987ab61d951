/*
 * Keeps process-wide static handles to the report2.db helper, master and session. init must run
 * before the getters; until then, or if opening the writable database fails, getDaoSession and
 * getReportDataDao return null.
 */
package app.report2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class ReportDbManager {

    public static final String DB_NAME = "report2.db";

    public static ReportDaoMaster.ReportOpenHelper helper;
    public static ReportDaoMaster daoMaster;
    public static ReportDaoSession daoSession;

    public static void init(Context context) {
        helper = new ReportDaoMaster.ReportOpenHelper(context, DB_NAME, null);
        try {
            // The first getWritableDatabase call creates or upgrades the database through
            // ReportOpenHelper; a failure is printed, and no new master is created.
            daoMaster = new ReportDaoMaster(getWritableDb());
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        if (daoMaster != null) {
            daoSession = daoMaster.newSession();
        }
    }

    /**
     * 获取可读数据库
     */
    public static SQLiteDatabase getReadableDb() {
        if (helper != null) {
            return helper.getReadableDatabase();
        }
        return null;
    }

    /**
     * 获取可写数据库
     */
    public static SQLiteDatabase getWritableDb() {
        if (helper != null) {
            return helper.getWritableDatabase();
        }
        return null;
    }

    /**
     * 获取数据库会话对象
     */
    public static ReportDaoSession getDaoSession() {
        return daoSession;
    }


    public static ReportDataDao getReportDataDao() {
        if(getDaoSession() != null){
            return getDaoSession().getReportDataDao();
        }
        return null;
    }

}
