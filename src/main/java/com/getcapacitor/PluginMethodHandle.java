/*
 * Pairs a reflected plugin method with the return type read once from its PluginMethod annotation;
 * the name is the method's own.
 */
package com.getcapacitor;

import java.lang.reflect.Method;

/**
 * One method that a plugin offers to the page.
 */
public class PluginMethodHandle {

    private final Method method;
    private final String returnType;

    public PluginMethodHandle(Method method, PluginMethod annotation) {
        this.method = method;
        this.returnType = annotation.returnType();
    }

    public String getName() {
        return method.getName();
    }

    public String getReturnType() {
        return returnType;
    }

    public Method getMethod() {
        return method;
    }
}
