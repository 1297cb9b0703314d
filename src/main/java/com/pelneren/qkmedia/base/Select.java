/*
 * Runtime field annotation with a required selected value and an optional not-selected value.
 */
package com.pelneren.qkmedia.base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface Select {
	String selected();

	// Defaults to an empty string.
	String noSelected() default "";
}
