/*
 * Drives Gallery47524 and its detail screen under Robolectric on a 400×700 dp mdpi screen, where
 * density 1 makes dp equal px. The tests cover grid columns and spacing, background thumbnails,
 * tap to open with Up, the long-press menu, sharing through FileAssetProvider, and the wallpaper
 * path with its permission request, saved copy, MediaStore row, chooser and fallbacks. Grid
 * position p shows photo_{p+1}.jpg and thumb_{p+1}.jpg. Work posted to the main looper runs only
 * when idle() drains it.
 */
package com.garvevik.relaxing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.concurrent.CountDownLatch;

/** The gallery started and driven as its user does. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h700dp-mdpi")
public class GalleryTest {

    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Appending an asset path to this prefix gives the URI that FileAssetProvider opens.
     */
    private static final String PROVIDER = "content://com.garvevik.relaxing.provider.FileAssetProvider/";

    private final Application app = RuntimeEnvironment.getApplication();
    private Gallery47524 activity;
    private RecyclerView grid;

    /**
     * The flag is static, so a test that clears it would otherwise leave it cleared for later
     * tests.
     */
    @After
    public void restoreSettings() {
        WallpaperHelper.fallbackAllowed = true;
    }

    private void start() {
        // setup() takes the activity through create, start and resume and makes it visible, so the
        // grid has laid-out children to index.
        activity = Robolectric.buildActivity(Gallery47524.class).setup().get();
        grid = activity.findViewById(R.id.recycler);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ImageView thumbnail(final int position) {
        // Child index equals adapter position only while the grid is unscrolled, as it is in these
        // tests.
        return grid.getChildAt(position).findViewById(R.id.thumbnail);
    }

    /** Long-presses a cell and picks the context menu's item with that title. */
    private void pick(final int position, final int titleId) {
        grid.getChildAt(position).performLongClick();
        idle();
        // The menu is taken to be the newest dialog, an AlertDialog with a list.
        final ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Clicks every item whose text matches; with no match nothing is clicked and the test
        // fails on its later assertions.
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (items.getAdapter().getItem(i).toString().equals(app.getString(titleId))) {
                shadowOf(items).performItemClick(i);
            }
        }
        idle();
    }

    private byte[] asset(final String path) throws Exception {
        try (InputStream in = app.getAssets().open(path)) {
            return in.readAllBytes();
        }
    }

    private static byte[] read(final File file) throws Exception {
        try (InputStream in = new FileInputStream(file)) {
            return in.readAllBytes();
        }
    }

    /**
     * Saved copies land in the shared Pictures directory under Relaxing Wallpapers.
     */
    private static File wallpaperCopy(final String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Relaxing Wallpapers/" + name);
    }

    private static Intent chosen(final Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** The "Set as" chooser offers the saved copy of photo i through its MediaStore row. */
    private void assertWallpaperOffered(final String copyName, final int photo) throws Exception {
        final File copy = wallpaperCopy(copyName);
        assertArrayEquals(asset("Gallery47524/gallery_0/photo_" + photo + ".jpg"), read(copy));
        // Reads the first recorded insert, so the row check holds only for the first copy offered
        // in a test.
        final ContentValues row = shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals(copy.getAbsolutePath(), row.getAsString(MediaStore.Images.Media.DATA));
        // The chooser must be the next started activity, so anything started earlier has to be
        // cleared first.
        final Intent attach = chosen(shadowOf(activity).getNextStartedActivity());
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertTrue(attach.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
    }

    @Test
    public void startShowsTitleAndSpacedGridWithColumnsFromTheDisplay() {
        start();
        assertEquals("Relaxing Wallpapers", activity.getSupportActionBar().getTitle());
        // Four children, one per photo, laid out in a single row of four.
        assertEquals(4, grid.getChildCount());
        // 400 px wide: a third is 133 px, which fits 3.007 times, so 4 columns of 100 px.
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(100, thumbnail(0).getLayoutParams().width);
        // The gap is both neighbours' half spacing added together: 2 px from each side at density
        // 1.
        assertEquals(4, grid.getChildAt(1).getLeft() - grid.getChildAt(0).getRight());
    }

    @Test
    public void thumbnailsLoadInTheBackgroundOnlyIntoCellsStillWaitingThenFromTheCache() throws Exception {
        // Empties the singleton so that no thumbnail cached by an earlier test is a hit and every
        // cell queues a loader.
        ReflectionHelpers.setStaticField(ImageCache.class, "instance", null);
        final CountDownLatch release = new CountDownLatch(1);
        // This loader blocks on the latch, so the cache's one thread holds every loader that
        // start() queues until the latch opens.
        ImageCache.getInstance(app).load("held", new ThumbnailLoader(new ImageView(app), "held") {
            @Override
            public void run() {
                try {
                    release.await();
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        });
        start();
        // While the thread is blocked no thumbnail can arrive, so position 3 shows nothing and
        // keeps its path tag.
        assertNull(thumbnail(3).getDrawable());
        assertEquals("Gallery47524/gallery_0/thumb_4.jpg", thumbnail(3).getTag());
        // A different tag makes cell 0 look recycled, so its loader's post finds no match and
        // leaves the view alone.
        thumbnail(0).setTag("Gallery47524/gallery_0/other.jpg");
        release.countDown();
        // Polls up to 200 times at 10 ms, about two seconds, idling the main looper each time so
        // posted sets run.
        for (int tries = 0; tries < 200 && thumbnail(3).getDrawable() == null; tries++) {
            Thread.sleep(10);
            idle();
        }
        // Thumbnails are 120 px wide, and the cleared tag marks cell 3 as served.
        assertEquals(120, ((BitmapDrawable) thumbnail(3).getDrawable()).getBitmap().getWidth());
        assertNull(thumbnail(3).getTag());
        // Cell 0's bitmap was decoded and cached all the same; only the view was skipped.
        assertNull(thumbnail(0).getDrawable());

        // Cell 0's loader was queued before cell 3's on the one thread, so it has finished.
        // Rebinding position 0 now hits the cache and sets the image at once, clearing the tag.
        grid.getAdapter().onBindViewHolder(grid.getChildViewHolder(grid.getChildAt(0)), 0);
        assertNotNull(thumbnail(0).getDrawable());
        assertNull(thumbnail(0).getTag());
    }

    @Test
    public void tapOpensThePhotoAndUpLeadsBack() {
        start();
        grid.getChildAt(2).performClick();
        final Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Gallery47524_Content.class.getName(), open.getComponent().getClassName());
        assertEquals(2, open.getIntExtra("index_position", -1));

        // Builds the detail screen from the very intent the tap produced, so the extra travels as
        // it does in the app.
        final Gallery47524_Content content = Robolectric.buildActivity(Gallery47524_Content.class, open).setup().get();
        final ImageView photo = content.findViewById(R.id.photo);
        // Position 2 opens photo_3.jpg, a photo 480 px wide.
        assertEquals(480, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
        // As a detail screen it finishes on Up without starting any parent.
        assertTrue(content.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(content.isFinishing());
        assertNull(shadowOf(content).getNextStartedActivity());
    }

    @Test
    public void longPressShowsThePhotoMenu() {
        start();
        grid.getChildAt(1).performLongClick();
        idle();
        final AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Photo", shadowOf(menu).getTitle().toString());
        final ListView items = menu.getListView();
        assertEquals(2, items.getAdapter().getCount());
        assertEquals("Set as wallpaper", items.getAdapter().getItem(0).toString());
        assertEquals("Share", items.getAdapter().getItem(1).toString());
    }

    @Test
    public void shareHandsTheAssetToOtherAppsThroughTheProvider() throws Exception {
        start();
        pick(1, R.string.photo_context_menu_share);
        final Intent send = chosen(shadowOf(activity).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        final Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Position 1 maps to photo_2.jpg, whose asset path follows the provider prefix directly.
        assertEquals(PROVIDER + "Gallery47524/gallery_0/photo_2.jpg", stream.toString());
        // Reading through the content resolver goes through openAssetFile, so the bytes must equal
        // the asset's.
        try (InputStream in = app.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(asset("Gallery47524/gallery_0/photo_2.jpg"), in.readAllBytes());
        }
        assertEquals("image/jpeg", app.getContentResolver().getType(stream));
    }

    @Test(expected = FileNotFoundException.class)
    public void providerRefusesAMissingAsset() throws Exception {
        // The asset lookup fails and the provider rethrows the failure as FileNotFoundException.
        app.getContentResolver().openInputStream(Uri.parse(PROVIDER + "Gallery47524/gallery_0/none.jpg"));
    }

    @Test
    public void setAsWallpaperSavesACopyUnderAFreeNameAndOffersIt() throws Exception {
        // Granting the permission up front skips the request, so the pick saves straight away.
        shadowOf(app).grantPermissions(WRITE);
        start();
        pick(0, R.string.photo_context_menu_wallpaper);
        assertWallpaperOffered("wallpaper.jpg", 1);

        // With wallpaper.jpg taken, the second copy gets wallpaper1.jpg and the first file is left
        // unchanged.
        pick(1, R.string.photo_context_menu_wallpaper);
        assertArrayEquals(asset("Gallery47524/gallery_0/photo_2.jpg"), read(wallpaperCopy("wallpaper1.jpg")));
        assertArrayEquals(asset("Gallery47524/gallery_0/photo_1.jpg"), read(wallpaperCopy("wallpaper.jpg")));
    }

    @Test
    public void withNoSetAsAppTheFallbackOpensThePickerElseShowsTheFailure() {
        shadowOf(app).grantPermissions(WRITE);
        // checkActivities makes startActivity throw for intents that no registered activity
        // handles. Nothing takes "Set as", so the fallback runs, and with no picker either the
        // failure toast shows.
        shadowOf(app).checkActivities(true);
        start();
        pick(0, R.string.photo_context_menu_wallpaper);
        assertEquals("Failed to set wallpaper", ShadowToast.getTextOfLatestToast());

        // Registering a picker for ACTION_SET_WALLPAPER lets the fallback start it on the next
        // pick.
        final ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new android.content.pm.ActivityInfo();
        picker.activityInfo.packageName = "android";
        picker.activityInfo.name = "WallpaperPicker";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SET_WALLPAPER), picker);
        pick(0, R.string.photo_context_menu_wallpaper);
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void withoutFallbackTheWallpaperIsSetDirectlyAndEachChangeToastsOnce() {
        shadowOf(app).grantPermissions(WRITE);
        shadowOf(app).checkActivities(true);
        // Without the fallback the photo goes straight to WallpaperManager, and the shadow keeps
        // the bitmap for the system flag.
        WallpaperHelper.fallbackAllowed = false;
        start();
        pick(3, R.string.photo_context_menu_wallpaper);
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertEquals(0, ShadowToast.shownToastCount());

        // Two change broadcasts give one toast: only the first after the set is answered.
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());
    }

    /** The gallery with its first photo named "photo_5": no extension, and no such asset. */
    public static class ExtensionlessPhoto extends Gallery47524 {
        /**
         * Built once, so every getResources call returns the same wrapper.
         */
        private Resources resources;

        @Override
        public Resources getResources() {
            if (resources == null) {
                final Resources real = super.getResources();
                resources = new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
                    @Override
                    public String[] getStringArray(final int id) {
                        final String[] entries = super.getStringArray(id);
                        if (id == R.array.Gallery47524_photo_files) {
                            entries[0] = "photo_5";
                        }
                        return entries;
                    }
                };
            }
            return resources;
        }
    }

    @Test
    public void aPhotoNamedWithoutAnExtensionShowsTheFailureWhenItCannotBeCopied() {
        shadowOf(app).grantPermissions(WRITE);
        activity = Robolectric.buildActivity(ExtensionlessPhoto.class).setup().get();
        grid = activity.findViewById(R.id.recycler);
        pick(0, R.string.photo_context_menu_wallpaper);
        // Copying photo_5 fails, so the failure toast shows and no chooser starts.
        assertEquals("Failed to set wallpaper", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void withoutPermissionItIsAskedForAndAGrantResumesTheSamePhoto() throws Exception {
        start();
        // Without the permission, the pick asks for it instead of saving.
        pick(2, R.string.photo_context_menu_wallpaper);
        // Request code 2 is what the result call below must pass back for the app to resume.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[] {WRITE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Clears anything started so far so the chooser is the next started activity.
        shadowOf(activity).clearNextStartedActivities();

        shadowOf(app).grantPermissions(WRITE);
        // The grant resumes the pending photo: position 2, photo_3.jpg.
        activity.onRequestPermissionsResult(2, new String[] {WRITE}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertWallpaperOffered("wallpaper.jpg", 3);
    }

    @Test
    public void theRationaleAsksOnOkAndADenialDoesNothing() {
        // With the rationale flag set, the pick shows the explanation dialog first and requests
        // nothing yet.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        start();
        pick(2, R.string.photo_context_menu_wallpaper);
        final android.support.v7.app.AlertDialog rationale = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.file_save_permission_request),
                ((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(activity).getLastRequestedPermission());

        final View ok = rationale.getButton(DialogInterface.BUTTON_POSITIVE);
        // OK on the rationale makes the request, again with code 2.
        ok.performClick();
        idle();
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);

        shadowOf(activity).clearNextStartedActivities();
        // A denial starts nothing and writes no copy.
        activity.onRequestPermissionsResult(2, new String[] {WRITE}, new int[] {PackageManager.PERMISSION_DENIED});
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(wallpaperCopy("wallpaper.jpg").exists());
    }
}
