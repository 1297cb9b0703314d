package com.pelneren.qkad.base.ormdb;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.pelneren.qkad.base.ormdb.annotation.DBField;
import com.pelneren.qkad.base.ormdb.info.ColumnInfo;
import com.pelneren.qkad.base.ormdb.info.DaoInfo;
import com.pelneren.qkad.base.ormdb.info.DataManager;
import com.pelneren.qkad.base.ormdb.info.ElementType;
import com.pelneren.qkad.base.ormdb.reflect.ClassHelper;
import com.pelneren.qkad.base.ormdb.sql.SqlBuilder;
import com.pelneren.qkad.base.ormdb.sql.SqlInfo;
import com.pelneren.qkad.util.Trace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Provide DB operation base on single object.
 * <p>
 * In this class, each column in DB table can map to a field in your customized
 * DB entity object's class.
 * 
 * @param <T> DB entity data type.
 */
public class Dao<T> {
	// ///////constant definition////////
	/**
	 * component name,used in logger.
	 */
	private final static String COMP = "base";
	/**
	 * module name,used in logger.
	 */
	private final static String MOD = "ormdb";

	// ///////field definition//////////
	/** database */
	private SQLiteDatabase mDB;
	/** Dao DB info */
	private DaoInfo mDaoInfo;

	/** database manager */
	private DataManager mDataMgr;

	/** sql builder */
	private SqlBuilder mSQLBuilder;

	// ///////inner method definition////////
	/**
	 * hook for dumping sql statements, currently does nothing.
	 * @param info
	 */
	private void dumpSql(SqlInfo info) {
	}

	/**
	 * get a object of entity class from cursor.
	 * @param cursor
	 * @return
	 */
	private <T> T getEntityFromCursor(Cursor cursor) {
		// get the empty entity, but this is a Object
		T ret = (T) ClassHelper.newObject(mDaoInfo.mClass);

		// now use every cursor column to finish all field value
		// cursor.columns' name is case sensitive. so need convert at first.
		int count = cursor.getColumnCount();
		for (int i = 0; i < count; i++) {
			String tmp = cursor.getColumnName(i);
			// Cursor column names are normalised by the data manager before lookup, so the keys in
			// mColInfos and the entity setter must use the same post-processed form.
			tmp = mDataMgr.postProcessName(tmp);
			Object fieldObj = getValueFromCursor(cursor, tmp, i);
			mDataMgr.setValueToEntity(ret, tmp, fieldObj);
		}
		return ret;
	}

	private Object getValueFromCursor(Cursor cursor, String colName, int pos) {
		Object fieldObj = null;
		ColumnInfo colInfo = mDaoInfo.mColInfos.get(colName);

		// A column with no mapping is logged and yields null, so extra columns in a SELECT do not
		// abort the whole row.
		if (colInfo == null) {
			Trace.logW(COMP, MOD, "Dao getValueFromCursor not find colName:{}," +
					"ingor ...", colName);
			fieldObj = null;
		} else {
			// List-typed fields are stored as one string column; turning that string back into a
			// list is left to setValueToEntity.
			if (colInfo.mElmType == ElementType.TYPE_LIST) {
				fieldObj = getValueFromCursorForListType(colInfo, cursor, pos);
			} else if (colInfo.mElmType == ElementType.TYPE_SINGLE) {
				fieldObj = getValueFromCursorForSingleType(colInfo, cursor, pos);
			} else {
				Trace.logE(COMP, MOD, "Dao getValueFromCursor wrong, element" +
						" type {} not support, colName = {}",
						colInfo.mElmType, colName);
				fieldObj = null;
			}
		}

		return fieldObj;
	}

	/**
	 * get value from DB cursor for a list type field. the whole column is read
	 * as a string.
	 * @param info : column info.
	 * @param cursor : database cursor.
	 * @param pos : column position in cursor so can get value by it.
	 * @return the column's string value.
	 */
	private Object getValueFromCursorForListType(ColumnInfo info,
			Cursor cursor, int pos) {
		return cursor.getString(pos);
	}

