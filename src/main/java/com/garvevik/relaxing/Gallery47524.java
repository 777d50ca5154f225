/*
 * Shows the bundled photos as a grid of thumbnails. A tap opens a detail screen, and a long press
 * offers sharing or setting the photo as wallpaper. For wallpaper, the context-menu handler stores
 * the position and gets write-storage permission first. setWallpaper then either streams the asset
 * straight to WallpaperManager, or copies it into public Pictures storage, looks up or creates its
 * media store row and offers a "set as" chooser. The wallpaperPending flag links that code to a
 * receiver, registered in onCreate and unregistered in onDestroy, which confirms the change with a
 * toast.
 */
package com.garvevik.relaxing;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The activity is also the ItemClickListener handed to PhotoAdapter, so thumbnail taps come back
 * to onItemClick here.
 */
public class Gallery47524 extends AndromoActivity implements ItemClickListener {

    private static final int WALLPAPER_MENU_GROUP = 1;
    private static final int SHARE_MENU_GROUP = 3;
    private static final int WRITE_EXTERNAL_STORAGE_REQUEST_SETWALLPAPER = 2;

    /**
     * Static, so every instance and the nested ThumbnailHolder read the same value. It is fixed
     * once when the class loads, from the result of MarketLauncher.isRestricted(), and it hides
     * the wallpaper menu entry when false.
     */
    private static boolean wallpaperEnabled = !MarketLauncher.isRestricted();
    private static boolean shareEnabled = true;

    private static AndromoActivity.Helper helper = new AndromoActivity.Helper();

    protected RecyclerView recyclerView;
    PhotoAdapter adapter;
    protected RecyclerView.LayoutManager layoutManager;

    /**
     * itemWidth and spanCount are worked out in onCreate from the display size, and itemWidth is
     * passed to the adapter as the square thumbnail size.
     */
    private int itemWidth = 0;
    private int spanCount = 0;
    private int layoutType = 1; // 0: list, 1: grid

    int contentId = -1;
    private int selectedIndex = -1;

    /**
     * Set to true just before a wallpaper is written directly, and cleared on failure or once the
     * change broadcast arrives, so the success toast shows at most once per attempt.
     */
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

    /**
     * Receives ACTION_WALLPAPER_CHANGED. It only reacts while a direct write from this activity is
     * pending, so wallpaper changes made by other apps produce no toast.
     */
    final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(final Context context, final Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * pendingAction holds the permission request code and pendingPosition the photo index. They
     * carry the user's choice across the asynchronous permission request to
     * onRequestPermissionsResult.
     */
    int pendingAction;
    private int pendingPosition;

    private Uri saveImage(final int selectedIndex, final boolean isWallpaper) {

        final String imageUri = getPhotoPath(selectedIndex);
        File file = null;
        Uri fileUri = null;
        // Defaults used when the asset name has no usable last segment or extension.
        String file_name = "image";
        String file_extension = ".jpg";
        if (!imageUri.isEmpty()) {
            fileUri = Uri.parse(imageUri);
            if (fileUri != null) {
                file_name = fileUri.getLastPathSegment();
                if (file_name != null && file_name.contains(".")) {
                    file_extension = file_name.substring(file_name.lastIndexOf("."));
                }
                // For a wallpaper the base name is replaced with "wallpaper" and only the
                // extension is kept. For example, asset segment "sea.png" gives base "wallpaper"
                // and extension ".png", and a segment with no dot gives ".jpg".
                if (isWallpaper) {
                    if (file_name != null && file_name.contains(".")) {
                        file_extension = file_name.substring(file_name.lastIndexOf("."));
                    } else {
                        file_extension = ".jpg";
                    }
                    file_name = "wallpaper";
                } else {
                    if (file_name == null || "".equals(file_name)) {
                        file_name = "image";
                        file_extension = ".jpg";
                    }
                }

                File root;
                // API level 8 and up use the platform's public Pictures directory. Older devices
                // build the same path by hand from the storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    root = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Relaxing Wallpapers");
                } else {
                    root = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Relaxing Wallpapers");
                }

                if(!root.exists()) {
                    root.mkdirs();
                }

                String imagesFolderAbsolute = root.getAbsolutePath();

                if (imagesFolderAbsolute != null) {
                    // Picks a free name in the folder, so a new copy never overwrites an earlier
                    // one.
                    imagesFolderAbsolute = uniqueFileUri(imagesFolderAbsolute, file_name, file_extension);
                }

                if (imagesFolderAbsolute != null) {
                    fileUri = Uri.parse(imagesFolderAbsolute);
                    if (fileUri != null) {
                        file = new File(fileUri.getPath());
                    }
                } else {
                    fileUri = null;
                }

                if (file != null) {
                    try {
                        final AssetManager assetManager = getResources().getAssets();
                        // AssetManager.openFd only works on assets stored uncompressed in the APK.
                        // Otherwise it throws an IOException, the copy is skipped and the failure
                        // is shown.
                        AssetFileDescriptor fd = assetManager.openFd(imageUri);
                        copyAsset(fd, file);
                        // Lets the media scanner index the copied file, so it appears in gallery
                        // apps and can be found through MediaStore.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }

        }
        // fileUri still holds the parsed asset Uri if building the file failed before it was
        // reassigned.
        return fileUri;
    }

    private static Uri findMediaUri(final Context context, File file) {
        String filePath = file.getAbsolutePath();
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID },
                MediaStore.Images.Media.DATA + "=? ",
                new String[] { filePath }, null);
        if (cursor != null && cursor.moveToFirst()) {
            int fileId = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(fileId));
        }
        if (cursor != null) {
            cursor.close();
        }
        // The scanner broadcast from saveImage may not have run yet, so a missing row is created
        // here directly.
        if (file.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, filePath);
            return contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        return null;
    }


