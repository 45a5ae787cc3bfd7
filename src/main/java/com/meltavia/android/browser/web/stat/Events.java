package com.meltavia.android.browser.web.stat;

/**
 * define the Events to use.
 *
 */
public interface Events {

    /**
     * Install Event. Track install and firstly start.
     */
    public final static String installEvent = "tb_install";

    /**
     * Activity event, reported at most once every 24 hours
     */
    public final static String activityEvent = "tb_activity";

    /**
     * Launch Event.
     */
    public final static String startEvent = "tb_start";

    /**
     * Event names are the strings passed to FAStats, so changing a value here starts a new event
     * rather than renaming the old one.
     */
    public final static String appEvent = "tb_app";

    public final static String shortcutEvent = "tb_shortcut";

    /**
     * Click Event. Tracks the field: click action
     */
    public final static String clickEvent = "tb_click";
}
