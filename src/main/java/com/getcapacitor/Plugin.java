/*
 * Wires a plugin to the bridge and its handle, keeps the page's event listeners per event name,
 * and carries activity and permission requests over to named callback methods. A request saves its
 * call with the bridge and records the call's callback id and the callback method name in fields.
 * When the launcher fires, the call is taken back by that id and the named method is invoked
 * reflectively. Each kind of request keeps one pair of such fields, so only the latest request of
 * that kind is remembered. initializeActivityLaunchers must run before either request method,
 * since both use the launchers it creates.
 */
package com.getcapacitor;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.getcapacitor.annotation.CapacitorPlugin;
import com.getcapacitor.annotation.Permission;
import com.getcapacitor.annotation.PermissionCallback;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;

/**
 * The base class of a plugin: its methods annotated with {@link PluginMethod} are called from the
 * page, and it sends events to the page's listeners.
 */
public class Plugin extends AbstractPlugin {

    private AbstractBridge bridge;
    private AbstractPluginHandle handle;
    /**
     * Listener calls keyed by event name. Each list is copy-on-write, so removeListener can remove
     * from it while iterating and notifyListeners can send while others register.
     */
    private final Map<String, List<PluginCall>> eventListeners = new ConcurrentHashMap<>();
    // Events sent while nobody listened, kept for the first listener of that event.
    private final Map<String, List<JSObject>> retainedEvents = new ConcurrentHashMap<>();
    /**
     * Both launchers stay null until initializeActivityLaunchers runs.
     */
    private ActivityResultLauncher<Intent> activityLauncher;
    private ActivityResultLauncher<String[]> permissionLauncher;
    /**
     * Callback id and method name of the latest activity request, read when its result arrives; a
     * newer request replaces them.
     */
    private String activityCallId;
    private String activityCallbackName;
    private String permissionCallId;
    private String permissionCallbackName;

