package com.dordedex.axiom.galaxy.pro.util;

import android.content.Context;

/**
 * Tells the supported devices by name: a name passes when it starts with an entry of the array.
 */
public class DeviceFilterUtil {

    public static boolean matchesFilter(Context context, String name, int arrayRes) {
        // A null name never passes. An empty prefix in the array passes every other name.
        if (name == null) {
            return false;
        }
        for (String prefix : context.getResources().getStringArray(arrayRes)) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}
