/*
 * Describes one mapped column: its name, value type, backing field, key flags, and whether it
 * holds one value or a list.
 */
package com.pelneren.qkad.base.ormdb.info;

import java.lang.reflect.Field;

public class ColumnInfo {
    public  String mColName;
    public  DataType mType;
    public Field mField;
    public  boolean mIsPrimaryKey;
    public  boolean mIsAutoIncr;
    public  ElementType mElmType;

    /**
     * True only when the flag, primary-key status and INT type all hold, so an auto-increment LONG
     * key gives false.
     */
    public boolean isAutoIncr() {
        return mIsAutoIncr && mIsPrimaryKey && mType == DataType.TYPE_INT;
    }

    /**
     * Lists are stored as serialized text, so they take the string SQL type whatever their element
     * type.
     */
    public   String getSQLType() {
        if (mElmType == ElementType.TYPE_LIST) {
            return DataType.TYPE_STRING.mSqlType;
        } else {
            return mType.mSqlType;
        }
    }
}
