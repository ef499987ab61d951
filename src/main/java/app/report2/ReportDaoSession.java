package app.report2;

import android.database.sqlite.SQLiteDatabase;

import com.xiaomi.greendao.identityscope.IdentityScopeType;

import java.util.Map;

import dao.BaseDao;
import dao.BaseDaoSession;

import daoconfig.DaoSettings;

public class ReportDaoSession extends BaseDaoSession {

    public final DaoSettings identityScope;
    public final ReportDataDao reportDataDao;

    public ReportDaoSession(SQLiteDatabase db,
                            IdentityScopeType type,
                            Map<Class<? extends BaseDao<?, ?>>, DaoSettings> daoConfigMap) {
        super(db);

        identityScope = daoConfigMap.get(ReportDataDao.class).copy();
        identityScope.initIdentityScope(type);
        reportDataDao = new ReportDataDao(identityScope, this);
        registerDao(ReportData.class, reportDataDao);
    }

    public ReportDataDao getReportDataDao() {
        return reportDataDao;
    }

    public void clearIdentityScope(){
        identityScope.getIdentityScope().a();
    }
}
