package com.obvezo.cognos;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The copyright statement that a class carries.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface Copyright {
	String value();
}
