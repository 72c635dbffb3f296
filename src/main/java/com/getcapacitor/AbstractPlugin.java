package com.getcapacitor;

import android.content.Intent;
import android.content.res.Configuration;

/**
 * The base of every plugin as the bridge sees it: wiring, loading and the host's lifecycle. The
 * lifecycle hooks do nothing unless a plugin overrides them.
 */
public abstract class AbstractPlugin {

    /**
     * The bridge hands itself over here; the plugin reaches its context and activity through it.
     */
    public abstract void setBridge(AbstractBridge bridge);

    public abstract void setPluginHandle(AbstractPluginHandle handle);

    /**
     * Called once the plugin is wired to its bridge.
     */
    public abstract void load();

    /**
     * Registers the plugin's activity-result and permission launchers; this must happen before
     * the activity starts.
     */
    public abstract void initializeActivityLaunchers();

    /**
     * Drops every listener the page added, as happens when a new page starts.
     */
    public abstract void removeAllListeners();

    /**
     * The bridge relays these hooks to every registered plugin instance; each is empty here, so a
     * plugin overrides only the ones it needs.
     */
    public void handleOnStart() {}

    public void handleOnRestart() {}

    public void handleOnResume() {}

    public void handleOnPause() {}

    public void handleOnStop() {}

    public void handleOnDestroy() {}

    public void handleOnNewIntent(Intent intent) {}

    public void handleOnConfigurationChanged(Configuration newConfig) {}

    /**
     * Reaches a plugin only when its NativePlugin annotation lists the request code.
     */
    @Deprecated
    public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {}

    @Deprecated
    public void handleRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}
}
