/*
 * Runtime-visible field annotation with a required column name and an optional type and length
 * that default to "" and 0.
 */
package com.gallanix.ppmall.tools.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface Column {
	
	String name();
	String type() default "";
	int length() default 0;
}
