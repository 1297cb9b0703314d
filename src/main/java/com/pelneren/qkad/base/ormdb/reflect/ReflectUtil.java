package com.pelneren.qkad.base.ormdb.reflect;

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
}
