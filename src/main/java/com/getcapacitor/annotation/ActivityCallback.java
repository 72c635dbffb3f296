package com.getcapacitor.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a plugin method that receives an activity result, found by its name.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface ActivityCallback {}