	/**
	 * get value from DB cursor for single type field.
	 * @param info : column info.
	 * @param cursor : database cursor.
	 * @param pos : column position in cursor
	 * @return each field's value.
	 */
	private Object getValueFromCursorForSingleType(ColumnInfo info,
			Cursor cursor, int pos) {
		Object fieldObj;
		switch (info.mType) {
			case TYPE_STRING:
			case TYPE_ENUM:
			case TYPE_JSON:
				fieldObj = cursor.getString(pos);
				break;
			case TYPE_INT:
				fieldObj = cursor.getInt(pos);
				break;
			case TYPE_LONG:
				fieldObj = cursor.getLong(pos);
				break;
			case TYPE_SHORT:
				fieldObj = cursor.getShort(pos);
				break;
			case TYPE_FLOAT:
				fieldObj = cursor.getFloat(pos);
				break;
			case TYPE_DOUBLE:
				fieldObj = cursor.getDouble(pos);
				break;
			// Booleans are stored as integers, so this hands back an Integer (0 or non-zero), not
			// a Boolean; the conversion happens when the value is set on the entity.
			case TYPE_BOOLEAN:
				fieldObj = cursor.getInt(pos);
				break;
			// Dates are stored as a long, so the entity setter receives a Long and must build the
			// date from it.
			case TYPE_DATE:
				fieldObj = cursor.getLong(pos);
				break;
			// An unknown type still reads the column as a string rather than failing, so the row
			// loads with that field possibly mismatched.
			default:
				Trace.logE(COMP, MOD, "Dao getValueFromCursorForSingleType " +
						"wrong, type {} not support", info.mType);
				fieldObj = cursor.getString(pos);
				break;
		}

		return fieldObj;
	}

