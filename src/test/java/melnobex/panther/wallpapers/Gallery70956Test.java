package melnobex.panther.wallpapers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.FileNotFoundException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Gallery70956Test {
    static final String FOLDER = "Gallery70956/gallery_518737_182190_70956/";
    Gallery70956 index;

    @Before
    public void launchIndex() {
        // The thumbnail tasks run at once; their results still arrive through the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        index = Robolectric.buildActivity(Gallery70956.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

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
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Photo", shadowOf(menu).getTitle());
        shadowOf(menu).clickOnItem(menuIndex);
    }

    @Test
    public void indexShowsTitleAdAndOneThumbnailPerPhotoFromItsAsset() throws Exception {
        assertEquals("Wallpapers", index.getSupportActionBar().getTitle());
        LinearLayout ad = index.findViewById(R.id.contentAdLayout);
        assertEquals(1, ad.getChildCount());
        String[] files = index.getResources().getStringArray(R.array.Gallery70956_photo_index_files);
        RecyclerView recycler = index.findViewById(R.id.recycler);
        assertEquals(files.length, recycler.getChildCount());
        for (int i = 0; i < files.length; i++) {
            BitmapDrawable drawable = (BitmapDrawable) thumbnail(i).getDrawable();
            assertNotNull(drawable);
            assertEquals(assetCentre(files[i]), centre(drawable.getBitmap()));
        }
    }

    static boolean hasUpArrow(AndromoActivity activity) {
        return (activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }

    @Test
    public void tapOpensThatPhotoAndUpLeadsBackToTheIndex() throws Exception {
        ((View) thumbnail(1).getParent()).performClick();
        Intent open = shadowOf(index).getNextStartedActivity();
        Gallery70956_Content content = Robolectric.buildActivity(Gallery70956_Content.class, open).setup().get();
        Bitmap photo = ((BitmapDrawable) ((ImageView) content.findViewById(R.id.photo)).getDrawable()).getBitmap();
        assertEquals(assetCentre("photo2.jpg"), centre(photo));
        assertTrue(hasUpArrow(content));
        assertFalse(hasUpArrow(index));

        shadowOf(content).clickMenuItem(android.R.id.home);
        assertEquals(Gallery70956.class.getName(), shadowOf(content).getNextStartedActivity().getComponent().getClassName());
        assertTrue(content.isFinishing());
    }

    @Test
    public void shareOffersThePhotoThroughTheAssetProvider() throws Exception {
        longPress(2, 1);
        Intent chooser = shadowOf(index).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri stream = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        ContentResolver resolver = index.getContentResolver();
        try (InputStream in = resolver.openInputStream(stream)) {
            assertArrayEquals(assetBytes("photo3.jpg"), in.readAllBytes());
        }
        assertThrows(FileNotFoundException.class,
                () -> resolver.openInputStream(Uri.withAppendedPath(stream, "missing.jpg")));
    }
}
