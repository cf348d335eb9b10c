package com.mirivan.android.c2dm.impl.utils;

import android.content.Context;

/**
 * Looks resources up by name in the application's own package, so the library needs no R class.
 */
public class ResourcesUtils {
    private ResourcesUtils() {
    }

    public static int getDrawableResourcesID(final Context context, final String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static String getStringResource(final String name, final Context context) {
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }
}
