package com.pelneren.qkad.base.ormdb.reflect;

import java.lang.reflect.Field;

/**
 * 反射相关的操作.
 */
public class ReflectUtil {

    public static Object getEnumByName(Class<?> clz, String name) {
        // Throws NullPointerException if clz is not an enum, because getEnumConstants then returns
        // null. Matching is by name(), case-sensitive.
        for (Object o : clz.getEnumConstants()) {
            if (((Enum<?>) o).name().equals(name)) {
                return o;
            }
        }
        // No constant with that name.
        return null;
    }

    /** The field's value in obj; null when it cannot be read. */
    public static Object getFieldValue(Field f, Object obj) {
        return FieldHelper.getValue(obj, f);
    }

    /** Sets the field in obj; a value that cannot be set is only logged. */
    public static void setFieldValue(Field f, Object obj, Object value) {
        FieldHelper.setValue(obj, value, f);
    }
}
