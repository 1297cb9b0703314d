/*
 * Builds SQL text and bind arguments for the one table that a DataManager's DaoInfo describes,
 * appending them to a caller-supplied SqlInfo. Table and column names pass through preProcessName
 * and are then double-quoted, and columns follow the order of mDaoInfo.mColNames. The delete,
 * select, count and update builders emit no WHERE clause, so any condition has to be appended to
 * the same SqlInfo after them.
 */
package com.pelneren.qkad.base.ormdb.sql;

import com.pelneren.qkad.base.ormdb.info.ColumnInfo;
import com.pelneren.qkad.base.ormdb.info.DaoInfo;
import com.pelneren.qkad.base.ormdb.info.DataManager;

import java.util.List;

/**
 * 构建SQL语句的类.
 */
public class SqlBuilder {
    private DaoInfo mDaoInfo;
    private DataManager mDataMgr;
    /**
     * A null array selects every column; otherwise matching is exact and case-sensitive against
     * the unprocessed column name.
     */
    private boolean colIsNeedUpdate(String col, String[] cols) {
        if (cols == null) {
            return true;
        }
        for (String c : cols) {
            if (c.equals(col)) {
                return true;
            }
        }
        return false;
    }

    public SqlBuilder(DataManager dataMgr) {
        mDaoInfo = dataMgr.getDaoInfo();
        mDataMgr = dataMgr;
    }

    private String getTableName() {
        return SqlUtil.addQuote(mDataMgr.preProcessName(mDaoInfo.mTableName));
    }

    public void buildAlterTableSql(SqlInfo sql, List<String> cols) {
        sql.appendSql("ALTER TABLE %s ", getTableName());
        for (String col : cols) {
            ColumnInfo colInfo = mDaoInfo.getColInfo(col);
            sql.appendSql(" ADD %s %s ", SqlUtil.addQuote(mDataMgr.preProcessName(col)), colInfo.getSQLType());
        }
    }

    public void buildCountSql(SqlInfo sql) {
        sql.appendSql("SELECT count(*) FROM %s", getTableName());
    }

    /**
     * Every column piece ends with a comma and delLastChar drops the last one. For example,
     * columns id (primary key) and name give CREATE TABLE "t" ( "id" <type> PRIMARY KEY,"name"
     * <type> ).
     */
    public void buildCreateTableSql(SqlInfo sql) {
        sql.appendSql("CREATE TABLE %s ( ", getTableName());
        for (String col : mDaoInfo.mColNames) {
            ColumnInfo colInfo = mDaoInfo.mColInfos.get(col);
            if (colInfo.mIsPrimaryKey) {
                sql.appendSql("%s %s PRIMARY KEY,", SqlUtil.addQuote(mDataMgr.preProcessName(col)), colInfo.getSQLType());
            } else {
                sql.appendSql("%s %s,", SqlUtil.addQuote(mDataMgr.preProcessName(col)), colInfo.getSQLType());
            }
        }
        sql.delLastChar();
        sql.appendSql(" )");
    }

    public void buildDeleteSql(SqlInfo sql) {
        sql.appendSql("DELETE FROM %s", getTableName());
    }

    public void buildDropTableSql(SqlInfo sql) {
        sql.appendSql("DROP TABLE IF EXISTS %s", getTableName());
    }

    public void buildInsertSql(SqlInfo sql, Object entity) {
        sql.appendSql("INSERT INTO %s ( ", getTableName());
        // size starts at the column count and drops once per auto-increment column, so the
        // placeholders match the arguments added below. With three columns of which one
        // auto-increments, this gives two names, two arguments and " ?, ?".
        int size = mDaoInfo.getColumnNum();
        for (String col : mDaoInfo.mColNames) {
            if (mDaoInfo.mColInfos.get(col).isAutoIncr()) {
                size--;
                continue;
            }
            sql.appendSql(" %s,", SqlUtil.addQuote(mDataMgr.preProcessName(col)));
            sql.addArg(mDataMgr.getValueFromEntity(entity, col));
        }
        sql.delLastChar();
        sql.appendSql(" ) VALUES ( ");

        for (int i = 0; i < size; i++) {
            sql.appendSql(" ?,");
        }
        sql.delLastChar();
        sql.appendSql(" )");
    }

    public void buildSelectSql(SqlInfo sql) {
        sql.appendSql("SELECT * FROM %s", getTableName());
    }

    public void buildUpdateSql(SqlInfo sql, Object entity, String[] colNames) {
        sql.appendSql("UPDATE %s SET ", getTableName());
        // Columns not listed in colNames, and auto-increment columns, are skipped. Each kept
        // column adds one placeholder and one argument in the same order.
        for (String col : mDaoInfo.mColNames) {
            if (!colIsNeedUpdate(col, colNames)) {
                continue;
            }
            if (mDaoInfo.mColInfos.get(col).isAutoIncr()) {
                continue;
            }
            sql.appendSql(" %s=?,", SqlUtil.addQuote(mDataMgr.preProcessName(col)));
            sql.addArg(mDataMgr.getValueFromEntity(entity, col));
        }
        sql.delLastChar();
    }
}
