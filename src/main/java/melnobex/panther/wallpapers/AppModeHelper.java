/*
 * Holds the fixed wallpaper-mode flag; as the constant stands, isWallpaperDisabled returns false.
 */
package melnobex.panther.wallpapers;

/**
 * The app's mode settings.
 */
public final class AppModeHelper {
    // This app is a wallpaper gallery: setting wallpapers is on
    private static final boolean WALLPAPER_DISABLED = false;

    public static boolean isWallpaperDisabled() {
        return WALLPAPER_DISABLED;
    }
}
