// Test-only placeholder: Robolectric 4.18.1's ShadowWallpaperManager names this Android 16 class
// in its method signatures, and SDK 35's android-all lacks it, so WallpaperManager fails to load
// under test. Nothing calls it on SDK 35; it only has to exist.
package android.app.wallpaper;

/**
 * The full name must match what the shadow's signatures refer to; the class needs no members.
 */
public final class WallpaperDescription {
}
