package com.facebook.internal;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Facebook SDK's app settings cache: the settings stored for an app id, or
 * settings with no option.
 */
public final class FetchedAppSettingsManager {
    public static final Map<String, FetchedAppSettings> settings = new HashMap<>();

    public static FetchedAppSettings getAppSettingsWithoutQuery(String applicationId) {
        FetchedAppSettings appSettings = settings.get(applicationId);
        // An app id with nothing stored gives settings with no option here, where the SDK returns
        // null.
        return appSettings != null ? appSettings : new FetchedAppSettings(EnumSet.noneOf(SmartLoginOption.class));
    }
}
