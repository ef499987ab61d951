/*
 * Holds one session's ReportDataDao, built from a clone of the master's configuration, so this
 * session's identity scope is not shared with others; clearIdentityScope empties that cache.
 */
package app.report2;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.identityscope.IdentityScopeType;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;

import de.greenrobot.dao.internal.DaoConfig;

public class ReportDaoSession extends AbstractDaoSession {

    public final DaoConfig reportDataDaoConfig;
    public final ReportDataDao reportDataDao;

    public ReportDaoSession(SQLiteDatabase db,
                            IdentityScopeType type,
                            Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Cloning before initIdentityScope leaves the master's shared config unchanged.
        reportDataDaoConfig = daoConfigMap.get(ReportDataDao.class).clone();
        reportDataDaoConfig.initIdentityScope(type);
        reportDataDao = new ReportDataDao(reportDataDaoConfig, this);
        registerDao(ReportData.class, reportDataDao);
    }

    public ReportDataDao getReportDataDao() {
        return reportDataDao;
    }

    public void clearIdentityScope(){
        reportDataDaoConfig.getIdentityScope().clear();
    }
}
