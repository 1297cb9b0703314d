package com.pelneren.qkad.base.ormdb.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation, used for class field define.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DBField {
	/** Column name. empty if don't need specify this name. */
	String name() default "";

	/** Column name is id column or not. */
	boolean id() default false;

	/** Id field is auto increment or not. */
	boolean autoIncr() default false;

	/**
	 * Schema version that added this column. On upgrade from a lower version the column is added
	 * to the existing table.
	 */
	int dbVersion() default 1;
}
