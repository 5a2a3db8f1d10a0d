package com.soldanor.core.scheduling;

/**
 * Creates the settings of the polling loops.
 */
public class SchedulingSettingsFactory {

    private static final SchedulingSettingsFactory instance = new SchedulingSettingsFactory();

    public static SchedulingSettingsFactory getInstance() {
        return instance;
    }

    public SchedulingSettings createSettings() {
        return new SchedulingSettings();
    }
}
