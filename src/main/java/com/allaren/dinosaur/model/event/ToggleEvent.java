/*
 * An immutable carrier of one enabled flag, fixed at construction.
 */
package com.allaren.dinosaur.model.event;

public class ToggleEvent {
    private boolean enabled;

    public ToggleEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
