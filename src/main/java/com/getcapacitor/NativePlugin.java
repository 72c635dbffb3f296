package com.getcapacitor;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The legacy plugin annotation, whose request codes route old-style activity and permission
 * results to the plugin.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface NativePlugin {
    String name() default "";

    int[] requestCodes() default {};

    /**
     * Checked alongside requestCodes; every legacy plugin has this code unless it sets another,
     * and the first registered match wins.
     */
    int permissionRequestCode() default 9000;
}
