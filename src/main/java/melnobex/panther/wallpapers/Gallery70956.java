/*
 * Shows a grid of thumbnails for a fixed set of bundled asset images, opens a detail screen on
 * tap, and offers a long-press menu to set an image as wallpaper or to share it. onCreate sizes
 * the grid from the display and gives a ThumbnailAdapter the square thumbnail size. Each
 * ThumbnailHolder sends taps to onPhotoSelected and builds a context menu that carries the action
 * as group id and the adapter position as item id, which onContextItemSelected reads back. Setting
 * a wallpaper may first wait on a storage permission request, with the position kept in
 * selectedPosition until onRequestPermissionsResult resumes the work.
 */
package melnobex.panther.wallpapers;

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
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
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
 * Activity showing the photo index.
 */
public class Gallery70956 extends AndromoActivity implements PhotoClickListener {
    /**
     * These flags are static so the static nested ThumbnailHolder can read them. wallpaperEnabled
     * is evaluated once, when the class is initialised, so a later change reported by
     * AppModeHelper is not seen by this class.
     */
    private static boolean shareEnabled = true;
    private static boolean wallpaperEnabled = !AppModeHelper.isWallpaperDisabled();
    /**
     * A single helper is shared by all instances and queried by isParentReachable.
     */
    private static AndromoActivity.ParentNavigationHelper andromoHelper = new AndromoActivity.ParentNavigationHelper();
    // Photo context menu items
    private static final int CM_WALLPAPER = 1;
    /**
     * Like CM_WALLPAPER, these values are passed as the group id to menu.add. That is why
     * onContextItemSelected switches on getGroupId, while the item id slot carries the adapter
     * position of the photo.
     */
    private static final int CM_EMAIL = 2;
    private static final int CM_SHARE = 3;
    /**
     * Set to 2 before a permission request so that the rationale dialog's listener passes the same
     * code that onRequestPermissionsResult matches in its case 2.
     */
    int permissionRequestCode;
    /**
     * Photo position remembered across the asynchronous permission request;
     * onRequestPermissionsResult reads it again to set the wallpaper.
     */
    private int selectedPosition;
    /**
     * -1 means no theme color has been fetched yet; onCreate fills it from ThemeHelper only in
     * that case.
     */
    int colorTheme = -1;
    private int cachedIndex = -1;
    /**
     * True only between a direct WallpaperManager.setStream call and the next wallpaper-changed
     * broadcast. The chooser route in setAsWallpaper never sets it, so no success toast appears
     * for wallpapers set through another app.
     */
    private boolean wallpaperPending = false;

    /**
     * Receives every wallpaper change on the device, but toasts only when this activity started a
     * direct set. It then clears the flag, so later changes made elsewhere show nothing.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Show wallpaper changed.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Held in a field so the same receiver object given to registerReceiver in onCreate can be
     * passed to unregisterReceiver in onDestroy.
     */
    private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperChangeReceiver();

    // Thumbnail size
    private int thumbnailSize = 0;
    // The number of columns the grid should have
    private int columnCount = 0;
    // The layout type. 0 - list, 1 - grid
    private int layoutType = 1;
    /**
     * RecyclerView Adapter for photo thumbnails.
     */
    public static final class ThumbnailAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;
        private int thumbnailSize;
        Resources resources;
        // Reference to the cache of images
        private ImageCache imageLoader = null;
        /**
         * Thumbnail file names, read once in the constructor; their count is the item count.
         * Adapter positions also index R.array.Gallery70956_photo_files in getPhotoPath, so both
         * arrays must list the photos in the same order, and the full-size array must be at least
         * as long.
         */
        String[] photoFiles;
        int photoFilesArrayId = R.array.Gallery70956_photo_index_files;
        private PhotoClickListener clickListener;

        /**
         * ThumbnailHolder
         *
         * This is a ViewHolder for the RecyclerView. It provides access to the UI elements as well as
         * observers.
         */
        public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            private PhotoClickListener listener;
            ImageView thumbnail = null;

