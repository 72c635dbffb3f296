/*
 * Wraps one plugin class for the bridge. The constructor reads its @CapacitorPlugin or
 * @NativePlugin annotation to derive the id and indexes its public @PluginMethod methods by name.
 * The plugin instance is created lazily by load or supplied through the second constructor. invoke
 * loads the instance first, then looks up the method and calls it reflectively with the call
 * object.
 */
package com.sytebex.androidview;

import com.getcapacitor.AbstractBridge;
import com.getcapacitor.AbstractPlugin;
import com.getcapacitor.AbstractPluginCall;
import com.getcapacitor.AbstractPluginHandle;
import com.getcapacitor.InvalidPluginMethodException;
import com.getcapacitor.NativePlugin;
import com.getcapacitor.PluginLoadException;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.PluginMethodHandle;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class PluginHandle extends AbstractPluginHandle {

    private final AbstractBridge bridge;
    private final Class<? extends AbstractPlugin> pluginClass;
    private final CapacitorPlugin pluginAnnotation;
    private final NativePlugin legacyPluginAnnotation;
    private final String pluginId;
    private final Map<String, PluginMethodHandle> pluginMethods = new HashMap<>();
    /**
     * Null until load or loadInstance runs; after that, load returns it unchanged.
     */
    private AbstractPlugin instance;

    public PluginHandle(AbstractBridge bridge, Class<? extends AbstractPlugin> pluginClass) throws PluginLoadException {
        this.bridge = bridge;
        this.pluginClass = pluginClass;
        this.pluginAnnotation = pluginClass.getAnnotation(CapacitorPlugin.class);
        this.legacyPluginAnnotation = pluginClass.getAnnotation(NativePlugin.class);
        if (pluginAnnotation == null && legacyPluginAnnotation == null) {
            throw new PluginLoadException(pluginClass.getName() + " has neither @CapacitorPlugin nor @NativePlugin, so it is no plugin");
        }
        // When both annotations are present, @CapacitorPlugin supplies the name.
        String name = pluginAnnotation != null ? pluginAnnotation.name() : legacyPluginAnnotation.name();
        // An empty name falls back to the class's simple name, so a class EchoPlugin annotated
        // with name "" gets the id EchoPlugin.
        this.pluginId = name.isEmpty() ? pluginClass.getSimpleName() : name;
        // getMethods lists public methods only, inherited ones included, so a non-public
        // @PluginMethod is never indexed.
        for (Method method : pluginClass.getMethods()) {
            PluginMethod annotation = method.getAnnotation(PluginMethod.class);
            if (annotation != null) {
                // Keyed by method name alone, so overloads of one name collapse to whichever
                // getMethods returns last, an order Java leaves unspecified.
                pluginMethods.put(method.getName(), new PluginMethodHandle(method, annotation));
            }
        }
    }

    public PluginHandle(AbstractBridge bridge, AbstractPlugin instance) throws PluginLoadException {
        this(bridge, instance.getClass());
        loadInstance(instance);
    }

    @Override
    public String getId() {
        return pluginId;
    }

    @Override
    public AbstractPlugin load() throws PluginLoadException {
        if (instance != null) {
            return instance;
        }
        try {
            // Needs an accessible no-argument constructor; a missing one or an exception thrown by
            // it surfaces as PluginLoadException.
            return loadInstance(pluginClass.getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            throw new PluginLoadException(e);
        }
    }

    @Override
    public void invoke(String methodName, AbstractPluginCall call)
        throws PluginLoadException, InvalidPluginMethodException, InvocationTargetException, IllegalAccessException {
        // Sets instance before the lookup; a failed load propagates before the method name is
        // checked.
        load();
        PluginMethodHandle method = pluginMethods.get(methodName);
        if (method == null) {
            throw new InvalidPluginMethodException("No method " + methodName + " found for plugin " + pluginId);
        }
        // An exception thrown by the plugin method arrives wrapped in InvocationTargetException.
        method.getMethod().invoke(instance, call);
    }

    @Override
    public AbstractPlugin loadInstance(AbstractPlugin instance) {
        // The handle and the bridge are set before the plugin's own load runs, so that hook can
        // already use them; calling this again replaces the stored instance.
        this.instance = instance;
        instance.setPluginHandle(this);
        instance.setBridge(bridge);
        instance.initializeActivityLaunchers();
        instance.load();
        return instance;
    }

    @Override
    public AbstractPlugin getInstance() {
        return instance;
    }

    @Override
    public Class<? extends AbstractPlugin> getPluginClass() {
        return pluginClass;
    }

    @Override
    public Collection<PluginMethodHandle> getMethods() {
        // A view of the map's values, not a copy.
        return pluginMethods.values();
    }

    @Override
    public CapacitorPlugin getPluginAnnotation() {
        return pluginAnnotation;
    }

    @Override
    public NativePlugin getLegacyPluginAnnotation() {
        return legacyPluginAnnotation;
    }
}
