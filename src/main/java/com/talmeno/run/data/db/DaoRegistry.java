/*
 * Lists the DAO classes that MigrationHelper receives when the schema is upgraded.
 */
package com.talmeno.run.data.db;

import de.greenrobot.dao.AbstractDao;

public class DaoRegistry {

    public static final Class<? extends AbstractDao<?, ?>>[] daoClasses = new Class[] {
            RUserEntityDao.class
    };
}
