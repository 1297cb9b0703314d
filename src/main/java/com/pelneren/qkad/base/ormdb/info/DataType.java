/*
 * Lists the value kinds a column can hold, each paired with the SQL type text that
 * ColumnInfo.getSQLType returns.
 */
package com.pelneren.qkad.base.ormdb.info;

public enum DataType {
    TYPE_STRING("NTEXT"),
    TYPE_INT("INTEGER"),
    TYPE_LONG("INTEGER"),
    TYPE_SHORT("INTEGER"),
    TYPE_FLOAT("REAL"),
    TYPE_DOUBLE("REAL"),
    TYPE_BOOLEAN("INTERGER"),
    TYPE_DATE("INTEGER"),
    TYPE_ENUM("NTEXT"),
    TYPE_JSON("NTEXT");

    DataType(String sqlType) {
        this.mSqlType = sqlType;
    }

    public   String mSqlType;
}
