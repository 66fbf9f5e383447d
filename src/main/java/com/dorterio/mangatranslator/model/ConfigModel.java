/*
 * Immutable settings bundle built once with all four values. There are no setters, so a changed
 * setting means building a new ConfigModel.
 */
package com.dorterio.mangatranslator.model;

/** Capture browser settings: manual capture, start at top, jump a page, interval in ms. */
public class ConfigModel {
    private final boolean manual;
    private final boolean startTop;
    private final boolean jumpPage;
    /**
     * Stored as given with no range check, so zero or negative values pass through.
     */
    private final int interval;

    public ConfigModel(boolean manual, boolean startTop, boolean jumpPage, int interval) {
        this.manual = manual;
        this.startTop = startTop;
        this.jumpPage = jumpPage;
        this.interval = interval;
    }

    public boolean isManual() {
        return manual;
    }

    public boolean isStartTop() {
        return startTop;
    }

    public boolean isJumpPage() {
        return jumpPage;
    }

    public int getInterval() {
        return interval;
    }
}
