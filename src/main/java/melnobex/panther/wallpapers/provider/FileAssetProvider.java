/*
 * Read-only content provider that opens app assets by URI path, so other apps such as share
 * targets can read them. query returns null, and every write method throws
 * UnsupportedOperationException.
 */
package melnobex.panther.wallpapers.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Serves the app's assets, read only: the URI's path is the asset's path.
 */
public class FileAssetProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        String asset = uri.getPath().substring(1);
        try {
            // openFd works only for assets stored uncompressed in the package. A compressed or
            // missing asset raises IOException, which becomes the FileNotFoundException that
            // ContentResolver callers expect.
            return getContext().getAssets().openFd(asset);
        } catch (IOException e) {
            throw new FileNotFoundException(asset);
        }
    }

    @Override
    public String getType(Uri uri) {
        // Every URI reports image/jpeg, whatever the asset's real format.
        return "image/jpeg";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }
}
