package com.getcapacitor;

/**
 * The app's state as the bridge sees it: whether it is in the foreground.
 */
public class App {

    private boolean isActive = false;

    public boolean isActive() {
        return isActive;
    }

    /**
     * The bridge sets this true on resume and false on pause.
     */
    public void fireStatusChange(boolean isActive) {
        this.isActive = isActive;
    }
}
