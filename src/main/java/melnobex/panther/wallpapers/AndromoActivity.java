/*
 * Base class for the app's screens. onCreate calls the subclass's setContentView first. Then, when
 * the toolbar is enabled, it installs R.id.toolbar as the action bar and shows the up arrow only
 * if a parent class can be loaded. The parent lookup walks getParentClassNamesArray in order with
 * Class.forName and takes the first name that loads. The up button reuses that lookup to build an
 * explicit intent with FLAG_ACTIVITY_CLEAR_TOP, then finishes the current screen. Subclasses
 * supply the layout and parent names, and may override the analytics, toolbar and detail hooks.
 */
package melnobex.panther.wallpapers;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base activity of the app's screens: content view, toolbar and up navigation.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    /**
     * Decides whether a screen has a parent screen to go up to.
     */
    public static class ParentNavigationHelper {
        /**
         * @param activity The screen.
         * @param theme    The toolbar style.
         * @return True when one of the screen's parent classes exists in the app.
         */
        public boolean isParentReachable(AndromoActivity activity, String theme) {
            return getParentClassName(activity) != null;
        }

        /**
         * Returns null when no name in the array loads, including for an empty array; a null array
         * throws NullPointerException in the loop.
         */
        static String getParentClassName(AndromoActivity activity) {
            for (String className : activity.getParentClassNamesArray()) {
                try {
                    Class.forName(className);
                    return className;
                } catch (ClassNotFoundException e) {
                    // Not part of this app, try the next one
                }
            }
            return null;
        }
    }

    protected String getActivityTitleForAnalytics() {
        return String.valueOf(getTitle());
    }

    protected String getActivityTypeForAnalytics() {
        return getClass().getSimpleName();
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * @return The class names of the screens that up leads to, the first one found in the app wins.
     */
    public abstract String[] getParentClassNamesArray();

    protected boolean isDetailActivity() {
        return false;
    }

    protected boolean isParentReachable() {
        return new ParentNavigationHelper().isParentReachable(this, "material");
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Sets the screen's layout, which holds the toolbar.
     */
    protected abstract void setContentView();

    /**
     * Called when a delayed ad load fires.
     */
    public void onDelayedAdLoad() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be in place before findViewById(R.id.toolbar) below, or the lookup finds
        // no toolbar.
        setContentView();
        if (isToolbarEnabled()) {
            setSupportActionBar(findViewById(R.id.toolbar));
            // getSupportActionBar is non-null here because setSupportActionBar has just run; the
            // arrow shows only while some parent class loads.
            getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
        }
    }

    /**
     * Does nothing when no action bar is set, for example when isToolbarEnabled returns false.
     */
    protected void setToolbarTitle(int titleId) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(titleId);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled here only when up is possible; any other item, or home without a parent, falls
        // through to the superclass.
        if (item.getItemId() == android.R.id.home && isParentReachable()) {
            // Go up to the parent screen, reusing it where it is already in the task
            Intent intent = new Intent().setClassName(this, ParentNavigationHelper.getParentClassName(this));
            // CLEAR_TOP closes the screens above an existing instance of the parent instead of
            // stacking a new copy; finish then drops this screen as well.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
