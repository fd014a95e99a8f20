/*
 * Maps UserEntity to the RUSER_ENTITY table, which has three text columns and uses the user id
 * string as its primary key. Table creation, statement binding and cursor reading all share one
 * column order, userId then loginStatus then userJson, matching the Property ordinals 0, 1 and 2.
 * The session supplies the config and identity scope.
 */
package com.talmeno.run.data.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 DAO for table "RUSER_ENTITY".
*/
public class RUserEntityDao extends AbstractDao<UserEntity, String> {

    /**
     * This is the SQLite table name used by createTable and by queries.
     */
    public static final String TABLENAME = "RUSER_ENTITY";

    /**
     * Properties of entity UserEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The ordinal is the column's position in cursors and statements, and true marks the
         * primary key.
         */
        public final static Property userId = new Property(0, String.class, "userId", true, "USER_ID");
        public final static Property loginStatus = new Property(1, String.class, "loginStatus", false, "LOGIN_STATUS");
        public final static Property userJson = new Property(2, String.class, "userJson", false, "USER_JSON");
    }


    public RUserEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every column is NOT NULL, so a save with any null field is rejected.
        db.execSQL("CREATE TABLE " + constraint + "\"RUSER_ENTITY\" (" + //
                "\"USER_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: userId
                "\"LOGIN_STATUS\" TEXT NOT NULL ," + // 1: loginStatus
                "\"USER_JSON\" TEXT NOT NULL );"); // 2: userJson
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, UserEntity entity) {
        stmt.clearBindings();
        // Binding indexes start at 1 while Property ordinals start at 0. For example, loginStatus
        // has ordinal 1 and binds at index 2. bindString does not accept null, so all three
        // getters must return values.
        stmt.bindString(1, entity.getUserId());
        stmt.bindString(2, entity.getLoginStatus());
        stmt.bindString(3, entity.getUserJson());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first column of the row, counted from offset, which is where a joined
        // query's columns begin.
        return cursor.getString(offset + 0);
    }    

    @Override
    public UserEntity readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow the column order: userId, then loginStatus, then userJson.
        UserEntity entity = new UserEntity( //
            cursor.getString(offset + 0), // userId
            cursor.getString(offset + 1), // loginStatus
            cursor.getString(offset + 2) // userJson
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, UserEntity entity, int offset) {
        // Refills an existing object in place, for refresh and cached reloads, instead of building
        // a new one.
        entity.setUserId(cursor.getString(offset + 0));
        entity.setLoginStatus(cursor.getString(offset + 1));
        entity.setUserJson(cursor.getString(offset + 2));
     }
    
    @Override
    protected String updateKeyAfterInsert(UserEntity entity, long rowId) {
        // The key is the text user id and not SQLite's rowId, so the entity keeps its own id after
        // an insert.
        return entity.getUserId();
    }
    
    @Override
    public String getKey(UserEntity entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getUserId();
        } else {
            return null;
        }
    }

    @Override    
    protected boolean isEntityUpdateable() {
        // Allows update and refresh on entities of this type.
        return true;
    }
    
}
