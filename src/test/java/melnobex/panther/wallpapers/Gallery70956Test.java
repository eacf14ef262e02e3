/*
 * Robolectric tests of the gallery index and its detail screen, driven through real views:
 * RecyclerView thumbnails, clicks, the long-press menu and the intents that get started. One
 * @Before runs thumbnail tasks inline and idles the main looper, so every visible thumbnail is
 * drawn before a test starts. Another registers LegacyMediaStore under the media store authority,
 * so the wallpaper flow's inserts and lookups land in a list the tests can read. Helpers compare
 * centre pixels or raw bytes with the asset files. longPress picks menu items by index: 0 sets the
 * photo as wallpaper, 1 shares it.
 */
package melnobex.panther.wallpapers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * NATIVE graphics mode gives bitmaps real pixels, which the centre-pixel comparisons depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Gallery70956Test {
    /**
     * The same folder Gallery70956_Content opens photos from; the helpers prepend it to file
     * names.
     */
    static final String FOLDER = "Gallery70956/gallery_518737_182190_70956/";
    /**
     * The cache test reassigns this to a second index, after which the helpers read that
     * activity's views.
     */
    Gallery70956 index;

    @Before
    public void launchIndex() {
        // The thumbnail tasks run at once; their results still arrive through the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The executor override must come first, because setup already binds the grid and starts
        // the thumbnail loads.
        index = Robolectric.buildActivity(Gallery70956.class).setup().get();
        // Idling delivers the results the inline tasks posted, so thumbnails are drawn when each
        // test begins.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A thumbnail is a scaled centre crop, so its middle pixel is compared with the source photo's
     * middle pixel; edge pixels would differ.
     */
    static int centre(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    int assetCentre(String file) throws Exception {
        try (InputStream in = index.getAssets().open(FOLDER + file)) {
            return centre(BitmapFactory.decodeStream(in));
        }
    }

    ImageView thumbnail(int position) {
        RecyclerView recycler = index.findViewById(R.id.recycler);
        // findViewHolderForAdapterPosition returns null for positions not laid out, so only
        // on-screen items can be probed.
        return recycler.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.thumbnail);
    }

    byte[] assetBytes(String file) throws Exception {
        try (InputStream in = index.getAssets().open(FOLDER + file)) {
            return in.readAllBytes();
        }
    }

    /** Long press on a thumbnail, then the context menu's item at menuIndex. */
    void longPress(int position, int menuIndex) {
        ((View) thumbnail(position).getParent()).performLongClick();
        // The long press shows a framework AlertDialog titled Photo; clickOnItem picks an entry by
        // its list index.
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Photo", shadowOf(menu).getTitle());
        shadowOf(menu).clickOnItem(menuIndex);
    }

    @Test
    public void indexShowsTitleAdAndOneThumbnailPerPhotoFromItsAsset() throws Exception {
        // The title comes from the action bar that AndromoActivity installed from R.id.toolbar.
        assertEquals("Wallpapers", index.getSupportActionBar().getTitle());
        LinearLayout ad = index.findViewById(R.id.contentAdLayout);
        // Exactly one child, because the ad loader empties the slot before adding its view.
        assertEquals(1, ad.getChildCount());
        // The index reads Gallery70956_photo_index_files, a separate array from the detail
        // screen's photo_files.
        String[] files = index.getResources().getStringArray(R.array.Gallery70956_photo_index_files);
        RecyclerView recycler = index.findViewById(R.id.recycler);
        // The child count equals the file count only while every cell fits on screen; any extra
        // files would leave cells unbound.
        assertEquals(files.length, recycler.getChildCount());
        for (int i = 0; i < files.length; i++) {
            BitmapDrawable drawable = (BitmapDrawable) thumbnail(i).getDrawable();
            assertNotNull(drawable);
            assertEquals(assetCentre(files[i]), centre(drawable.getBitmap()));
        }
    }

    @Test
    public void anotherIndexTakesTheThumbnailsFromTheCacheWithoutLoading() {
        // Any load now fails the test, so the second index must take every thumbnail from
        // ImageCache, which outlives the first activity.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            throw new AssertionError("loaded again");
        });
        Drawable first = thumbnail(0).getDrawable();
        index = Robolectric.buildActivity(Gallery70956.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // assertSame proves the same cached drawable object is reused, not a fresh decode with
        // equal pixels.
        assertSame(first, thumbnail(0).getDrawable());
        // A null tag shows that no load is pending for this view.
        assertNull(thumbnail(0).getTag());
    }

    static boolean hasUpArrow(AndromoActivity activity) {
        // The up arrow shows when the display options include DISPLAY_HOME_AS_UP, the bit that
        // setDisplayHomeAsUpEnabled sets.
        return (activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }

    @Test
    public void tapOpensThatPhotoAndUpLeadsBackToTheIndex() throws Exception {
        ((View) thumbnail(1).getParent()).performClick();
        // The index's started intent is replayed into a new detail activity, because Robolectric
        // does not launch it on its own.
        Intent open = shadowOf(index).getNextStartedActivity();
        Gallery70956_Content content = Robolectric.buildActivity(Gallery70956_Content.class, open).setup().get();
        Bitmap photo = ((BitmapDrawable) ((ImageView) content.findViewById(R.id.photo)).getDrawable()).getBitmap();
        // Position 1 maps to photo2.jpg, so the extra carries a zero-based position.
        assertEquals(assetCentre("photo2.jpg"), centre(photo));
        assertTrue(hasUpArrow(content));
        // The index must show no arrow, meaning none of its parent class names loads.
        assertFalse(hasUpArrow(index));

        // clickMenuItem routes home into onOptionsItemSelected, which starts the parent with
        // CLEAR_TOP and finishes the detail screen.
        shadowOf(content).clickMenuItem(android.R.id.home);
        assertEquals(Gallery70956.class.getName(), shadowOf(content).getNextStartedActivity().getComponent().getClassName());
        assertTrue(content.isFinishing());
    }

    @Test
    public void shareOffersThePhotoThroughTheAssetProvider() throws Exception {
        // Menu item 1 on position 2 shares photo3.jpg.
        longPress(2, 1);
        Intent chooser = shadowOf(index).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent in EXTRA_INTENT, and that intent's EXTRA_STREAM holds
        // the content URI.
        Uri stream = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        ContentResolver resolver = index.getContentResolver();
        // Reading through the resolver goes through the asset provider, which must return the
        // asset byte for byte.
        try (InputStream in = resolver.openInputStream(stream)) {
            assertArrayEquals(assetBytes("photo3.jpg"), in.readAllBytes());
        }
        // A name appended under the photo's path points to no asset, so openFd fails and the
        // provider throws FileNotFoundException.
        assertThrows(FileNotFoundException.class,
                () -> resolver.openInputStream(Uri.withAppendedPath(stream, "missing.jpg")));
    }

    // Set as wallpaper: the whole flow from the index, then the branches it rests on

    /** A legacy device's media store, which, unlike the host's, takes rows with a file path. */
    public static final class LegacyMediaStore extends ContentProvider {
        /**
         * Inserted DATA paths, in order. A row's id is its index plus one, so the first insert
         * gets id 1.
         */
        final List<String> paths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Serves only the lookup by path, reading selectionArgs[0] as the DATA value; a null
            // selectionArgs throws.
            MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.ImageColumns._ID });
            if (paths.contains(selectionArgs[0])) {
                // A known path yields one row with its 1-based id, for example 2 for the second
                // inserted path; an unknown path yields an empty cursor.
                cursor.addRow(new Object[] { paths.indexOf(selectionArgs[0]) + 1 });
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            paths.add(values.getAsString(MediaStore.Images.Media.DATA));
            // The returned URI ends in the new size, so the first insert gives id 1, matching what
            // query reports for that path.
            return ContentUris.withAppendedId(uri, paths.size());
        }

        @Override
        public String getType(Uri uri) {
            // Rows here have no MIME type; delete and update change nothing and report 0.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * The permission the set-as-wallpaper flow requests.
     */
    static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * JUnit builds a new test instance per test, so paths start empty in every test.
     */
    final LegacyMediaStore mediaStore = new LegacyMediaStore();

    @Before
    public void useLegacyMediaStore() {
        // Registering this provider replaces the host's media store for the authority, so the
        // flow's inserts come here.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, mediaStore);
    }

    File copy(String name) {
        // Where the copies are expected: a Panther Wallpapers folder under the public Pictures
        // directory.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Panther Wallpapers/" + name);
    }

    @Test
    public void setAsWallpaperCopiesThePhotoAndStartsTheChooser() throws Exception {
        // Without the permission, the menu action requests it with request code 2 instead of
        // copying.
        longPress(1, 0);
        assertEquals(2, shadowOf(index).getLastRequestedPermission().requestCode);
        // The grant result is fed in by hand to resume the flow, since the host does not deliver
        // it.
        index.onRequestPermissionsResult(2, new String[] { STORAGE }, new int[] { PackageManager.PERMISSION_GRANTED });

        // The copy matches the asset byte for byte, under the first free name, wallpaper.jpg.
        assertArrayEquals(assetBytes("photo2.jpg"), Files.readAllBytes(copy("wallpaper.jpg").toPath()));
        Intent chooser = shadowOf(index).getNextStartedActivity();
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // ATTACH_DATA points at the media store row for the copy: id 1, from the first insert.
        assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), attach.getData());
        assertEquals(copy("wallpaper.jpg").getAbsolutePath(), mediaStore.paths.get(0));
    }

    @Test
    public void grantedPermissionCopiesAgainUnderTheNextFreeName() throws Exception {
        // Granting the permission up front skips the request, so each long press copies at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        longPress(0, 0);
        longPress(2, 0);
        // The second copy does not overwrite the first; it takes the next numbered name,
        // wallpaper1.jpg.
        assertArrayEquals(assetBytes("photo1.jpg"), Files.readAllBytes(copy("wallpaper.jpg").toPath()));
        assertArrayEquals(assetBytes("photo3.jpg"), Files.readAllBytes(copy("wallpaper1.jpg").toPath()));
        // Each copy is inserted into the media store exactly once.
        assertEquals(2, mediaStore.paths.size());
    }

    static void clickDialogButton(int which) {
        // The rationale uses the support library's AlertDialog, unlike the framework dialog of the
        // long-press menu.
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Storage permission is needed to save the photo and set it as wallpaper.",
                dialog.<TextView>findViewById(android.R.id.message).getText().toString());
        dialog.getButton(which).performClick();
        // Idling runs whatever the button's listener posted before the assertions check the
        // requests.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rationaleDialogAsksAgainFromItsPositiveButtonOnly() {
        // With a rationale due, the flow shows the explanation dialog before asking for the
        // permission.
        shadowOf(index.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        longPress(0, 0);
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        // The negative button dismisses the dialog without any request.
        assertNull(shadowOf(index).getLastRequestedPermission());

        longPress(0, 0);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The positive button requests with the same code 2 that the direct path uses.
        assertEquals(2, shadowOf(index).getLastRequestedPermission().requestCode);
    }

    @Test
    public void deniedOrEmptyPermissionResultSetsNothing() {
        longPress(0, 0);
        // Both a denial and an empty result, as when a request is interrupted, must leave nothing
        // copied or inserted.
        index.onRequestPermissionsResult(2, new String[] { STORAGE }, new int[] { PackageManager.PERMISSION_DENIED });
        index.onRequestPermissionsResult(2, new String[0], new int[0]);
        assertFalse(copy("wallpaper.jpg").exists());
        assertTrue(mediaStore.paths.isEmpty());
    }

    @Test
    public void withoutChooserTheWallpaperIsSetDirectlyAndItsChangeToastedOnce() {
        // checkActivities makes startActivity throw when nothing resolves, so the chooser has no
        // taker; the assertion below shows the bitmap then goes straight to WallpaperManager.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        longPress(0, 0);
        assertNotNull(shadowOf(WallpaperManager.getInstance(index)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        // Setting the wallpaper shows no toast by itself; the message waits for the change
        // broadcast.
        assertEquals(0, ShadowToast.shownToastCount());

        // Two change broadcasts produce one toast, so only the first is acted on.
        for (int i = 0; i < 2; i++) {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());
    }
}
