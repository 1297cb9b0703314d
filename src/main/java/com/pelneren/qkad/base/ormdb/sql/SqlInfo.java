/*
 * Collects SQL text in a buffer and bind arguments in a list, each in the order they are added,
 * for the builders to fill and a caller to read back.
 */
package com.pelneren.qkad.base.ormdb.sql;

import java.util.ArrayList;
import java.util.List;

/**
 * 封装SQL语句.
 */
public class SqlInfo {

    private List<Object> mBindArgs;
    private StringBuffer mSqlBuf;

    /**
     * Gives null rather than an empty array when no arguments were added.
     */
    public String[] getBindArgsAsStr() {
        String[] s = null;
        if (mBindArgs == null || mBindArgs.size() == 0) {
            s = null;
        } else {
            s = new String[mBindArgs.size()];
            for (int i = 0; i < mBindArgs.size(); i++) {
                s[i] = mBindArgs.get(i).toString();
            }
        }
        return s;
    }

    public SqlInfo() {
        mSqlBuf = new StringBuffer();
        mBindArgs = new ArrayList<Object>();
    }

    public void addArg(Object obj) {
        mBindArgs.add(obj);
    }

    /**
     * The format goes through String.format, so a literal % in SQL must be written as %%.
     */
    public void appendSql(String format, Object... argvs) {
        String str = String.format(format, argvs);
        mSqlBuf.append(str);
    }

    public void delLastChar() {
        mSqlBuf.deleteCharAt(mSqlBuf.length() - 1);
    }

    public Object[] getBindArgs() {
        return (mBindArgs == null) ? null : mBindArgs.toArray();
    }

    public String getSql() {
        return mSqlBuf.toString();
    }

}
