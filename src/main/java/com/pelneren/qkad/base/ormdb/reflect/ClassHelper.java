package com.pelneren.qkad.base.ormdb.reflect;

import com.pelneren.qkad.base.ormdb.annotation.DBTable;
import com.pelneren.qkad.util.Trace;

import java.lang.reflect.Constructor;

public class ClassHelper {
    private static final String COMP = "base";
    private static final String MOD = "ormdb";
    /**
     * 创建对象
     */
    public static <T> T newObject(Class<T> clz) {
        // Returns null when construction fails; the exception is logged, not rethrown.
        T entity = null;
        try {
            // Uses the constructor without parameters (the first declared one on Android; a JVM
            // may list another first), and opens it so private constructors work.
            Constructor<?> cons = clz.getDeclaredConstructor();
            cons.setAccessible(true);
            entity = (T) cons.newInstance();
        } catch (Exception e) {
            Trace.printStackTrace(e);
            Trace.logE(COMP, MOD, "ClassHelper newObject exception :", e);
        }
        return entity;
    }

    /**
     * 获取对象对应的表名.
     */
    public static String getTableName(Class<?> clz) {
        DBTable dbTableAnno = clz.getAnnotation(DBTable.class);
        // Default table name is the fully qualified class name with dots replaced, e.g. a.b.User
        // becomes a_b_User.
        String name = clz.getName().replace('.', '_');
        if (dbTableAnno != null) {
            String a = dbTableAnno.name();
            // A blank or whitespace-only DBTable name keeps the default.
            if (a.trim().length() != 0) {
                name = a;
            }
        }
        return name;
    }

}
