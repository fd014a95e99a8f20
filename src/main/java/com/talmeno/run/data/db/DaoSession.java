/*
 * Holds the one user DAO for a single session, built from the master's config map.
 */
package com.talmeno.run.data.db;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig daoConfig;

    private final RUserEntityDao rUserEntityDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The clone gives this session its own identity scope, so entities cached here are not
        // shared with other sessions.
        daoConfig = daoConfigMap.get(RUserEntityDao.class).clone();
        daoConfig.initIdentityScope(type);

        rUserEntityDao = new RUserEntityDao(daoConfig, this);

        // Registering under UserEntity.class lets the session's generic insert, load and delete
        // methods find this DAO.
        registerDao(UserEntity.class, rUserEntityDao);
    }

    public RUserEntityDao getRUserEntityDao() {
        return rUserEntityDao;
    }

}
