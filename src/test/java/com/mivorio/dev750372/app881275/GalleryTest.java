/*
 * Robolectric tests that drive the gallery activity through its launch intent, options menu, touch
 * events, permission results and broadcasts. Before each test a hand-made media store provider
 * replaces the platform one, so saving a wallpaper can find and add rows by file path. The helpers
 * reach a page's views through the activity's pager adapter, wait for Glide to fill a photo by
 * idling the main looper, and fake a swipe. The tests cover the start page, toolbar and theme,
 * bitmap format, caption state across swipes and recreation, the photo's context menu, sharing
 * through FileAssetProvider, and each way a photo becomes the wallpaper.
 */
package com.mivorio.dev750372.app881275;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * NATIVE graphics mode makes Robolectric decode and draw bitmaps for real, which the bitmap-format
 * check and StartGallery's screenshot rely on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {
    /**
     * Asset folder of the photos, relative to the assets root; a file name is appended to it, e.g.
     * PHOTOS + "red_circle.jpg".
     */
    static final String PHOTOS = "Gallery182091/gallery_881275_750372_182091/";
    /**
     * Kept so a test can recreate the same activity, as captionToggleFadesAndSurvivesRecreation
     * does.
     */
    private ActivityController<Gallery182091_Content> controller;
    /**
     * Replaced by setUpMediaStore before every test, so paths added in one test never leak into
     * another.
     */
    private MediaStoreBefore10 mediaStore;

    /**
     * The media store as Android keeps it for apps with legacy storage: rows are found by and
     * inserted with their _data path. Robolectric's own refuses _data, as Android 10 does for
     * other apps.
     */
    public static class MediaStoreBefore10 extends ContentProvider {
        /**
         * A row's id is its index here: a path added before launch gets id 0, and the first insert
         * then gets id 1.
         */
        final List<String> paths = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The cursor's columns come from the caller's projection, and addRow passes one value,
            // so a projection of other than one column makes MatrixCursor throw.
            MatrixCursor rows = new MatrixCursor(projection);
            // The uri and selection are ignored; selectionArgs[0] is taken as the _data path, so a
            // null selectionArgs throws.
            if (paths.contains(selectionArgs[0])) {
                rows.addRow(new Object[] {paths.indexOf(selectionArgs[0])});
            }
            return rows;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Duplicate paths are appended again; indexOf in query then still finds the first one.
            paths.add(values.getAsString("_data"));
            // e.g. with one preset path the new row is index 1, so the caller gets
            // EXTERNAL_CONTENT_URI + "/1".
            return ContentUris.withAppendedId(uri, paths.size() - 1);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Before
    public void setUpMediaStore() {
        mediaStore = Robolectric.setupContentProvider(MediaStoreBefore10.class, MediaStore.AUTHORITY);
    }

    private Gallery182091_Content launch(Intent intent) {
        // setup() carries the activity through create, start, resume and being made visible, so
        // the pager has laid out its first pages.
        controller = Robolectric.buildActivity(Gallery182091_Content.class, intent).setup();
        return controller.get();
    }

    static View page(Gallery182091_Content activity, int position) {
        // Works only for a position whose fragment the adapter's fragmentCache still holds.
        return activity.pagerAdapter.fragmentCache.get(position).get().getView();
    }

    static TextView caption(Gallery182091_Content activity, int position) {
        return page(activity, position).findViewById(R.id.photo_caption);
    }

    static ImageView awaitPhoto(Gallery182091_Content activity, int position) throws InterruptedException {
        ImageView photo = page(activity, position).findViewById(R.id.photo);
        // Glide decodes off the main thread and posts the result to the main looper, so each round
        // sleeps 10 ms and runs what was posted; after 500 rounds, about 5 seconds, it gives up.
        for (int i = 0; i < 500 && photo.getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // May still be empty when the wait ran out; callers see that through getDrawable.
        return photo;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Copies the whole stream before closing it, so two readers can be compared byte for byte.
        in.transferTo(out);
        in.close();
        return out.toByteArray();
    }

    private static void swipeToNext(View pager) {
        long start = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f;
        // The finger starts at 90% of the pager's width, in the middle of its height.
        float x = pager.getWidth() * 0.9f;
        pager.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves 10 ms apart, each 8% of the width further left, end at 0.9w - 0.8w = 0.1w.
            pager.dispatchTouchEvent(MotionEvent.obtain(start, start + 10 * i, MotionEvent.ACTION_MOVE, x - pager.getWidth() * 0.08f * i, y, 0));
        }
        // Lifting at 10% of the width after 110 ms is a drag of 80% of the width, far enough and
        // fast enough for ViewPager to go to the next page.
        pager.dispatchTouchEvent(MotionEvent.obtain(start, start + 110, MotionEvent.ACTION_UP, pager.getWidth() * 0.1f, y, 0));
        // 100 frames of 16 ms, 1.6 seconds in all, let the settle scroll run; computeScroll is
        // called by hand each frame so the scroller moves and the pager lands on the new page.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            pager.computeScroll();
        }
    }

    @Test
    public void opensAtIndexPositionElseFirstPage() {
        // index_position 2 asks for the third photo.
        Gallery182091_Content activity = launch(new Intent().putExtra("index_position", 2));
        assertEquals(2, activity.pager.getCurrentItem());
        assertEquals("Blue triangle", ((TextView) page(activity, 2).findViewById(R.id.photo_title)).getText().toString());
        assertEquals("A blue triangle stands in for a photo.", caption(activity, 2).getText().toString());
        // The content ad container is expected to hold exactly one view once the screen is up.
        assertEquals(1, ((LinearLayout) activity.findViewById(R.id.contentAdLayout)).getChildCount());

        // Without the extra the pager must start at page 0.
        assertEquals(0, launch(new Intent()).pager.getCurrentItem());
    }

    @Test
    public void baseScreenShowsTitlePinnedStyleAndNoUpWithoutParent() {
        Gallery182091_Content activity = launch(new Intent());
        assertEquals("Funny Animals", activity.getActionBar().getTitle().toString());
        assertFalse(activity.getWindow().hasFeature(Window.FEATURE_ACTION_BAR_OVERLAY));
        // The first style the theme applied must be the pinned one, unlike the base class default
        // DetailOverrides_UnpinnedNoImage.
        assertEquals(activity.getResources().getResourceName(R.style.DetailOverrides_PinnedNoImage), activity.getTheme().getTheme()[0]);
        // The home-as-up bit must be clear, since this screen is not expected to have a reachable
        // parent.
        assertEquals(0, activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
    }

    @Test
    public void photoIsDecodedByGlideAsArgb8888() throws InterruptedException {
        ImageView photo = awaitPhoto(launch(new Intent()), 0);
        // Casting fails if the wait timed out and the photo is still empty.
        assertEquals(Bitmap.Config.ARGB_8888, ((BitmapDrawable) photo.getDrawable()).getBitmap().getConfig());
    }

    @Test
    public void swipedToPageTakesTheCaptionState() {
        Gallery182091_Content activity = launch(new Intent());
        // The captions item is clicked once to hide the captions.
        shadowOf(activity).clickMenuItem(R.id.captions);
        // Only the view is changed, not the page's stored caption state, so the check after the
        // swipe shows that the state is applied again when page 1 becomes current.
        caption(activity, 1).setVisibility(View.VISIBLE);
        swipeToNext(activity.pager);
        assertEquals(1, activity.pager.getCurrentItem());
        assertEquals(View.GONE, caption(activity, 1).getVisibility());
    }

    @Test
    public void captionToggleFadesAndSurvivesRecreation() {
        Gallery182091_Content activity = launch(new Intent());
        // One click hides the captions on the shown page and on the neighbour already built.
        shadowOf(activity).clickMenuItem(R.id.captions);
        assertEquals(View.GONE, caption(activity, 0).getVisibility());
        // A fade animation is left on the caption view when the toggle is animated.
        assertNotNull(caption(activity, 0).getAnimation());
        assertEquals(View.GONE, caption(activity, 1).getVisibility());

        activity = controller.recreate().get();
        // Idling lets the pager and its fragments rebuild after recreation.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, caption(activity, 0).getVisibility());
        // Moving two pages away builds page 2 after recreation, so its hidden caption shows the
        // state carries over to pages that are new.
        activity.pager.a(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, caption(activity, 2).getVisibility());

        shadowOf(activity).clickMenuItem(R.id.captions);
        // A second click shows the captions again on the current page and on its neighbour.
        assertEquals(View.VISIBLE, caption(activity, 2).getVisibility());
        assertEquals(View.VISIBLE, caption(activity, 1).getVisibility());
    }

    @Test
    public void longPressOnPhotoOffersWallpaperAndShare() {
        Gallery182091_Content activity = launch(new Intent());
        // The long press opens the context menu registered on the photo; Robolectric shows it as
        // an AlertDialog.
        page(activity, 0).findViewById(R.id.photo).performLongClick();
        ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Photo", menu.getTitle().toString());
        assertEquals(2, menu.getAdapter().getCount());
        assertEquals("Set as wallpaper", ((MenuItem) menu.getAdapter().getItem(0)).getTitle().toString());
        assertEquals("Share", ((MenuItem) menu.getAdapter().getItem(1)).getTitle().toString());
        // Item 1 is Share, which is expected to start a chooser.
        menu.clickOnItem(1);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    private static void assertShares(Gallery182091_Content activity, String file) throws IOException {
        shadowOf(activity).clickMenuItem(R.id.share);
        // The chooser wraps the real SEND intent in EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Reading the stream URI back through the content resolver must give the same bytes as the
        // asset, so the share points at the current page's file.
        assertArrayEquals(read(activity.getAssets().open(PHOTOS + file)), read(activity.getContentResolver().openInputStream(stream)));
    }

    @Test
    public void shareServesTheCurrentPhotoToOtherApps() throws IOException {
        Gallery182091_Content activity = launch(new Intent());
        // Page 0 is the red circle, page 1 the green square.
        assertShares(activity, "red_circle.jpg");
        activity.pager.a(1, false);
        assertShares(activity, "green_square.jpg");
        // The provider must be exported, or other apps could not open the shared URI.
        assertTrue(activity.getPackageManager().resolveContentProvider("com.mivorio.dev750372.app881275.provider.FileAssetProvider", 0).exported);
    }

    @Test(expected = FileNotFoundException.class)
    public void providerRefusesAMissingAsset() throws IOException {
        // The missing file makes openFd fail, and the provider turns that into
        // FileNotFoundException.
        RuntimeEnvironment.getApplication().getContentResolver().openInputStream(
                Uri.parse("content://com.mivorio.dev750372.app881275.provider.FileAssetProvider/" + PHOTOS + "none.jpg"));
    }

    private static File savedWallpaper(String name) {
        // Saved photos go to a Funny Animals folder under the public Pictures directory, e.g.
        // Pictures/Funny Animals/wallpaper.jpg.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Funny Animals/" + name);
    }

    @Test
    public void grantedPermissionSavesPhotoAndOffersItAsWallpaper() throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Row 0 is preset for wallpaper1.jpg, though the file itself is not written.
        mediaStore.paths.add(savedWallpaper("wallpaper1.jpg").getAbsolutePath());
        Gallery182091_Content activity = launch(new Intent());
        shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
        // The first save writes the current photo, the red circle, as wallpaper.jpg.
        assertArrayEquals(read(activity.getAssets().open(PHOTOS + "red_circle.jpg")), read(new FileInputStream(savedWallpaper("wallpaper.jpg"))));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser must start in a new task.
        assertTrue((chooser.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // wallpaper.jpg is not in the store yet, so it is inserted as row 1.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1", attach.getData().toString());

        shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
        // wallpaper.jpg is taken now, so the second save is expected to write wallpaper1.jpg
        // instead.
        assertTrue(savedWallpaper("wallpaper1.jpg").exists());
        attach = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // That path is already row 0, so the URI is /0 and the expected outcome is no new row.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/0", attach.getData().toString());
    }

    @Test
    public void deniedPermissionIsRequestedThenGrantGoesOn() {
        Gallery182091_Content activity = launch(new Intent());
        shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
        // Without the grant the app asks for the permission with request code 2.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Throws away the activity that the permission request itself started, so the next check
        // sees only what the grant leads to.
        shadowOf(activity).getNextStartedActivity();
        // A grant with the same code 2 must carry on to the chooser without another click.
        activity.onRequestPermissionsResult(2, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void rationaleDialogCancelSetsNothing() {
        Gallery182091_Content activity = launch(new Intent());
        // With the rationale flag set, a dialog explaining the permission is expected before any
        // request.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.file_save_permission_request), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Cancelling must leave no permission request and no started activity behind.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void withoutAnAppForTheChooserTheWallpaperIsSetDirectly() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // checkActivities(true) makes Robolectric resolve intents only against activities it
        // knows, so nothing takes ATTACH_DATA and the chooser cannot be used.
        shadowOf(app).checkActivities(true);
        Gallery182091_Content activity = launch(new Intent());
        shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
        // The bitmap must reach WallpaperManager directly.
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        // Sent twice, yet only one toast may follow, so the wallpaper-changed reaction fires once
        // per set.
        activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        // Idling delivers the queued broadcasts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Wallpaper set", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutAnAppForTheChooserAWallpaperPickerIsTheFallback() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app).checkActivities(true);
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "picker";
        picker.activityInfo.name = "picker.Pick";
        // Only SET_WALLPAPER gets a handler, so ATTACH_DATA still has none.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SET_WALLPAPER), picker);
        Gallery182091_Content activity = launch(new Intent());
        shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(activity).getNextStartedActivity().getAction());
        // With the picker as fallback, no bitmap is set directly.
        assertNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
    }

    @Test
    public void withWallpaperUnsupportedNoWallpaperItemIsOffered() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(WallpaperManager.getInstance(app)).setIsWallpaperSupported(false);
        Gallery182091_Content activity = launch(new Intent());
        // With wallpaper unsupported the set_as_wallpaper item is absent, while Share stays in the
        // menu.
        assertNull(shadowOf(activity).getOptionsMenu().findItem(R.id.set_as_wallpaper));
        assertNotNull(shadowOf(activity).getOptionsMenu().findItem(R.id.share));
    }
}
