/*
 * Resolves the current theme's colorPrimary attribute to a colour int.
 */
package melnobex.panther.wallpapers;

import android.content.Context;
import android.util.TypedValue;

/**
 * Reads colours of the app's theme.
 */
public final class ThemeHelper {
    /**
     * @return The theme's primary colour.
     */
    public static int getThemeColor(Context context) {
        TypedValue value = new TypedValue();
        // With resolveRefs true, references are followed, so a colour given through another
        // attribute still ends up in data.
        context.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        return value.data;
    }
}
