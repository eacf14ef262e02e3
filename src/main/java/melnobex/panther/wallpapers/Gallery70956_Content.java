/*
 * Detail screen that shows one photo chosen by the intent's index_position extra. It looks that
 * position up in the Gallery70956_photo_files array and decodes the matching asset into
 * R.id.photo.
 */
package melnobex.panther.wallpapers;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Activity showing one photo of the index.
 */
public class Gallery70956_Content extends AndromoActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery70956_activity_title);
        int position = getIntent().getIntExtra("index_position", 0);
        // A missing extra gives 0, the first photo; a position outside the array throws
        // ArrayIndexOutOfBoundsException.
        String photoFile = getResources().getStringArray(R.array.Gallery70956_photo_files)[position];
        // An unreadable asset only logs the stack trace and leaves the image view without a
        // bitmap.
        try (InputStream in = getAssets().open("Gallery70956/gallery_518737_182190_70956/" + photoFile)) {
            ((ImageView) findViewById(R.id.photo)).setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String[] getParentClassNamesArray() {
        return new String[] { Gallery70956.class.getName() };
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_content_main);
    }
}
