/*
 * Status settings whose enabled flag and level are fixed by the constructors, while timestamp and
 * name stay changeable through setters.
 */
package com.dorvania.yicamera.event;

public class StatusConfig {
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_FIRST = 1;
    public static final int MODE_SECOND = 2;
    private boolean enabled = false;
    private int level = 0;
    private long timestamp = 0;
    private String name = "";

    /**
     * The constructors chain down to the two-argument one, so the no-argument form gives disabled
     * with level MODE_DEFAULT.
     */
    public StatusConfig() {
        this(false);
    }

    public StatusConfig(boolean enabled) {
        this(enabled, MODE_DEFAULT);
    }

    /**
     * Stores level as given without checking it against the MODE_ constants, so any int is
     * accepted.
     */
    public StatusConfig(boolean enabled, int level) {
        this.enabled = enabled;
        this.level = level;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getLevel() {
        return level;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getName() {
        return name;
    }
}
