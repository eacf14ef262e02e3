/*
 * Fixed flags for the wallpaper flow, both false as they stand, plus a helper that opens the
 * system's wallpaper picker with ACTION_SET_WALLPAPER.
 */
package melnobex.panther.wallpapers;

import android.app.Activity;
import android.content.Intent;

/**
 * The app's settings for the wallpaper flow.
 */
public final class SettingsHelper {
    // Offer the "set as" chooser on old devices too, instead of setting the wallpaper directly
    private static final boolean CHOOSER_FORCED = false;
    // Send the user to the system's wallpaper picker when no app takes the chooser
    private static final boolean WALLPAPER_FALLBACK = false;

    public static boolean isChooserForced() {
        return CHOOSER_FORCED;
    }

    public static boolean hasWallpaperFallback() {
        return WALLPAPER_FALLBACK;
    }

    public static void showWallpaperFallback(Activity activity) {
        // Starts the intent without a resolve check, so a device with no handler for the action
        // throws ActivityNotFoundException.
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
