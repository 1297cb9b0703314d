/*
 * Holds a mapped class's table name and key column name, and its columns, kept both as an ordered
 * name list and as a map from name to ColumnInfo.
 */
package com.pelneren.qkad.base.ormdb.info;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DaoInfo {
    public Class<?> mClass;
    public String mTableName;
    public  String mIDName;
    public  List<String> mColNames = new ArrayList<>();
    public Map<String, ColumnInfo> mColInfos = new HashMap<>();

    public ColumnInfo getColInfo(String col_name) {
        return mColInfos.get(col_name);
    }

    public int getColumnNum() {
        return mColNames.size();
    }
}
