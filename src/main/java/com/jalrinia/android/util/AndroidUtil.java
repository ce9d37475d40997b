/*
 * Static helpers that resolve resources of the host app by name at run time, using the context's
 * package name, and read the app's icon resource.
 */
package com.jalrinia.android.util;

import android.content.Context;
import android.content.pm.PackageManager;

public final class AndroidUtil {

    private AndroidUtil() { }

    /**
     * Looks up the string resource named key in the app's package and formats it with args.
     */
    public static String buildStringByResourceName(Context context, String key, String[] args) {
        int resId = getResourceIdByName(context, key, "string");
        // If the name is unknown, resId is 0 and getString throws Resources.NotFoundException;
        // args fill the format placeholders in order.
        return context.getString(resId, (Object[]) args);
    }

    /**
     * Gives 0 when the app has no resource of that name and type.
     */
    public static int getResourceIdByName(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getApplicationIconResId(Context context) throws PackageManager.NameNotFoundException {
        // Reads the icon from the app's own ApplicationInfo; this is 0 if the app declares no
        // icon.
        return context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).icon;
    }
}
