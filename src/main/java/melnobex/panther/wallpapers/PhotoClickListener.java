/*
 * Callback that receives the adapter position of a tapped photo.
 */
package melnobex.panther.wallpapers;

/**
 * Receives taps on the photos of an index.
 */
public interface PhotoClickListener {
    void onPhotoSelected(int position);
}
