package com.facebook.internal;

import java.util.EnumSet;

/**
 * Stand-in for the Facebook SDK's fetched app settings.
 */
public final class FetchedAppSettings {
    private final EnumSet<SmartLoginOption> smartLoginOptions;

    /**
     * Holds only the smart login options, where the SDK's class also carries the app's other
     * fetched settings.
     */
    public FetchedAppSettings(EnumSet<SmartLoginOption> smartLoginOptions) {
        this.smartLoginOptions = smartLoginOptions;
    }

    public EnumSet<SmartLoginOption> getSmartLoginOptions() {
        return smartLoginOptions;
    }
}
