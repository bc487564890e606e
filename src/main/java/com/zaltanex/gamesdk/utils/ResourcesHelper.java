/*
 * Looks up string resources by name through one shared instance that holds the application context
 * of the first caller; contexts passed in later calls are ignored.
 */
package com.zaltanex.gamesdk.utils;

import android.content.Context;

/**
 * Reads the app's resources by name.
 */
public class ResourcesHelper {
    private static ResourcesHelper instance;
    private final Context context;

    private ResourcesHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ResourcesHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ResourcesHelper(context);
        }
        return instance;
    }

    /** The string resource of that name, "" when there is none. */
    public String getString(String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        // getIdentifier returns 0 when no string has that name, and that maps to "".
        return id == 0 ? "" : context.getString(id);
    }
}
