/*
 * Keeps screen-to-screen state in static fields, which vanish with the process, and stores boolean
 * preferences in a private SharedPreferences file named after the package.
 */
package iscon.dev.magicbrush.config;

import android.content.Context;
import android.graphics.Bitmap;

/** State shared between the screens, and the app's boolean preferences. */
public class AppSettings {

    /** The picked photo, handed from screen to screen. */
    public static Bitmap appBitmap;

    /** The folder under external storage that saved images go to. */
    public static String appName = "MagicBrush";

    /** The app's name in the share text. */
    public static String defaultAppName = "Magic Brush";

    /** Set once the rate prompt has shown in this process. */
    public static boolean loaded = false;

    public static boolean getBooleanPref(Context context, String key) {
        // A key that was never written reads as false.
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static void putBooleanPref(Context context, String key, boolean value) {
        // apply writes to disk in the background, but a getBooleanPref right after already sees
        // the new value.
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }
}
