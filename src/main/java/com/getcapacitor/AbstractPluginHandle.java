/*
 * Declares a handle that stands for one plugin class. It can create the plugin instance or adopt
 * an existing one, expose its methods and annotations, and invoke a method by name with a call.
 */
package com.getcapacitor;

import com.getcapacitor.annotation.CapacitorPlugin;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;

public abstract class AbstractPluginHandle {

    public AbstractPluginHandle() {}

    public abstract String getId();

    /**
     * Loads the plugin instance.
     */
    public abstract AbstractPlugin load() throws PluginLoadException;

    /**
     * Callers must deal with four checked exceptions, one of which is a loading failure that a
     * lazy load could raise.
     */
    public abstract void invoke(String methodName, AbstractPluginCall call)
        throws PluginLoadException, InvalidPluginMethodException, InvocationTargetException, IllegalAccessException;

    public abstract AbstractPlugin loadInstance(AbstractPlugin instance);

    public abstract AbstractPlugin getInstance();

    public abstract Class<? extends AbstractPlugin> getPluginClass();

    public abstract Collection<PluginMethodHandle> getMethods();

    public abstract CapacitorPlugin getPluginAnnotation();

    /**
     * Returns the older NativePlugin annotation, next to the CapacitorPlugin one above.
     */
    public abstract NativePlugin getLegacyPluginAnnotation();
}
