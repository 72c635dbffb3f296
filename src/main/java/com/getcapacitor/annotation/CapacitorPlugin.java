package com.getcapacitor.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Names a plugin for the page and lists the permissions it asks for, by alias.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface CapacitorPlugin {
    String name() default "";

    /**
     * Plugin and the bridge both read these aliases; with none, the plugin has no permission
     * states and asks for nothing.
     */
    Permission[] permissions() default {};
}
