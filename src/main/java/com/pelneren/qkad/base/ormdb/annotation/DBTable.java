package com.pelneren.qkad.base.ormdb.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation, used for class define, used for entity class table define.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DBTable {
	/** table name that this entity class mapped in the database */
	String name() default "";
	
	/** database version of this table, -1 if not specified */
	int dbVersion() default -1;
}
