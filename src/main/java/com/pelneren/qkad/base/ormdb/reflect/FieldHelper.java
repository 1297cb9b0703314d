/*
 * Turns reflected fields into column metadata and reads or writes their values for the ORM. A
 * column name comes from a non-blank DBField name, or else the field name. A storage type comes
 * from the field's class, or from its first generic argument, and List fields are marked as lists.
 * Auto-increment, primary-key and ignore flags come from annotations, and a missing annotation
 * means false. Access failures are logged instead of thrown, and all methods are static with no
 * shared state.
 */
package com.pelneren.qkad.base.ormdb.reflect;

import com.pelneren.qkad.base.ormdb.annotation.DBField;
import com.pelneren.qkad.base.ormdb.annotation.DBIgnore;
import com.pelneren.qkad.base.ormdb.info.DataType;
import com.pelneren.qkad.base.ormdb.info.ElementType;
import com.pelneren.qkad.util.Trace;
import com.pelneren.qkad.base.util.JSONParcelableI;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

/**
 * 用来对field的操作的封装.
 */
public class FieldHelper {
    private static final String COMP = "base";
    private static final String MOD = "ormdb";
    /**
     * Looks only at interfaces that sub declares itself, compared by identity, so one inherited
     * through a superclass or a super-interface is not found. getInterfaces returns an empty
     * array, not null, for a class with none.
     */
    private static boolean isHaveInterface(Class<?> sub, Class<?> cls) {

        Class<?>[] cinfs = sub.getInterfaces();
        if (cinfs != null) {
            for (Class<?> inf : cinfs) {
                if (inf == cls)
                    return true;
            }
        }
        return false;
    }
    /**
     * 获取Field的类型
     * 
     * @param f field
     * @return field的类型
     */
    public static Class<?> getRawType(Field f) {
        Class<?> itemType = null;
        Type genType = f.getGenericType();
        // 泛型
        if (genType instanceof ParameterizedType) {
            // For a generic field such as List<Long> this yields Long, so a list column is typed
            // by its element. A type argument that is not a plain class, such as a wildcard, makes
            // the cast throw ClassCastException. Other generic kinds, such as a field of a
            // type-variable type, leave the result null.
            ParameterizedType pType = (ParameterizedType) genType;
            itemType = (Class<?>) pType.getActualTypeArguments()[0];
        } else if (genType instanceof Class<?>) {
            itemType = f.getType();
        }
        return itemType;
    }

    /**
     * 根据field的类型获取type
     * 
     * @param f field
     * @return 内部的数据类型
     */
    public static DataType getDataType(Field f) {
        // The first matching branch wins, and a primitive and its wrapper map to the same type. An
        // unsupported class is logged and gives null, so callers must handle a null type.
        Class<?> itemType = getRawType(f);
        DataType type = null;
        if (itemType == String.class) {
            type = DataType.TYPE_STRING;
        }
        else if (itemType == int.class || itemType == Integer.class) {
            type = DataType.TYPE_INT;
        }
        else if (itemType == long.class || itemType == Long.class) {
            type = DataType.TYPE_LONG;
        }
        else if (itemType == short.class || itemType == Short.class ) {
            type = DataType.TYPE_SHORT;
        }
        else if (itemType == float.class || itemType == Float.class ) {
            type = DataType.TYPE_FLOAT;
        }
        else if (itemType == double.class || itemType == Double.class ) {
            type = DataType.TYPE_DOUBLE;
        }
        else if (itemType == boolean.class || itemType == Boolean.class ) {
            type = DataType.TYPE_BOOLEAN;
        }
        else if (itemType == Date.class) {
            type = DataType.TYPE_DATE;
        } 
        else if (itemType.isEnum()) {
            type = DataType.TYPE_ENUM;
        }
        else if(isHaveInterface(itemType, JSONParcelableI.class))
        {
            type = DataType.TYPE_JSON;
        }
        else {
            Trace.logE(COMP, MOD, "FieldHelper getDataType wrong, type {} not support", itemType);
        }

        return type;
    }

    /**
     * 向对象的Field设置值
     * 
     * @param entity 对象
     * @param obj 要设置的值
     * @param f field
     */
    public static void setValue(Object entity, Object obj, Field f) {
        // setAccessible runs on each call so private fields can be written. A value of the wrong
        // type, or an access failure, is logged and the field keeps its old value.
        try {
            f.setAccessible(true);
            f.set(entity, obj);
        } catch (IllegalArgumentException e) {
            Trace.logE(COMP, MOD, "FieldHelper setValue exception :", e);
        } catch (IllegalAccessException e) {
            Trace.logE(COMP, MOD, "FieldHelper setValue exception :", e);
        }
    }

    /**
     * 从对象中获取field相应的值
     * 
     * @param entity 对象
     * @param f field
     * @return field的值
     */
    public static Object getValue(Object entity, Field f) {
        // A failed read is logged and returns null, which callers cannot tell apart from a field
        // that holds null.
        Object value = null;
        try {
            f.setAccessible(true);
            value = f.get(entity);
        } catch (IllegalArgumentException e) {
            Trace.logE(COMP, MOD, "FieldHelper getValue exception :", e);
        } catch (IllegalAccessException e) {
            Trace.logE(COMP, MOD, "FieldHelper getValue exception :", e);
        }

        return value;
    }

    /**
     * 获取field对应的列名.
     * 
     * @param f field
     * @return field的名称
     */
    public static String getColumnName(Field f) {
        String colName = f.getName();
        DBField dbFieldAnno = f.getAnnotation(DBField.class);
        // A blank annotation name such as "  " falls back to the field name; a non-blank one is
        // used as written, without trimming.
        if (dbFieldAnno != null && dbFieldAnno.name().trim().length() != 0) {
            colName = dbFieldAnno.name();
        }
        return colName;
    }

    /**
     * 是否是list类型.
     */
    public static ElementType getElmType(Field f) {
        ElementType type = ElementType.TYPE_SINGLE;
        // Only a field declared exactly as List counts; ArrayList or Collection fields stay
        // TYPE_SINGLE.
        if (f.getType() == List.class) {
            type = ElementType.TYPE_LIST;
        }
        return type;
    }

    public static boolean isAutoIncr(Field f) {
        DBField dbFieldAnno = f.getAnnotation(DBField.class);
        if (dbFieldAnno == null) {
            return false;
        }
        return dbFieldAnno.autoIncr();
    }

    public static boolean isIgnore(Field f) {
        return (f.getAnnotation(DBIgnore.class) != null);
    }

    public static boolean isPrimaryKey(Field f) {
        DBField dbFieldAnno = f.getAnnotation(DBField.class);
        if (dbFieldAnno == null) {
            return false;
        }
        return dbFieldAnno.id();
    }

}
