/*
 * Stand-in for the app's bridge to an ad network, which is not rebuilt here: it puts a visible
 * placeholder into the ad slot instead of an ad.
 */
package melnobex.panther.wallpapers;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class AdLoader {
    public static void loadAd(Activity activity, LinearLayout adLayout) {
        if (adLayout == null) {
            return;
        }
        TextView placeholder = new TextView(activity);
        placeholder.setText("Ad placeholder");
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setTextColor(Color.BLACK);
        placeholder.setBackgroundColor(Color.rgb(255, 213, 79));
        placeholder.setPadding(0, 24, 0, 24);
        adLayout.removeAllViews();
        adLayout.addView(placeholder, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }
}
