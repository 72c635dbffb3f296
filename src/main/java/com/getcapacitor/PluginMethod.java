package com.getcapacitor;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a plugin method that the page can call by its name.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface PluginMethod {
    String RETURN_PROMISE = "promise";

    String RETURN_CALLBACK = "callback";

    String RETURN_NONE = "none";

    /**
     * PluginMethodHandle passes this on, and the page receives it as "rtype".
     */
    String returnType() default RETURN_PROMISE;
}
