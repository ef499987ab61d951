package app.report2;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.identityscope.IdentityScopeType;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;

import de.greenrobot.dao.internal.DaoConfig;

public class ReportDaoSession extends AbstractDaoSession {

    public final DaoConfig identityScope;
    public final ReportDataDao reportDataDao;

    public ReportDaoSession(SQLiteDatabase db,
                            IdentityScopeType type,
                            Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        identityScope = daoConfigMap.get(ReportDataDao.class).clone();
        identityScope.initIdentityScope(type);
        reportDataDao = new ReportDataDao(identityScope, this);
        registerDao(ReportData.class, reportDataDao);
    }

    public ReportDataDao getReportDataDao() {
        return reportDataDao;
    }

    public void clearIdentityScope(){
        identityScope.getIdentityScope().clear();
    }
}