            /**
             * A click listener is set on every row, but the context menu listener only when at
             * least one menu entry could be added, so a menu with just a header is never shown.
             * The thumbnail is forced to a size-by-size square, where size is the per-column width
             * computed in onCreate.
             */
            public ThumbnailHolder(View view, int size, PhotoClickListener clickListener) {
                super(view);
                listener = clickListener;
                view.setOnClickListener(this);
                if (wallpaperEnabled || shareEnabled) {
                    view.setOnCreateContextMenuListener(this);
                }
                thumbnail = view.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(size, size));
                }
            }

            /**
             * On photo click in index
             *
             * @param v View
             */
            @Override
            public final void onClick(View v) {
                if (listener != null) {
                    int position = getAdapterPosition();
                    listener.onPhotoSelected(position);
                }
            }

            /**
             * Create context menu
             *
             * @param menu    Context menu
             * @param v       View
             * @param menuInfo Menu info
             */
            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // Each entry's item id (second argument) is the adapter position and its group id
                // is the action; onContextItemSelected decodes both. An entry is added only for a
                // feature whose static flag is on.
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    menu.add(CM_WALLPAPER, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(CM_SHARE, position, 0, R.string.photo_context_menu_share);
                }
            }
        }

        /**
         * ThumbnailAdapter
         *
         * This a custom RecyclerView to display the photo thumbnails in a image list or grid layout.
         */
        public ThumbnailAdapter(Context context, int size, PhotoClickListener listener) {
            inflater = LayoutInflater.from(context);
            imageLoader = ImageCache.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoFilesArrayId);
            // thumbnailSize and clickListener are handed unchanged to every holder created in
            // onCreateViewHolder.
            thumbnailSize = size;
            clickListener = listener;
        }

        /**
         * @see android.support.v7.widget.RecyclerView.Adapter#getItemCount()
         */
        @Override
        public final int getItemCount() {
            // Counts every entry of the index array, blank ones included.
            return photoFiles.length;
        }

        /**
         * @see android.support.v7.widget.RecyclerView.Adapter#onBindViewHolder(RecyclerView.ViewHolder, int)
         */
        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Load image into thumbnail.
            ThumbnailHolder thumbnailHolder = (ThumbnailHolder) holder;
            // Attempt to fill thumbnail with pre-scaled bitmap from cache
            if (thumbnailHolder != null &&
                    thumbnailHolder.thumbnail != null) {
                // Get the path of the asset
                String photoFilePrefix = "Gallery70956" + "/" + "gallery_518737_182190_70956" + "/";
                // Create the task that loads the asset on a cache miss
                String asset = photoFilePrefix + photoFiles[position];
                // The asset path is the fixed folder prefix plus the file name; for an entry
                // "a.jpg" it becomes Gallery70956/gallery_518737_182190_70956/a.jpg, and the same
                // string serves as cache key, view tag and task source.
                ThumbnailLoadTask task = new ThumbnailLoadTask(thumbnailHolder.thumbnail, asset);
                // Associate asset to load with image view, used when rebinding views as user scrolls
                thumbnailHolder.thumbnail.setTag(asset);
                // Load asset from cache or set image loader task to load from assets
                BitmapDrawable value = imageLoader.getThumbnail(asset, task);
                // A null result means the thumbnail is not cached yet, so the view keeps the asset
                // tag set above. On a hit the tag is cleared, so a non-null tag marks a view whose
                // load for that asset may still be outstanding.
                if (value != null) {
                    // Cache hit, thumbnail already loaded
                    thumbnailHolder.thumbnail.setImageDrawable(value);
                    thumbnailHolder.thumbnail.setTag(null);
                }
            }
        }

        /**
         * @see RecyclerView.Adapter#onCreateViewHolder(ViewGroup, int)
         */
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Create a new thumbnail entry
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);
            // Every holder gets the same square size and the same listener, which in this activity
            // is the activity itself.
            return new ThumbnailHolder(view, thumbnailSize, clickListener);
        }
    }
    /* End ThumbnailAdapter */

    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    private ThumbnailAdapter adapter;

    // Copy photo to user photos
    private Uri copyPhotoToPictures(int position, boolean wallpaperCopy) {
        // The path comes from the full-size array and is the empty string when that entry is
        // blank.
        String path = getPhotoPath(position);
        File externalFile = null;
        if (path != "") {
            // Get URI from photo path
            Uri photoUri = Uri.parse(path);
            if (photoUri != null) {
                String photoFileName = photoUri.getLastPathSegment();
                // Form file name
                String fileName = photoFileName;
                String fileEnding = photoFileName.substring(photoFileName.lastIndexOf("."));
                // For a wallpaper copy only the extension of the asset name is kept. For example
                // "sunset.png" gives base "wallpaper" and ending ".png", so the file is saved as
                // wallpaper.png, or wallpaper1.png and so on if that name is taken.
                if (wallpaperCopy) {
                    if (photoFileName == null || "".equals(photoFileName)) {
                        fileName = "wallpaper";
                        fileEnding = ".jpg";
                    } else {
                        fileEnding = photoFileName.substring(photoFileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    }
                } else {
                    if (photoFileName == null || "".equals(photoFileName)) {
                        fileName = "image";
                        fileEnding = ".jpg";
                    }
                }
                // File save location on external storage
                File storageDir;
                // On API 8 and later the public Pictures directory comes from the platform; older
                // devices build the same kind of path by hand under the external storage root.
                // Both end in a "Panther Wallpapers" folder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Panther Wallpapers");
                } else {
                    storageDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Panther Wallpapers");
                }
                // If the folder cannot be created, opening the FileOutputStream during the copy
                // fails, and that IOException is caught below.
                if (!storageDir.exists()) {
                    storageDir.mkdirs();
                }
                // Get unique filename for photo under storage directory
                String imageFilePath = storageDir.getAbsolutePath();
                if (imageFilePath != null) {
                    imageFilePath = uniqueFileUrl(imageFilePath, fileName, fileEnding);
                }
                // Get photo file path
                Uri externalFileUri = null;
                if (imageFilePath != null) {
                    externalFileUri = Uri.parse(imageFilePath);
                    if (externalFileUri != null) {
                        externalFile = new File(externalFileUri.getPath());
                    }
                }
                if (externalFile != null) {
                    // Perform file copy
                    try {
                        // AssetManager.openFd works only for assets stored uncompressed in the
                        // APK; a compressed asset makes it throw an IOException, which is caught
                        // below.
                        copyStream(getResources().getAssets().openFd(path), externalFile);
                        // Publish file to the system
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, externalFileUri));
                        return externalFileUri;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Reached when the copy threw: returns the target URI computed above, or null when
                // no target path could be formed.
                return externalFileUri;
            }
        }
        return null;
    }

    /**
     * Generate unique URL for file
     *
     * @param path File path.
     * @param name File name.
     * @param extension The file's name extension.
     * @return The unique URL
     */
    private static String uniqueFileUrl(String path, String name, String extension) {
        // The file name starts without a counter. While a file of that name exists, a counter is
        // inserted before the extension: wallpaper.jpg, then wallpaper1.jpg, then wallpaper2.jpg.
        String imageFileName = name + extension;
        File targetFile = new File(path, imageFileName);
        int i = 0;
        while (targetFile.exists()) {
            i += 1;
            imageFileName = name + String.valueOf(i) + extension;
            targetFile = new File(path, imageFileName);
        }
        return "file://" + path + File.separator + imageFileName;
    }

    /**
     * Copy an asset to a file.
     *
     * @param pfd AssetFileDescriptor for source file.
     * @param fileToCopy Target file.
     *
     * @throws IOException If reading, writing or closing fails.
     */
    private static void copyStream(AssetFileDescriptor pfd, File fileToCopy) throws IOException {

        // The data is copied in chunks of at most 8 KB.
        final int MAX_BUFFER = 8192;

        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] buffer = new byte[MAX_BUFFER];
            in = new BufferedInputStream(pfd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(fileToCopy));
            int read;
            // read returns -1 at end of stream; a short read writes only the bytes actually read.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            // The exception is logged and rethrown so the caller's catch block sees the failure.
            e.printStackTrace();
            throw e;
        } finally {
            // The input is closed before the output. Closing the BufferedOutputStream flushes any
            // remaining buffered bytes, so the file is complete only after that close returns.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    throw e;
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    throw e;
                }
            }
        }
    }

    /**
     * Get photo path at position.
     *
     * @param position Position of photo in selector.
     * @return Photo path.
     */
    private String getPhotoPath(int position) {
        // The array is read from resources on each call. A position outside the array throws
        // ArrayIndexOutOfBoundsException; a blank entry yields the empty string.
        final String[] photoFiles = getResources().getStringArray(R.array.Gallery70956_photo_files);
        String photoFilePath = "";
        // Get photo file from list
        if (!"".equals(photoFiles[position])) {
            // If entry is not empty
            String photoFile = photoFiles[position];
            // This is the same folder prefix used for thumbnails in onBindViewHolder, but combined
            // with the name from the full-size array.
            String photoFilePrefix = "Gallery70956/gallery_518737_182190_70956/";
            photoFilePath = photoFilePrefix + photoFile;
        }
        return photoFilePath;
    }

    /**
     * Set photo as wallpaper for desired bounding rectangle.
     *
     * @param position Position of photo in selector.
     */
    private void setAsWallpaper(int position) {
        // There are two routes. One writes the asset straight into WallpaperManager. The other
        // copies it to shared Pictures, registers it with MediaStore and lets the user pick an app
        // through a "set as" chooser.
        if (wallpaperEnabled) {
            // The direct route is used only below API 9 and when SettingsHelper does not force the
            // chooser; every other case takes the chooser route.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !SettingsHelper.isChooserForced()) {
                String photoFilePath = getPhotoPath(position);
                if (photoFilePath != "") {
                    try {
                        // The flag is set before setStream so that the wallpaper-changed broadcast
                        // finds it set and shows the success toast; the catch block clears it
                        // again.
                        wallpaperPending = true;
                        InputStream photoFile = getResources().getAssets().open(photoFilePath);
                        WallpaperManager.getInstance(this).setStream(photoFile);
                        photoFile.close();
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                if (wallpaperEnabled) {
                    // Copy the photo to system
                    String photoFilePath = getPhotoPath(position);
                    if (photoFilePath != "") {
                        // The asset is copied out so MediaStore can provide other apps with a
                        // content URI for it; the copy is named "wallpaper" plus the asset's
                        // extension.
                        Uri photoFileUri = copyPhotoToPictures(position, true);
                        File externalFile = new File(photoFileUri.getPath());
                        String storedPhotoFilePath = externalFile.getAbsolutePath();
                        // Get photo file uri
                        Uri externalUri = null;
                        // Looks up an existing row by the absolute file path in the DATA column.
                        // The first match's _ID is appended to EXTERNAL_CONTENT_URI; an id of 42,
                        // for example, gives the images URI ending in /42.
                        String where = MediaStore.Images.Media.DATA + "=? ";
                        String[] params = new String[] { storedPhotoFilePath };
                        ContentResolver resolver = getContentResolver();
                        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        Cursor externalCursor = resolver.query(images, new String[] {
                                MediaStore.Images.ImageColumns._ID }, where, params, null);
                        if (externalCursor != null && externalCursor.moveToFirst()) {
                            int imageId = externalCursor.getInt(externalCursor
                                    .getColumnIndex(MediaStore.MediaColumns._ID));
                            externalUri = Uri.withAppendedPath(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    String.valueOf(imageId));
                        } else if (externalFile.exists()) {
                            // This branch runs when the scan has not produced a row yet but the
                            // file exists. It inserts a row holding only the path; insert returns
                            // the new content URI, or null.
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, storedPhotoFilePath);
                            externalUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        // The cursor is closed on both branches, whether or not a row was found.
                        if (externalCursor != null) {
                            externalCursor.close();
                        }
                        // Check if URI could be obtained
                        if (externalUri != null) {
                            // ACTION_ATTACH_DATA with an image type lets the user choose which app
                            // applies the image. The read and write grant flags let the chosen app
                            // open the MediaStore URI.
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(externalUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            Intent i = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivityTitleForAnalytics();
                            try {
                                startActivity(i);
                            } catch (ActivityNotFoundException e) {
                                // When no app handles the chooser intent, either SettingsHelper's
                                // own fallback is shown or the wallpaper is set directly, as on
                                // old devices.
                                if (SettingsHelper.hasWallpaperFallback()) {
                                    SettingsHelper.showWallpaperFallback(this);
                                } else {
                                    // Fall back to setting the wallpaper directly
                                    try {
                                        if (photoFilePath != "") {
                                            try {
                                                wallpaperPending = true;
                                                InputStream photoFile = getResources().getAssets().open(photoFilePath);
                                                WallpaperManager.getInstance(this).setStream(photoFile);
                                                photoFile.close();
                                                getActivityTitleForAnalytics();
                                            } catch (IOException ioException) {
                                                wallpaperPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException nPE) {
                                        // Ignored
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The detail activity is looked up by class name, and a missing class makes the tap do
     * nothing. CLEAR_TOP brings an existing detail instance in the task forward, closing the
     * activities above it, and the tapped position travels as the "index_position" extra.
     */
    @Override
    public final void onPhotoSelected(int position) {
        // Open the photo detail activity
        try {
            Class detailClass = Class.forName("melnobex.panther.wallpapers.Gallery70956_Content");
            Intent intent = new Intent(this, detailClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);
            ActivityStarter.start(this, intent);
        } catch (ClassNotFoundException e) {
            // Ignored
        }
    }

    /**
     * The same title string is also set on the toolbar in onCreate.
     */
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery70956_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Parent activity class names come from a shared resource array, not from a constant in this
     * class.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }


    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Reachability is decided by the shared static helper with the "material" style argument.
     */
    @Override
    protected boolean isParentReachable() {
        return andromoHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Reverses the encoding in onCreateContextMenu: the item id holds the adapter position and the
     * group id the chosen action.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int index = item.getItemId();
        // An item id of NO_POSITION comes from a holder with no adapter position, and there is no
        // photo to act on.
        if (index != RecyclerView.NO_POSITION) {
            int action = item.getGroupId();
            switch (action) {
                case CM_WALLPAPER:
                    if (wallpaperEnabled) {
                        // The code and position are stored before the permission check, because
                        // the result arrives later in onRequestPermissionsResult and the dialog
                        // listener reads permissionRequestCode.
                        permissionRequestCode = 2;
                        selectedPosition = index;
                        // Write access is needed because the chooser route copies the photo into
                        // public Pictures. If it is already granted, the wallpaper is set at once.
                        if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
                                "android.permission.WRITE_EXTERNAL_STORAGE")
                                != PackageManager.PERMISSION_GRANTED) {
                            // When the platform asks for a rationale, a dialog explains the
                            // request first. Only its positive button issues the request; cancel
                            // leaves nothing pending.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    "android.permission.WRITE_EXTERNAL_STORAGE")) {
                                String message = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (which != DialogInterface.BUTTON_POSITIVE) {
                                            return;
                                        }
                                        ActivityCompat.requestPermissions(Gallery70956.this,
                                                new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" },
                                                permissionRequestCode);
                                    }
                                };
                                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                                builder.setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
                            } else {
                                // Issue permission request
                                ActivityCompat.requestPermissions(this, new String[] {
                                        "android.permission.WRITE_EXTERNAL_STORAGE" }, 2);
                            }
                        } else {
                            // Set as wallpaper
                            setAsWallpaper(selectedPosition);
                        }
                        // Reports the item as handled even when only a permission request was
                        // issued; the wallpaper is set later, once access is granted.
                        return true;
                    }
                    break;
                case CM_EMAIL:

                    break;
                case CM_SHARE:
                    // A null intent, from a disabled share or a blank photo entry, reaches the
                    // break, and the method still returns true below.
                    if (shareEnabled) {
                        Intent sharePhoto = sharePhoto(index);
                        if (sharePhoto != null) {
                            startActivity(sharePhoto);
                            return true;
                        }
                    }
                    break;
                default:
                    // Groups other than the three known actions are passed to the superclass.
                    return super.onContextItemSelected(item);
            }
            // Each known group reports the item as handled, even when nothing was launched.
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Register wallpaper change receiver
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy; the two must stay paired, since
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered.
        registerReceiver(wallpaperChangedReceiver, filter);

        // Update color
        if (colorTheme == -1) {
            // Fetched only on the first creation, when the value is still the -1 sentinel.
            colorTheme = ThemeHelper.getThemeColor(this);
        }

        // Set toolbar title
        setToolbarTitle(R.string.Gallery70956_activity_title);

        // Set up the thumbnail grid
        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {
            // Compute optimum layout
            Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
            // On a 1080x1920 portrait screen this is min(360, 640) = 360. On a 1920x1080 landscape
            // screen it is min(640, 360) = 360.
            int maxAxis = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            // Integer division already floors, so for 1920/360 this gives 5. The double comparison
            // below sees 5.33 > 5 and adds a column, making 6; for 1080/360 = 3.0 no column is
            // added.
            columnCount = (int) Math.floor(display.getWidth() / maxAxis);
            int columnSpace = display.getWidth() / maxAxis;
            if (columnSpace < ((double) display.getWidth() / maxAxis)) {
                columnCount += 1;
            }
            // Each thumbnail fills one column: 1080/3 = 360 in portrait and 1920/6 = 320 in
            // landscape.
            thumbnailSize = display.getWidth() / columnCount;
            recyclerView.setHasFixedSize(true);
            // Set the layout manager
            switch (layoutType) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    // Only the grid layout uses columnCount; the list layout ignores it, although
                    // thumbnails keep the same size.
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);

            // Specify thumbnailAdapter
            adapter = new ThumbnailAdapter(this, thumbnailSize, this);

            // Set item decorator
            if (layoutType == 1) {
                // Spacing is added only for the grid layout.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }

            recyclerView.setAdapter(adapter);
        }
        // Load ad
        AdLoader.loadAd(this,
                findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * A delayed ad load reloads into the same container used in onCreate.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this,
                findViewById(R.id.contentAdLayout));

    }

    /**
     * Undoes the registration made in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Release receiver resources
        unregisterReceiver(wallpaperChangedReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Code 2 matches the wallpaper request made in onContextItemSelected. A grant resumes
     * setAsWallpaper with the stored selectedPosition; a denial or an empty result does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Save the file.
                    setAsWallpaper(selectedPosition);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * The layout must contain the recycler and contentAdLayout ids looked up in onCreate; without
     * them those lookups return null, and onCreate skips setting up the grid.
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Share photo at position.
     *
     * @param position Position of photo in selector.
     *
     * @return Share photo intent.
     */
    private Intent sharePhoto(int position) {
        // Returns null when sharing is off or the photo entry is blank, and a chooser intent
        // otherwise.
        Intent i = null;
        if (shareEnabled) {
            final Intent sharePhotoIntent = new Intent(Intent.ACTION_SEND);
            sharePhotoIntent.setType("image/jpeg");
            String photoFilePath = getPhotoPath(position);
            if (photoFilePath != "") {
                // The URI is the file provider's authority followed by the asset path, so nothing
                // is copied to storage before sharing. The type stays image/jpeg whatever the
                // file's extension.
                Uri photoFileUri = Uri.parse("content://melnobex.panther.wallpapers.provider.FileAssetProvider/" + photoFilePath);
                sharePhotoIntent.putExtra(Intent.EXTRA_STREAM, photoFileUri);
                i = Intent.createChooser(sharePhotoIntent, getString(R.string.share_using));
            }
        }
        return i;
    }
}
