/*
 * Finds the launcher activity through the package manager instead of naming it, so the run follows
 * what the manifest declares, then reuses GalleryTest's helpers to wait for the photo and to read
 * the shown page.
 */
package com.mivorio.dev750372.app881275;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as the launcher does, with Robolectric as the host, at the page given by the
 * system property index_position, if any; saves the window as target/screen.png and prints what
 * the screen shows. Run it with: mvn -q test -Dtest=StartGallery [-Dindex_position=N]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartGallery {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Null when the manifest declares no launcher activity, which makes the lines below throw.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (System.getProperty("index_position") != null) {
            // A value that is not a whole number makes parseInt throw NumberFormatException.
            launch.putExtra("index_position", Integer.parseInt(System.getProperty("index_position")));
        }
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // The cast throws ClassCastException if the launcher is not the gallery activity.
        Gallery182091_Content gallery = (Gallery182091_Content) Robolectric.buildActivity(launcher, launch).setup().get();
        int position = gallery.pager.getCurrentItem();
        // The wait makes the screenshot show the photo rather than an empty page, unless it times
        // out after about 5 seconds.
        GalleryTest.awaitPhoto(gallery, position);

        View window = gallery.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the whole window, toolbar included,
        // is drawn.
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        // The path is relative to the working directory, and the target folder must already exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        View page = GalleryTest.page(gallery, position);
        System.out.println("Title: " + gallery.getActionBar().getTitle());
        // The page number is 1-based: position 2 prints "Page: 3 of N".
        System.out.println("Page: " + (position + 1) + " of " + gallery.pagerAdapter.getCount());
        System.out.println("Photo: " + ((TextView) page.findViewById(R.id.photo_title)).getText());
        System.out.println("Caption: " + ((TextView) page.findViewById(R.id.photo_caption)).getText());
        System.out.println("Screen saved as target/screen.png");
    }
}