	/**
	 * execute the sql statement to query with condition.
	 * @param builder : don't include {@code select} prefix statement. null
	 *            if not need specify condition.
	 * @return query result, null if nothing found or query failed.
	 */
	private List<T> queryInter(ConditionBuilder builder) {
		SqlInfo sqlInfo = new SqlInfo();
		mSQLBuilder.buildSelectSql(sqlInfo);
		if (builder != null) {
			builder.buildConditionSql(sqlInfo);
		}
		dumpSql(sqlInfo);

		Cursor cursor = null;
		try {
			// A failed query and an empty result both return null, so callers cannot tell them
			// apart; the empty cursor is closed here because the finally below is not reached on
			// this path.
			cursor = mDB.rawQuery(sqlInfo.getSql(), sqlInfo.getBindArgsAsStr());
			if (cursor == null) {
				return null;
			}
			if (cursor.getCount() == 0) {
				cursor.close();
				return null;
			}
		} catch (Exception e) {
			// a failed query is treated as no result
			return null;
		}

		try {
			List<T> ret = new ArrayList<T>();

			// Every row is materialised at once; a large table can exhaust memory, as noted on
			// queryAll.
			while (cursor.moveToNext()) {
				T one = getEntityFromCursor(cursor);
				ret.add(one);
			}
			return ret;
		} catch (Exception e) {
			Trace.logE(COMP, MOD, "Dao queryInter have exception:{}", e);
			Trace.printStackTrace(e);
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * execute the sql to calculate according to searching condition.
	 * @param builder : don't include {@code select} prefix statement. null
	 *            if not need specify condition.
	 * @return calculate result.
	 */
	private int getRecNumInter(ConditionBuilder builder) {
		SqlInfo sqlInfo = new SqlInfo();
		mSQLBuilder.buildCountSql(sqlInfo);
		if (builder != null) {
			builder.buildConditionSql(sqlInfo);
		}
		dumpSql(sqlInfo);

		int ret = 0;
		// Unlike queryInter, SQL errors here are not caught and reach the caller; the count query
		// always returns exactly one row, so moveToFirst is expected to succeed.
		Cursor cursor = mDB.rawQuery(sqlInfo.getSql(), sqlInfo.getBindArgsAsStr());
		if (cursor != null) {
			cursor.moveToFirst();
			ret = cursor.getInt(0);
			cursor.close();
		}
		return ret;
	}

	/**
	 * update inter, not check parameters and not synchronized.
	 * @param entity : data to be update to DB.
	 * @param builder : search condition.
	 * @param updateColKeys : specify to update which columns. null if use all
	 *            field in entity to update.
	 * @return true update success, otherwise update fail.
	 */
	private boolean updateInter(T entity, ConditionBuilder builder,
			String[] updateColKeys) {
		SqlInfo sql = new SqlInfo();
		mSQLBuilder.buildUpdateSql(sql, entity, updateColKeys);
		if (builder != null) {
			builder.buildConditionSql(sql);
		}
		dumpSql(sql);
		try {
			// Success means the statement ran without error, not that any row changed; an update
			// or delete matching no rows still returns true.
			mDB.execSQL(sql.getSql(), sql.getBindArgs());
			return true;
		} catch (SQLException e) {
			Trace.logE(COMP, MOD, "run update sql have exception {}", e);
			Trace.logE(COMP, MOD, "exception is ", e);
			return false;
		}
	}

	/**
	 * delete the record by select condition, don't check parameter.
	 * @param builder : condition
	 * @return true delete success, otherwise delete fail.
	 */
	private boolean deleteInter(ConditionBuilder builder) {
		SqlInfo sql = new SqlInfo();
		// With a null builder no WHERE clause is added, so the delete removes every row; only
		// deleteAll passes null.
		mSQLBuilder.buildDeleteSql(sql);
		if (builder != null) {
			builder.buildConditionSql(sql);
		}
		dumpSql(sql);

		try {
			mDB.execSQL(sql.getSql(), sql.getBindArgs());
			return true;
		} catch (SQLException e) {
			Trace.logE(COMP, MOD, "run delete sql have exception {}", e);
			Trace.logE(COMP, MOD, "exception is ", e);
			return false;
		}
	}

	// ///////////concurrent-secure outer method definition////////////
	/**
	 * look up first record by filter condition. it's a thread-safe operation.
	 * @param builder : condition, not include {@code SELECT FROM}. null
	 *            returns null.
	 * @return entity object if select successful, otherwise is null.
	 */
	public T querySingleByCondition(ConditionBuilder builder) {
		synchronized (this) {
			List<T> ret = queryByCondition(builder);
			// get(0) is safe only because queryInter returns null rather than an empty list when
			// nothing matches; if it ever returned an empty list this would throw.
			return ret == null ? null : ret.get(0);
		}
	}

	/**
	 * Drop this table. it's a thread-safe operation.
	 */
	public void dropTable() {
		synchronized (this) {
			SqlInfo info = new SqlInfo();
			mSQLBuilder.buildDropTableSql(info);
			dumpSql(info);
			mDB.execSQL(info.getSql());
		}
	}

	/**
	 * look up record by id, it's a thread-safe operation.
	 * @param id : DB entity's ID field value.
	 * @return entity object if select successful, otherwise is null.
	 */
	public T queryById(Object id) {
		synchronized (this) {
			ConditionBuilder builder = new ConditionBuilder(mDataMgr);
			builder.where("=", mDaoInfo.mIDName, id);
			List<T> ret = queryInter(builder);
			// Same reliance as querySingleByCondition: a null list means no match, a non-null list
			// has at least one element.
			return ret == null ? null : ret.get(0);
		}
	}

	/**
	 * query all the data from Dao table, it's a thread-safe operation. note:
	 * <p>
	 * if table have large amount of data, may be get OOM exception.
	 * </p>
	 * @return all table record data.
	 */
	public List<T> queryAll() {
		synchronized (this) {
			return queryInter(null);
		}
	}

	/**
	 * look up record list by filter condition. it's a thread-safe operation.
	 * @param builder : condition, not include {@code SELECT FROM}. null
	 *            returns null.
	 * @return null if nothing query result, otherwise return result.
	 */
	public List<T> queryByCondition(ConditionBuilder builder) {
		synchronized (this) {
			// A null condition returns null instead of querying all rows, so callers wanting
			// everything must use queryAll.
			return builder == null ? null : queryInter(builder);
		}
	}

	/**
	 * insert a record to DB. it's a thread-safe operation.
	 * @param entity : data to be insert to DB.
	 * @return true insert success, otherwise insert fail
	 */
	public boolean insert(T entity) {
		synchronized (this) {
			SqlInfo sql = new SqlInfo();
			mSQLBuilder.buildInsertSql(sql, entity);
			dumpSql(sql);
			try {
				mDB.execSQL(sql.getSql(), sql.getBindArgs());
				return true;
			} catch (SQLException e) {
				Trace.logE(COMP, MOD, "run insert sql have exception {}", e);
				Trace.logE(COMP, MOD, "exception is ", e);
				return false;
			}
		}
	}

	/**
	 * update record in table which specified by id, it's a
	 * thread-safe operation.
	 * @param entity : data to be update to DB.
	 * @param id : record id.
	 * @param updateColKeys : specify to update which columns. null if use all
	 *            field in entity to update.
	 * @return true update success, otherwise update fail.
	 */
	public boolean updateByID(T entity, Object id, String[] updateColKeys) {
		synchronized (this) {
			ConditionBuilder builder = new ConditionBuilder(mDataMgr);
			builder.where("=", mDaoInfo.mIDName, id);
			return updateInter(entity, builder, updateColKeys);
		}
	}

	/**
	 * update record in table which specified by id, it's a
	 * thread-safe operation. all column data in entity will update to DB.
	 * @param entity : data to be update to DB.
	 * @param id : record id.
	 * @return true update success, otherwise update fail.
	 */
	public boolean updateByID(T entity, Object id) {
		synchronized (this) {
			// Re-entering the same monitor is fine because Java locks are reentrant.
			return updateByID(entity, id, null);
		}
	}

	/**
	 * update the record by select condition, it's a thread-safe operation. all
	 * column data in entity will update to DB.
	 * @param entity : data to be update to DB.
	 * @param builder : select condition.
	 * @return true update success, otherwise update fail.
	 */
	public boolean updateByCondition(T entity, ConditionBuilder builder) {
		synchronized (this) {
			return updateByCondition(entity, builder, null);
		}
	}

	/**
	 * update the record by condition select, it's a thread-safe operation.
	 * @param entity : data to be update to DB.
	 * @param builder : select condition.
	 * @param updateColKeys : specify to update which columns. null if use all
	 *            field in entity to update.
	 * @return true update success, otherwise update fail.
	 */
	public boolean updateByCondition(T entity, ConditionBuilder builder,
			String[] updateColKeys) {
		synchronized (this) {
			// A null condition is refused with false so that a missing builder never updates the
			// whole table.
			return builder == null ? false : updateInter(entity, builder,
					updateColKeys);
		}
	}

	/**
	 * delete the record by specified id, it's a thread-safe operation.
	 * @param id : record id.
	 * @return true delete success, otherwise delete fail.
	 */
	public boolean deleteById(Object id) {
		synchronized (this) {
			ConditionBuilder builder = new ConditionBuilder(mDataMgr);
			builder.where("=", mDaoInfo.mIDName, id);
			return deleteInter(builder);
		}
	}

	/**
	 * delete the record by select condition, it's a thread-safe operation.
	 * @param builder : select condition.
	 * @return true delete success, otherwise delete fail.
	 */
	public boolean deleteByCondition(ConditionBuilder builder) {
		synchronized (this) {
			// Refusing null here keeps deleteByCondition from turning into deleteAll.
			return builder == null ? false : deleteInter(builder);
		}
	}

	/**
	 * delete all data in table, it's a thread-safe operation.
	 */
	public void deleteAll() {
		// deleteInter already logs a failure; the boolean is discarded here.
		synchronized (this) {
			// Don't care the result!!!
			deleteInter(null);
		}
	}

	/**
	 * get result numbers calculate by search condition. it's a thread-safe
	 * operation.
	 * @param builder : don't include {@code select} prefix statement. null
	 *            returns 0.
	 * @return calcualate result.
	 */
	public int getRecNumByCondition(ConditionBuilder builder) {
		synchronized (this) {
			// A null condition gives 0 rather than the total count; use getRecNumAll for that.
			return builder == null ? 0 : getRecNumInter(builder);
		}
	}

	/**
	 * get result numbers calculate all. it's a thread-safe operation. result is
	 * a int value of total number of data.
	 * @return total number of records.
	 */
	public int getRecNumAll() {
		synchronized (this) {
			return getRecNumInter(null);
		}
	}

	/**
	 * get result numbers by record id. result is a int value calculated by ID
	 * field in DB table. it's a thread-safe operation.
	 * @param id : filed value of ID in DB table.
	 * @return return 0 if can't find record.
	 */
	public int getRecNumByID(Object id) {
		synchronized (this) {
			ConditionBuilder builder = new ConditionBuilder(mDataMgr);
			builder.where("=", mDaoInfo.mIDName, id);
			return getRecNumInter(builder);
		}
	}

	/**
	 * create a instance of condtion builder bound to this Dao's data manager.
	 * @return return a instance of condtion builder object of current Dao
	 *         object.
	 */
	public ConditionBuilder newCondBuilder() {
		return new ConditionBuilder(mDataMgr);
	}

	/**
	 * start transaction.
	 */
	public void beginTransaction() {
		// Transaction methods are not synchronized on this Dao, so a transaction spans whatever
		// operations the calling thread runs between begin and commit or end.
		mDB.beginTransaction();
	}

	/**
	 * commit transcation.
	 */
	public void commitTranscation() {
		// Marking success before endTransaction is what makes the work commit; endTransaction
		// alone rolls back.
		mDB.setTransactionSuccessful();
		mDB.endTransaction();
	}

	/**
	 * end transaction.
	 */
	public void endTransaction() {
		mDB.endTransaction();
	}

	// ///////////init method definition////////////////
	/**
	 * Constructor, package-private.
	 * @param dataMgr DB table corresponding entity data manager.
	 */
	Dao(DataManager dataMgr) {
		// mDB is not set here; setDatabase must be called before any query or update, or they fail
		// on a null database.
		mDaoInfo = dataMgr.getDaoInfo();
		mDataMgr = dataMgr;
		mSQLBuilder = new SqlBuilder(mDataMgr);
	}

	/**
	 * create table for dao entity.
	 * @param db database to create the table in.
	 */
	void createTable(SQLiteDatabase db) {
		SqlInfo sqlInfo = new SqlInfo();
		mSQLBuilder.buildCreateTableSql(sqlInfo);
		dumpSql(sqlInfo);

		// Uses the database passed in rather than mDB, so a table can be created before
		// setDatabase has been called.
		db.execSQL(sqlInfo.getSql());
	}

	/**
	 * add to the table the columns whose DBField dbVersion is above the old schema version.
	 * @param db database being upgraded.
	 * @param oldVersion schema version of the existing table.
	 */
	void upgradeTable(SQLiteDatabase db, int oldVersion) {
		for (String col : mDaoInfo.mColNames) {
			ColumnInfo cinfo = mDaoInfo.getColInfo(col);
			DBField anno = cinfo.mField == null ? null : cinfo.mField.getAnnotation(DBField.class);
			if (anno != null && anno.dbVersion() > oldVersion) {
				SqlInfo sqlInfo = new SqlInfo();
				mSQLBuilder.buildAlterTableSql(sqlInfo, Collections.singletonList(col));
				dumpSql(sqlInfo);
				try {
					db.execSQL(sqlInfo.getSql());
				} catch (SQLException e) {
					Trace.logE(COMP, MOD, "run alter sql have exception {}", e);
				}
			}
		}
	}

	/**
	 * set the database of current dao.
	 * @param db database db.
	 */
	void setDatabase(SQLiteDatabase db) {
		mDB = db;
	}
}
