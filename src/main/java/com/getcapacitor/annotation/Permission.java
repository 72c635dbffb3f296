package com.getcapacitor.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * One permission alias and the Android permissions that it stands for.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Permission {
    String alias() default "";

    /**
     * One alias can cover several Android permissions; the alias is granted only when all of them
     * are.
     */
    String[] strings() default {};
}
