package com.mivorio.dev750372.app881275;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

/**
 * Base of the app's screens. onCreate applies the detail style, sets the subclass's content view,
 * shows the toolbar with Up when a parent screen is reachable, and calls onDelayedAdLoad once the
 * screen is up.
 */
public abstract class MivorioActivity extends FragmentActivity {

    /**
     * Tells whether up-navigation can reach a parent screen: one of the activity's parent class
     * names that this app declares as a screen.
     */
    public static class ParentNavigationHelper {

        /**
         * @param style the UI style of the screen that asks, e.g. "material"
         */
        public boolean canNavigateUp(MivorioActivity activity, String style) {
            // Up is possible exactly when getParentActivityIntent finds a declared parent.
            return activity.getParentActivityIntent() != null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate and setContentView, so every view inflated later gets the
        // detail style.
        this.getTheme().applyStyle(this.getDetailOverridesResId(), true);
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView; once content is added, Android
        // throws.
        if (!this.isToolbarEnabled()) {
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        this.setContentView();
        // With FEATURE_NO_TITLE there is no action bar, so this is null and Up is left alone.
        if (this.getActionBar() != null) {
            this.getActionBar().setDisplayHomeAsUpEnabled(this.isParentReachable());
        }
        // Posted to the decor view, so onDelayedAdLoad runs on a later main-thread turn, after
        // onCreate has returned.
        this.getWindow().getDecorView().post(this::onDelayedAdLoad);
    }

    /**
     * The first of getParentClassNamesArray() that this app declares as a screen, so that Up
     * returns to it.
     */
    @Override
    public Intent getParentActivityIntent() {
        // The first declared name wins; an empty array gives null, and Up then has nowhere to go.
        for (String className : this.getParentClassNamesArray()) {
            Intent intent = new Intent().setClassName(this, className);
            // Flags 0 resolves only activities in the manifest, so a name that is not declared is
            // skipped.
            if (this.getPackageManager().resolveActivity(intent, 0) != null) {
                return intent;
            }
        }
        return null;
    }

    protected abstract void setContentView();

    public abstract String[] getParentClassNamesArray();

    protected void setToolbarTitle(int titleResId) {
        if (this.getActionBar() != null) {
            this.getActionBar().setTitle(titleResId);
        }
    }

    protected int getDetailOverridesResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    protected boolean isToolbarEnabled() {
        return false;
    }

    protected boolean isParentReachable() {
        return false;
    }

    public void onDelayedAdLoad() {
    }
}
