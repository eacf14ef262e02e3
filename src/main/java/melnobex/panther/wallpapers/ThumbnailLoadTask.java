/*
 * AsyncTask that decodes one asset on a worker thread and crops it to a square the size of the
 * view's layout width. Back on the main thread, it stores the result in ImageCache and draws it
 * only if the view's tag still equals the asset path, then clears that tag. A view reused for
 * another asset therefore keeps its newer image, while the cache still gains the thumbnail.
 */
package melnobex.panther.wallpapers;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads an asset's thumbnail off the main thread into the image cache and its image view.
 */
public class ThumbnailLoadTask extends AsyncTask<Void, Void, BitmapDrawable> {
    private final ImageView imageView;
    private final String asset;
    private final Resources resources;
    private final int size;

    /**
     * The view must already have layout params with a fixed pixel width. WRAP_CONTENT or
     * MATCH_PARENT would make size negative, and the crop below would fail.
     */
    public ThumbnailLoadTask(ImageView imageView, String asset) {
        this.imageView = imageView;
        this.asset = asset;
        resources = imageView.getResources();
        // The square edge that ThumbnailHolder gave the view
        size = imageView.getLayoutParams().width;
    }

    @Override
    protected BitmapDrawable doInBackground(Void... params) {
        try (InputStream in = resources.getAssets().open(asset)) {
            Bitmap photo = BitmapFactory.decodeStream(in);
            // decodeStream returns null for data it cannot decode; returning null here skips both
            // caching and drawing.
            if (photo == null) {
                return null;
            }
            // extractThumbnail scales the photo to cover size by size, then crops the centre. For
            // example, a 400×300 photo with size 100 is scaled to about 133×100, and its middle
            // 100×100 is kept.
            return new BitmapDrawable(resources, ThumbnailUtils.extractThumbnail(photo, size, size));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(BitmapDrawable thumbnail) {
        if (thumbnail == null) {
            return;
        }
        // The thumbnail is cached even when the view has moved on, so a later request for this
        // asset finds it.
        ImageCache.getInstance(imageView.getContext()).putThumbnail(asset, thumbnail);
        // A recycled view may show another asset by now
        if (asset.equals(imageView.getTag())) {
            imageView.setImageDrawable(thumbnail);
            // Clearing the tag marks the view as served.
            imageView.setTag(null);
        }
    }
}
