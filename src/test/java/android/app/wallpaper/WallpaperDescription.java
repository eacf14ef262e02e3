package android.app.wallpaper;

/**
 * Host patch, test only: Robolectric 4.18.1's wallpaper shadow names this class of a later SDK, which the
 * SDK 35 jar lacks; without it WallpaperManager fails to load under the host.
 */
public final class WallpaperDescription {
}
