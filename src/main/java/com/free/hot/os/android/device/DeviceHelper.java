/*
 * Answers device questions from the android.os.Build fields.
 */
package com.free.hot.os.android.device;

import android.content.Context;
import android.os.Build;

/** Facts about the device the reader runs on. */
public final class DeviceHelper {
    private DeviceHelper() {
    }

    /** Whether the device's brand or maker is the given one (case ignored), e.g. "Meizu". */
    public static boolean isBrand(Context context, String brand) {
        if (brand == null) {
            return false;
        }
        // Matches when either the brand or the manufacturer equals the name. The context argument
        // is not used.
        return brand.equalsIgnoreCase(Build.BRAND) || brand.equalsIgnoreCase(Build.MANUFACTURER);
    }
}
