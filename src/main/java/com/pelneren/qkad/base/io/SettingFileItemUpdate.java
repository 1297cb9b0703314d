/*
 * Marks a field whose value SettingFile.updateItems copies into the item called name, unless the
 * field still reads as defVal. fileName limits the field to one SettingFile, and opType scales
 * numeric values.
 */
package com.pelneren.qkad.base.io;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface SettingFileItemUpdate
{
	String name();

	String defVal();

	String fileName() default "";

	OpType opType() default OpType.OP_TYPE_NORMAL;

	public enum OpType
	{
		/**
		 * mMS is the multiplier from the field's unit to milliseconds; OP_TYPE_NORMAL leaves the
		 * value unchanged.
		 */
		OP_TYPE_NORMAL( 1 ), OP_TYPE_SEC_MS( 1000 ), OP_TYPE_MIN_MS( 60000 ), OP_TYPE_HOUR_MS( 3600000 );
		public final long mMS;

		OpType( long ms )
		{
			mMS = ms;
		}
	}
}
