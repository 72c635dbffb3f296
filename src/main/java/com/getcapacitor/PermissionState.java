/*
 * Four permission states, each printed as its lowercase text, which checkPermissions sends to the
 * page.
 */
package com.getcapacitor;

public enum PermissionState {
    GRANTED("granted"),
    DENIED("denied"),
    PROMPT("prompt"),
    PROMPT_WITH_RATIONALE("prompt-with-rationale");

    /**
     * Returned by toString, so the page sees this text rather than the constant's name.
     */
    private final String state;

    PermissionState(String state) {
        this.state = state;
    }

    @Override
    public String toString() {
        return state;
    }
}