    @Override
    public void setBridge(AbstractBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void setPluginHandle(AbstractPluginHandle handle) {
        this.handle = handle;
    }

    public AbstractBridge getBridge() {
        return bridge;
    }

    public Context getContext() {
        return bridge.getContext();
    }

    public AppCompatActivity getActivity() {
        return bridge.getActivity();
    }

    @Override
    public void load() {}

    @Override
    public void initializeActivityLaunchers() {
        // The ActivityResult is passed as a second argument, so the named callback must take two
        // parameters. takeCall also releases the saved call.
        activityLauncher = bridge.registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> runCallback(activityCallbackName, takeCall(activityCallId, false), result)
        );
        // The answer maps each requested permission to whether it was granted. After validation
        // the callback gets only the call, so it must take one parameter, as checkPermissions
        // does.
        permissionLauncher = bridge.registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), result -> {
            PluginCall call = takeCall(permissionCallId, true);
            if (call != null && bridge.validatePermissions(this, call, result)) {
                runCallback(permissionCallbackName, call);
            }
        });
    }

    /**
     * Starts the activity; its result goes to the plugin's {@code @ActivityCallback} method of the
     * given name, with the call.
     */
    public void startActivityForResult(PluginCall call, Intent intent, String callbackName) {
        // Saving first lets takeCall find the call by its callback id when the result comes back.
        bridge.saveCall(call);
        activityCallId = call.getCallbackId();
        activityCallbackName = callbackName;
        activityLauncher.launch(intent);
    }

    public void requestPermissionForAlias(String alias, PluginCall call, String callbackName) {
        requestPermissionForAliases(new String[] { alias }, call, callbackName);
    }

    /**
     * Asks for the Android permissions behind the aliases; the answer goes to the plugin's
     * {@code @PermissionCallback} method of the given name, with the call.
     */
    public void requestPermissionForAliases(String[] aliases, PluginCall call, String callbackName) {
        // Each alias is matched against every declared Permission, so an unknown alias adds
        // nothing and a permission shared by two requested aliases appears twice; alias "a"
        // declared with two strings yields a two-element request.
        List<String> permissions = new ArrayList<>();
        for (String alias : aliases) {
            for (Permission permission : getPermissions()) {
                if (permission.alias().equals(alias)) {
                    permissions.addAll(List.of(permission.strings()));
                }
            }
        }
        // The bridge holds the call until the answer removes it through getPermissionCall.
        bridge.savePermissionCall(call);
        permissionCallId = call.getCallbackId();
        permissionCallbackName = callbackName;
        permissionLauncher.launch(permissions.toArray(new String[0]));
    }

    public PermissionState getPermissionState(String alias) {
        return getPermissionStates().get(alias);
    }

    public Map<String, PermissionState> getPermissionStates() {
        return bridge.getPermissionStates(this);
    }

    /**
     * Also serves as the permission callback of requestPermissions, which is why it takes the call
     * alone.
     */
    @PluginMethod
    @PermissionCallback
    public void checkPermissions(PluginCall call) {
        JSObject states = new JSObject();
        for (Map.Entry<String, PermissionState> state : getPermissionStates().entrySet()) {
            states.put(state.getKey(), state.getValue().toString());
        }
        call.resolve(states);
    }

    /**
     * Asks for the aliases in the call's "permissions" list, or for all of the plugin's, then
     * answers as checkPermissions does.
     */
    @PluginMethod
    public void requestPermissions(PluginCall call) {
        // Null when the option is missing or not an array; otherwise a fresh copy of the option.
        JSArray requested = call.getArray("permissions");
        List<String> aliases = new ArrayList<>();
        try {
            if (requested != null) {
                aliases = requested.toList();
            }
        } catch (JSONException e) {
            call.reject("The permissions list is invalid.", e);
            return;
        }
        // Only a missing list means every declared alias; an empty list stays empty.
        if (requested == null) {
            for (Permission permission : getPermissions()) {
                aliases.add(permission.alias());
            }
        }
        // Naming checkPermissions makes the answer resolve with the updated state of every alias.
        requestPermissionForAliases(aliases.toArray(new String[0]), call, "checkPermissions");
    }

    @PluginMethod(returnType = PluginMethod.RETURN_CALLBACK)
    public void addListener(PluginCall call) {
        String eventName = call.getString("eventName");
        // Keep-alive lets this one call be resolved once per event and makes callPluginMethod save
        // it with the bridge.
        call.setKeepAlive(true);
        eventListeners.computeIfAbsent(eventName, name -> new CopyOnWriteArrayList<>()).add(call);
        // Retained events are removed as they are handed over, so only this first listener gets
        // them, in the order they were sent.
        List<JSObject> retained = retainedEvents.remove(eventName);
        if (retained != null) {
            for (JSObject data : retained) {
                call.resolve(data);
            }
        }
    }

    @PluginMethod(returnType = PluginMethod.RETURN_NONE)
    public void removeListener(PluginCall call) {
        // A missing event name becomes the empty name, which finds no list unless one was
        // registered under it; the call resolves either way.
        List<PluginCall> listeners = eventListeners.get(call.getString("eventName", ""));
        String callbackId = call.getString("callbackId");
        if (listeners != null) {
            for (PluginCall listener : listeners) {
                // Listeners are matched by callback id; release also drops the call from the
                // bridge's saved calls.
                if (listener.getCallbackId().equals(callbackId)) {
                    listeners.remove(listener);
                    listener.release(bridge);
                }
            }
        }
        call.resolve();
    }

    @Override
    public void removeAllListeners() {
        // Listeners are dropped without release, and retained events are kept.
        eventListeners.clear();
    }

    public void notifyListeners(String eventName, JSObject data) {
        notifyListeners(eventName, data, false);
    }

    /**
     * Sends the event to each listener of it; with none, a retained event waits for the first.
     */
    public void notifyListeners(String eventName, JSObject data, boolean retainUntilRegistered) {
        List<PluginCall> listeners = eventListeners.get(eventName);
        if (listeners == null || listeners.isEmpty()) {
            if (retainUntilRegistered) {
                // Without the flag an event nobody listens to is lost; with it, events pile up in
                // order until addListener takes them.
                retainedEvents.computeIfAbsent(eventName, name -> new CopyOnWriteArrayList<>()).add(data);
            }
            return;
        }
        for (PluginCall listener : listeners) {
            listener.resolve(data);
        }
    }

    private Permission[] getPermissions() {
        // A plugin without the annotation has no permission aliases.
        CapacitorPlugin annotation = handle.getPluginAnnotation();
        return annotation != null ? annotation.permissions() : new Permission[0];
    }

    private PluginCall takeCall(String callbackId, boolean permissionCall) {
        // Permission calls are removed from the bridge as they are read; activity calls are read
        // and then released from the saved calls.
        if (permissionCall) {
            return (PluginCall) bridge.getPermissionCall(callbackId);
        }
        AbstractPluginCall call = bridge.getSavedCall(callbackId);
        bridge.releaseCall(callbackId);
        return (PluginCall) call;
    }

    /**
     * Calls the plugin's method of that name, found on its class or a superclass, with the call
     * first; a failure there rejects the call.
     */
    private void runCallback(String methodName, PluginCall call, Object... more) {
        // Nothing is answered when no call was found under the recorded id.
        if (call == null) {
            return;
        }
        // The call always comes first, so an activity result gives two arguments and a permission
        // answer one.
        Object[] args = new Object[more.length + 1];
        args[0] = call;
        System.arraycopy(more, 0, args, 1, more.length);
        // Walks from the plugin's own class up to Object. The first declared method with that name
        // and argument count is invoked, and parameter types are not compared.
        for (Class<?> type = getClass(); type != null; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                if (method.getName().equals(methodName) && method.getParameterCount() == args.length) {
                    try {
                        // Lets private and protected callback methods be invoked.
                        method.setAccessible(true);
                        method.invoke(this, args);
                    } catch (ReflectiveOperationException e) {
                        call.reject("The callback " + methodName + " failed.", e);
                    }
                    return;
                }
            }
        }
        // Reached only when no class in the chain declares a matching method.
        call.reject("No callback method " + methodName + " on plugin " + handle.getId());
    }
}
