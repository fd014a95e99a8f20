/*
 * Owns the process-wide database for the stored user: init opens or creates the database file, and
 * getInstance then returns that manager. saveUser encrypts the user JSON, then inserts or replaces
 * the row by user id. loadUser reads the row with login status "01" and returns it with the JSON
 * decrypted.
 */
package com.talmeno.run.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.github.yuweiguocn.library.greendao.MigrationHelper;
import com.quavitia.common.util.CryptoUtils;
import com.quavitia.common.util.LogUtils;

import de.greenrobot.dao.query.QueryBuilder;

public class DbManager {

    private DaoSession daoSession;
    private DaoMaster daoMaster;

    private DbManager(Context context) {
        // Keeps query SQL and bound values out of the log output.
        QueryBuilder.LOG_SQL = false;
        QueryBuilder.LOG_VALUES = false;
        DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(context, "run_talmeno.db", null) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // With ifNotExists true, creation is skipped quietly if the table is already
                // present.
                DaoMaster.createAllTables(db, true);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                LogUtils.logDebug("db onUpgrade oldV = " + oldVersion + ", newV = " + newVersion);
                // Rebuilds each listed DAO's table to match the current schema, carrying the
                // existing rows across.
                MigrationHelper.migrate(db, DaoRegistry.daoClasses);
            }
        };
        // Opening the writable database is what triggers onCreate or onUpgrade, so those run
        // inside this constructor.
        daoMaster = new DaoMaster(helper.getWritableDatabase());
        daoSession = daoMaster.newSession();
    }

    public static void init(Context context) {
        // Each call replaces the instance, and getInstance returns null until this has run.
        instance = new DbManager(context);
    }

    public static DbManager getInstance() {
        return instance;
    }

    public void saveUser(final UserEntity user) {
        if (user != null) {
            if (user.getUserJson() != null) {
                // Encrypts in place, so after saving, the caller's object holds the ciphertext and
                // no longer the plain JSON.
                user.setUserJson(CryptoUtils.AesCipher.encrypt(user.getUserJson()));
            }
            daoSession.runInTx(new Runnable() {
                @Override
                public void run() {
                    // Inside the transaction, insertOrReplace overwrites any existing row that has
                    // the same user id.
                    daoSession.getRUserEntityDao().insertOrReplace(user);
                }
            });
        }
    }

    public UserEntity loadUser() {
        // unique returns null when no row matches and throws when more than one row has status
        // "01".
        UserEntity entity = daoSession.getRUserEntityDao().queryBuilder()
                .where(RUserEntityDao.Properties.loginStatus.eq("01")).build().unique();
        if (entity != null && entity.getUserJson() != null) {
            // Detached, so the session's cached entity keeps the stored text and a later load
            // decrypts it again.
            daoSession.getRUserEntityDao().detach(entity);
            entity.setUserJson(CryptoUtils.AesCipher.decrypt(entity.getUserJson()));
        }
        return entity;
    }

    private static DbManager instance = null;

}
