/*
 * Wraps a name in double quotes, e.g. users becomes "users".
 */
package com.pelneren.qkad.base.ormdb.sql;

/**
 * 封装SQL语句的一些工具.
 */
public class SqlUtil {
    public static String addQuote(String s) {
        return String.format("\"%s\"", s);
    }

}
