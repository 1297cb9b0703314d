/*
 * Keeps one DBManager per database name in a static map. Each instance owns an SQLiteOpenHelper
 * and a map from model class to Dao. createDao builds a Dao from a DataManager parsed from the
 * class. open then gets the writable database, which runs the helper's create or upgrade over the
 * registered Daos, and hands that database to each Dao. Daos should therefore be created before
 * open to get their tables and database.
 */
package com.pelneren.qkad.base.ormdb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelneren.qkad.base.ormdb.info.DataManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DBManager {
    /**
     * Keyed by database name only; guarded by the class lock in getInstance.
     */
    private static Map<String, DBManager> mDBMgrs = new HashMap<String, DBManager>();

    private SQLiteDatabase mDB = null;
    private Map<Class<?>, Dao<?>> mDaos;
    private DBOpenHelper mDBHelper;
    private boolean mIsCrypt;

    private DBListener mListener;

    private static DBManager getInstance(Context cxt, String dbName, int version, DBListener listener, final boolean isCrypted) {
        synchronized (DBManager.class) {
            DBManager dbMgr = mDBMgrs.get(dbName);
            // An existing instance is returned as is, so a later call with a different version,
            // listener or encryption flag has no effect.
            if (dbMgr == null) {
                dbMgr = new DBManager(cxt, dbName, version, listener, isCrypted);
                mDBMgrs.put(dbName, dbMgr);
            }
            return dbMgr;
        }
    }

    /**
     * 打开数据库，同时打开所有的表。目前暂不支持部分表打开
     * 
     * @return void
     */
    public void open() {
        synchronized (this) {
            // Only the first open after construction or close passes the database to the Daos; a
            // Dao created later gets none until close and open run again.
            if (mDB == null) {
                mDB = mDBHelper.getWritableDatabase();
                Iterator<Dao<?>> iterator = mDaos.values().iterator();
                while (iterator.hasNext()) {
                    Dao<?> dao = (Dao<?>) iterator.next();
                    dao.setDatabase(mDB);
                }
            }
        }
    }

    /**
     * 关闭数据库，同时关闭所有的表
     * 
     * @return void
     */
    public void close() {
        synchronized (this) {
            if (mDB != null) {
                // Clearing mDB lets a later open reopen the database and hand it to the Daos
                // again.
                mDB.close();
                mDB = null;
            }
            mDBHelper.close();
        }
    }

    /**
     * 根据类名返回表对应的Dao对象。
     * 
     * @param tableClass 表名Model对应的Class
     * @return T 对应的Dao对象，如果没有创建返回null
     **/
    @SuppressWarnings("unchecked")
    public <D extends Dao<T>, T> D getDao(Class<T> tableClass) {
        synchronized (this) {
            // D is unchecked, so a mismatched type shows up as a ClassCastException where the
            // caller assigns the result.
            return (D) mDaos.get(tableClass);
        }
    }

    /**
     * 用来创建对应Model的Dao对象。
     * 
     * @param tableClass 表名Model对应的Class
     * @return T 对应的Dao对象
     **/
    @SuppressWarnings("unchecked")
    public <D extends Dao<T>, T> D createDao(Class<T> tableClass) {
        synchronized (this) {
            return (D) createDao(tableClass, null);
        }
    }

    /**
     * 用来创建对应Model的Dao对象。
     * 
     * @param tableClass 表名Model对应的Class
     * @param tableName 自定义表名
     * @return T 对应的Dao对象
     **/
    @SuppressWarnings("unchecked")
    public <D extends Dao<T>, T> D createDao(Class<T> tableClass, String tableName) {
        synchronized (this) {
            Dao<T> dao = (Dao<T>) mDaos.get(tableClass);
            // A Dao already registered for the class is returned unchanged, and tableName is then
            // ignored.
            if (dao == null) {
                // The encryption flag chosen at creation goes to every DataManager this manager
                // builds.
                DataManager dataMgr = new DataManager(mIsCrypt);
                dataMgr.parseInfo(tableClass);
                if (tableName != null) {
                    dataMgr.getDaoInfo().mTableName = tableName;
                }
                dao = new Dao<T>(dataMgr);
                mDaos.put(tableClass, dao);
            }
            return (D) dao;
        }
    }

    /**
     * @param maincxt Android context类对象
     * @param dbName 数据库名字
     * @return DBManager
     **/
    public static DBManager create(Context maincxt, String dbName, int version) {
        return getInstance(maincxt, dbName, version, null, false);
    }

    /**
     * 定义了db升级时的回调函数
     * 
     * @param maincxt Android context类对象
     * @param dbName 数据库名字
     * @return DBManager
     **/
    public static DBManager create(Context maincxt, String dbName, int version, DBListener listener) {
        return getInstance(maincxt, dbName, version, listener, false);
    }

    /**
     * 定义了db升级时的回调函数
     * 
     * @param maincxt Android context类对象
     * @param dbName 数据库名字
     * @return DBManager
     **/
    public static DBManager create(Context maincxt, String dbName, int version, DBListener listener, final boolean isCrypted) {
        return getInstance(maincxt, dbName, version, listener, isCrypted);
    }

    private DBManager(Context cxt, String dbName, int version, DBListener listener, boolean isCrypted) {
        mDBHelper = new DBOpenHelper(cxt, dbName, version);
        mDaos = new HashMap<Class<?>, Dao<?>>();
        mListener = listener;
        mIsCrypt = isCrypted;
    }

    /**
     * Delegates schema creation to the registered Daos. An upgrade first adds to each registered
     * Dao's table the columns newer than the old version, then calls the listener.
     */
    private class DBOpenHelper extends SQLiteOpenHelper {
        public DBOpenHelper(Context context, String name, int version) {
            // A null cursor factory selects the default cursor.
            super(context, name, null, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // SQLiteOpenHelper calls this when the database file is first created, so only Daos
            // registered by then get tables.
            Iterator<Dao<?>> iterator = mDaos.values().iterator();
            while (iterator.hasNext()) {
                Dao<?> dao = (Dao<?>) iterator.next();
                dao.createTable(db);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, final int oldVersion, final int newVersion) {
            for (Dao<?> dao : mDaos.values()) {
                // Each Dao receives the old version so it can add the columns introduced after it.
                dao.upgradeTable(db, oldVersion);
            }
            if (mListener != null) {
                mListener.onUpgrade(DBManager.this, oldVersion, newVersion);
            }
            return;
        }
    }
}
