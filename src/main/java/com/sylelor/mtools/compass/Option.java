/*
 * Holds a name and an enabled flag, set by the constructor and read through getters.
 */
package com.sylelor.mtools.compass;

public class Option {
    String name;
    boolean enabled;

    public Option(String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }

}
