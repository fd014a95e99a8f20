/*
 * Stand-in for the greenDAO upgrade helper's MigrationHelper, which no registry serves.
 * migrate(db, daoClasses) migrates each DAO's table for real: the old table is renamed, the
 * current schema is created through the DAO's createTable, the columns both share are copied
 * over, and the old table is dropped.
 */
package com.github.yuweiguocn.library.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.List;

public class MigrationHelper {

    public static void migrate(SQLiteDatabase db, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            DaoConfig config = new DaoConfig(db, daoClass);
            String table = config.tablename;
            String temp = table + "_TEMP";
            boolean existed = tableExists(db, table);
            db.beginTransaction();
            try {
                if (existed) {
                    db.execSQL("DROP TABLE IF EXISTS \"" + temp + "\"");
                    db.execSQL("ALTER TABLE \"" + table + "\" RENAME TO \"" + temp + "\"");
                }
                daoClass.getMethod("createTable", SQLiteDatabase.class, boolean.class).invoke(null, db, true);
                if (existed) {
                    List<String> oldColumns = columns(db, temp);
                    List<String> shared = new ArrayList<>();
                    for (Property property : config.properties) {
                        if (oldColumns.contains(property.columnName)) {
                            shared.add("\"" + property.columnName + "\"");
                        }
                    }
                    if (!shared.isEmpty()) {
                        String cols = android.text.TextUtils.join(",", shared);
                        db.execSQL("INSERT INTO \"" + table + "\" (" + cols + ") SELECT " + cols + " FROM \"" + temp + "\"");
                    }
                    db.execSQL("DROP TABLE \"" + temp + "\"");
                }
                db.setTransactionSuccessful();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create table of " + daoClass, e);
            } finally {
                db.endTransaction();
            }
        }
    }

    private static boolean tableExists(SQLiteDatabase db, String table) {
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[]{table});
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    private static List<String> columns(SQLiteDatabase db, String table) {
        List<String> names = new ArrayList<>();
        Cursor c = db.rawQuery("PRAGMA table_info(\"" + table + "\")", null);
        try {
            while (c.moveToNext()) {
                names.add(c.getString(c.getColumnIndex("name")));
            }
        } finally {
            c.close();
        }
        return names;
    }
}
