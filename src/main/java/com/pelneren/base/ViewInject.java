package com.pelneren.base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a view field that the base classes fill from their layout by {@link ViewInjector}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface ViewInject {
	/** Id of the view in the layout. */
	int id();

	/** Name of a method taking a View, bound as the view's click listener; empty for none. */
	String click() default "";
}