    private static String uniqueFileUri(final String folderPath, String filename, String extension) {

        String filePath = filename + extension;
        File file = new File(folderPath, filePath);
        int tryCount = 0;
        while (file.exists()) {
            tryCount++;
            filePath = filename + tryCount + extension;
            file = new File(folderPath, filePath);
        }

        // Nothing is created here. Another writer could take the name before the copy, so the name
        // is only free at the moment of checking.
        return "file://" + folderPath + File.separator + filePath;
    }

    /**
     * Streams the asset into dest through an 8 KiB buffer until read returns -1. Any IOException
     * is printed and rethrown so saveImage can report the failure. The finally block closes both
     * streams whether or not the copy succeeded.
     */
    private static void copyAsset(AssetFileDescriptor assetFileDescriptor, File dest) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new BufferedInputStream(assetFileDescriptor.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dest));

            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Maps a photo index to its asset path by prefixing the gallery folder. An empty entry in the
     * array gives "", which every caller treats as "no image". photoIndex must lie within the
     * array.
     */
    private String getPhotoPath(int photoIndex) {
        String photoPath = "";
        final String[] photoFiles = getResources().getStringArray(R.array.Gallery47524_photo_files);

        // Positions coming from the adapter index this array, while the thumbnails come from a
        // second array. Entries at the same index in both arrays must therefore describe the same
        // photo.
        if (!"".equals(photoFiles[photoIndex])) {
            photoPath = "Gallery47524/gallery_0/" + photoFiles[photoIndex];
        }
        return photoPath;
    }

    /**
     * Picks how to set the wallpaper. The first branch hands the asset stream directly to
     * WallpaperManager. Every other case goes through applyWallpaper, which copies the file and
     * offers a chooser. It does nothing when wallpaper is disabled or the photo entry is empty.
     */
    private void setWallpaper(final int selectedIndex) {

        if (wallpaperEnabled) {
            // Only try to use assets with new Intents on certain devices
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.canUseDirectStream()) {

                final String imageUri = getPhotoPath(selectedIndex);
                if (!imageUri.isEmpty()) {
                    try {
                        // Set before setStream, because the change broadcast can arrive as a
                        // result of that call.
                        wallpaperPending = true;
                        final AssetManager assetManager = getResources().getAssets();
                        final InputStream stream = assetManager.open(imageUri);
                        WallpaperManager wpm = WallpaperManager.getInstance(Gallery47524.this);
                        try {
                            wpm.setStream(stream);
                        } finally {
                            stream.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(Gallery47524.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                // Newer devices, or devices where WallpaperHelper allows direct streams, go
                // through the copied file and the system "set as" chooser.
                applyWallpaper(selectedIndex);
            }
        }
    }

    /**
     * Copies the photo to shared storage, turns it into a MediaStore content Uri and starts an
     * ACTION_ATTACH_DATA chooser with read and write grants, so the picked app can open the image.
     * If no app can handle the chooser, it shows WallpaperHelper's fallback when that is allowed,
     * and otherwise writes the asset directly to WallpaperManager.
     */
    private void applyWallpaper(final int selectedIndex) {

        if (wallpaperEnabled) {
            final String imageUri = getPhotoPath(selectedIndex);
            if (!imageUri.isEmpty()) {

                final Uri fileUri = saveImage(selectedIndex, wallpaperEnabled);
                // Inside this branch wallpaperEnabled is true, so saveImage always takes its
                // wallpaper naming path here.
                final Uri mediaUri = findMediaUri(Gallery47524.this, new File(fileUri.getPath()));
                if (mediaUri != null) {
                    // ACTION_ATTACH_DATA with an image type is the "use as" action, so receivers
                    // such as wallpaper or contact-photo pickers can take the image.
                    final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(mediaUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    // The NEW_TASK flag is added to the chooser wrapper, not to the inner intent.
                    final Intent wrappedIntent = Intent.createChooser(intent,
                            getString(R.string.set_as_chooser_title));
                    wrappedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    try {
                        startActivity(wrappedIntent);
                    } catch (final ActivityNotFoundException e) {
                        // Reached only when startActivity finds no activity for the chooser.
                        if (WallpaperHelper.isFallbackAllowed()) {
                            WallpaperHelper.showFallback(Gallery47524.this);
                        } else {
                            try {
                                if (!imageUri.isEmpty()) {
                                    try {
                                        // Same direct write as in setWallpaper. A successful
                                        // change is reported later by WallpaperReceiver.
                                        wallpaperPending = true;
                                        final AssetManager assetManager = getResources().getAssets();
                                        final InputStream stream = assetManager.open(imageUri);
                                        WallpaperManager wpm = WallpaperManager.getInstance(Gallery47524.this);
                                        try {
                                            wpm.setStream(stream);
                                        } finally {
                                            stream.close();
                                        }
                                        getActivityTitleForAnalytics();
                                    } catch (IOException e1) {
                                        wallpaperPending = false;
                                        Toast.makeText(Gallery47524.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException e1) {
                                // Do nothing
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens the detail activity for the tapped position. The class is looked up by name at
     * runtime, and if it is missing the tap is silently ignored.
     */
    @Override
    public final void onItemClick(final int position) {

        try {
            // Looked up by its fully qualified name, so renaming or moving the detail class breaks
            // this lookup without any compile error.
            final Class<?> contentActivity = Class.forName("com.garvevik.relaxing.Gallery47524_Content");
            Intent showDetailsIntent = new Intent(Gallery47524.this, contentActivity);
            showDetailsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The detail screen reads the tapped adapter position from the "index_position" extra.
            showDetailsIntent.putExtra("index_position", position);
            Navigator.open(this, showDetailsIntent);
        } catch (ClassNotFoundException e) {
            // Do nothing
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery47524_activity_title);
    }



    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Reachability is delegated to the shared static helper with the "material" key.
        return helper.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(final MenuItem menuItem) {
        boolean consumed = false;

        // The item id carries the adapter position set in onCreateContextMenu, and the group id
        // selects the action. RecyclerView.NO_POSITION means the holder had no position and
        // is left to the superclass.
        final int position = menuItem.getItemId();
        // Group ids come from ThumbnailHolder.onCreateContextMenu: WALLPAPER_MENU_GROUP and
        // SHARE_MENU_GROUP. Group 2 is marked handled with no action, and other groups go to the
        // superclass.
        if (position != RecyclerView.NO_POSITION) {
            switch (menuItem.getGroupId()) {
                case SHARE_MENU_GROUP:
                    if (shareEnabled) {
                        Intent shareImageIntent = null;
                        final Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("image/jpeg");
                        final String photoPath = getPhotoPath(position);
                        if (!photoPath.isEmpty()) {
                            // The stream is exposed through this app's asset content provider,
                            // using the same asset path as getPhotoPath. The type is declared as
                            // image/jpeg whatever the file extension is.
                            sendIntent.putExtra(Intent.EXTRA_STREAM,
                                    Uri.parse("content://com.garvevik.relaxing.provider.FileAssetProvider/"
                                            .concat(photoPath)));
                            shareImageIntent = Intent.createChooser(sendIntent, getString(R.string.share_using));
                        }
                        if (shareImageIntent != null) {
                            startActivity(shareImageIntent);
                        }
                    }
                    consumed = true;
                    break;
                case WALLPAPER_MENU_GROUP:
                    if (wallpaperEnabled) {
                    // Both are stored before the permission check. After a grant,
                    // onRequestPermissionsResult sets the wallpaper at pendingPosition.
                    pendingAction = WRITE_EXTERNAL_STORAGE_REQUEST_SETWALLPAPER;
                    pendingPosition = position;
                    int permissionCheck = ContextCompat.checkSelfPermission(Gallery47524.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                        // When the user has already declined once, a dialog explains the reason
                        // first. Only its OK button goes on to request the permission, and Cancel
                        // drops the action.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(Gallery47524.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                            String message = getString(R.string.file_save_permission_request);

                            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {

                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            ActivityCompat.requestPermissions(Gallery47524.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                    pendingAction);
                                            break;
                                    }
                                }
                            };
                            new AlertDialog.Builder(Gallery47524.this)
                                    .setMessage(message)
                                    .setPositiveButton(android.R.string.ok, onClickListener)
                                    .setNegativeButton(android.R.string.cancel, onClickListener)
                                    .create().show();

                        } else {

                            // No explanation needed, we can request the permission.
                            ActivityCompat.requestPermissions(Gallery47524.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    WRITE_EXTERNAL_STORAGE_REQUEST_SETWALLPAPER);
                        }
                    } else {
                        // The permission is already granted, so the wallpaper is set at once, with
                        // no round trip.
                        setWallpaper(position);
                    }
                    }
                    consumed = true;
                    break;
                case 2:
                    consumed = true;
                    break;
                default:
                    consumed = super.onContextItemSelected(menuItem);
            }
        } else {
            consumed = super.onContextItemSelected(menuItem);
        }
        return consumed;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The receiver is registered here and unregistered in onDestroy. Both calls must stay
        // paired to avoid a leaked receiver or an unregister error.
        super.onCreate(savedInstanceState);

        final IntentFilter wallpaperChanged = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, wallpaperChanged);

        // contentId is only fetched once, while it still holds the -1 sentinel.
        if (contentId == -1) {
            contentId = ContentIds.getContentId(this);
        }

        setToolbarTitle(R.string.Gallery47524_activity_title);

        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {

            final Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // A thumbnail starts at a third of the shorter display side. The column count is the
            // width divided by that size, rounded up, and the width is then split evenly. For
            // example, at 1080x1920: 360, then 3 columns, then 360. At 1920x1080: 360, then
            // 1920/360=5 with a remainder, so 6 columns, then 320.
            itemWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            spanCount = display.getWidth() / itemWidth;
            // The double division detects a remainder, so the integer result is rounded up rather
            // than down.
            if (spanCount < ((double) display.getWidth()) / itemWidth) {
                spanCount++;
            }

            // Recomputed so the columns fill the whole width exactly. This value becomes the
            // thumbnail size passed to the adapter.
            itemWidth = display.getWidth() / spanCount;

            recyclerView.setHasFixedSize(true);

            switch (layoutType) {
                case 0: // list
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1: // grid
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
            }

            recyclerView.setLayoutManager(layoutManager);

            adapter = new PhotoAdapter(this, itemWidth, this);

            // Spacing is only added in grid mode. layoutType is fixed at 1, so the grid branch is
            // the one taken.
            if (layoutType == 1) {
                recyclerView.addItemDecoration(new SpacingDecoration(this, 4.0f));
            }

            // set adapter
            recyclerView.setAdapter(adapter);
        }

        AdHelper.loadAd(this, findViewById(R.id.contentAdLayout));

    }

    @Override
    public boolean onCreateOptionsMenu(final Menu aMenu) {
        return super.onCreateOptionsMenu(aMenu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdHelper.loadAd(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem aMenuItem) {
        return super.onOptionsItemSelected(aMenuItem);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Both request paths use code 2, so this case handles the wallpaper permission however the
        // request was started.
        switch (requestCode) {
            case WRITE_EXTERNAL_STORAGE_REQUEST_SETWALLPAPER: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Runs only on a grant. A denied or cancelled request leaves the pending
                    // action unused.
                    setWallpaper(pendingPosition);
                }
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }



    /**
     * Binds each entry of the photo index array to a square thumbnail cell whose side is the
     * itemWidth computed in onCreate. Click and long-press events are forwarded through the
     * ItemClickListener and the context menu.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {

        private ImageCache imageCache = null;
        private final LayoutInflater inflater;
        Resources res;
        String[] photoFiles;
        /**
         * Thumbnails come from this array, while full images come from the photo files array read
         * in getPhotoPath.
         */
        int photoArrayId = R.array.Gallery47524_photo_index_files;
        private int itemSize;
        private ItemClickListener listener;

        public PhotoAdapter(Context context, int itemWidth, ItemClickListener listener) {
            inflater = LayoutInflater.from(context);
            imageCache = ImageCache.getInstance(context);
            res = context.getResources();
            photoFiles = res.getStringArray(photoArrayId);
            itemSize = itemWidth;
            this.listener = listener;
        }

        @Override
        public final int getItemCount() {
            // One cell per array entry, including empty entries.
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

            final ThumbnailHolder thumbnailHolder = (ThumbnailHolder) holder;

            if (thumbnailHolder != null) {
                if (thumbnailHolder.thumbnail != null) {
                    // Builds the same folder prefix as getPhotoPath, but from the thumbnail array.
                    String photoPath = "Gallery47524/gallery_0/" + photoFiles[position];

                    final ThumbnailLoader loader = new ThumbnailLoader(thumbnailHolder.thumbnail, photoPath);
                    // The tag is set to the path before loading and is cleared only when the cache
                    // returns a drawable right away, so a non-null tag marks a thumbnail still
                    // being loaded through the loader.
                    thumbnailHolder.thumbnail.setTag(photoPath);
                    // On a cache hit the drawable is applied at once. Otherwise the view keeps its
                    // previous image until the loader fills it in.
                    BitmapDrawable bmpdrawable = imageCache.load(photoPath, loader);
                    if (bmpdrawable != null) {
                        thumbnailHolder.thumbnail.setImageDrawable(bmpdrawable);
                        thumbnailHolder.thumbnail.setTag(null);
                    }
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            // Each holder gets the shared item size and listener, so every cell is sized the same.
            final View rowView =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            // Return a new holder instance
            return new ThumbnailHolder(rowView, itemSize, listener);
        }

        /**
         * Holds one thumbnail cell. It forwards taps as adapter positions to the listener, and
         * builds the long-press menu whose item ids carry the position that onContextItemSelected
         * reads back.
         */
        public final static class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

            ImageView thumbnail = null;
            private ItemClickListener listener;

            public ThumbnailHolder(final View view, int itemSize, ItemClickListener onClickListener) {
                super(view);

                listener = onClickListener;
                view.setOnClickListener(this);
                // No context menu is attached when both wallpaper and share are disabled, so a
                // long press does nothing.
                if (wallpaperEnabled || shareEnabled) {
                    view.setOnCreateContextMenuListener(this);
                }

                thumbnail = view.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Forces a square cell of itemSize pixels on each side, which assumes the
                    // entry layout places the thumbnail in a LinearLayout.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemSize, itemSize);
                    thumbnail.setLayoutParams(params);
                }
            }

            @Override
            public final void onClick(View view) {

                if (listener != null) {
                    // getAdapterPosition gives the current position even after the data changes.
                    // It may be RecyclerView.NO_POSITION, which onItemClick passes on unchecked.
                    final int position = getAdapterPosition();
                    listener.onItemClick(position);
                }
            }

            @Override
            public final void onCreateContextMenu(final ContextMenu aMenu, final View aView,
                                            final ContextMenu.ContextMenuInfo aMenuInfo) {

                // The position becomes the item id of each menu entry, and the group id names the
                // action. A position of NO_POSITION is sent to the superclass by
                // onContextItemSelected.
                final int selectedIndex = getAdapterPosition();

                // Create the context menu
                aMenu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    // Uses the same enabled flags that onContextItemSelected checks before acting.
                    aMenu.add(WALLPAPER_MENU_GROUP, selectedIndex, Menu.NONE,
                            R.string.photo_context_menu_wallpaper);
                }

                if (shareEnabled) {
                    aMenu.add(SHARE_MENU_GROUP, selectedIndex, Menu.NONE,
                            R.string.photo_context_menu_share);
                }

            }
        }

    }

}
