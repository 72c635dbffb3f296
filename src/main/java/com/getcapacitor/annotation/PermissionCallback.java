package com.getcapacitor.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a plugin method that goes on with a call once its permission request is answered.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface PermissionCallback {}
