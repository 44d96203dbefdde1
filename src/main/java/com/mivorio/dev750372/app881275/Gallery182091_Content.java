/*
 * Shows a gallery of photos bundled as app assets in a swipeable pager, and lets the user toggle
 * captions, share the current photo or set it as wallpaper. Paths, titles and captions come from
 * three parallel string arrays. PhotoPagerAdapter builds one PhotoViewerFragment per position and
 * keeps weak references to them, so a caption toggle can reach every live page. Wallpaper actions
 * go through checkStoragePermission and then setAsWallpaper, which either streams the asset
 * straight to WallpaperManager or copies it into public Pictures and offers a "set as" chooser. A
 * receiver registered in onCreate and unregistered in onDestroy shares the wallpaperPending flag
 * to report success, and caption state survives recreation under "CaptionState".
 */
package com.mivorio.dev750372.app881275;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore.Images.Media;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.c;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mivorio.dev750372.app881275.ads.AdPlacement;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery182091_Content extends MivorioActivity implements ViewPager.e {

    /**
     * Static, so every instance of this activity shares one helper; only isParentReachable uses
     * it.
     */
    private static MivorioActivity.ParentNavigationHelper parentHelper = new MivorioActivity.ParentNavigationHelper();
    Gallery182091_Content.PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    int lastPosition = -1;
    /**
     * When true, onCreate moves the pager to the page named by the launching intent's
     * "index_position" extra.
     */
    private boolean useIntentIndex = true;
    private boolean wallpaperEnabled;
    private boolean shareEnabled;
    private boolean captionsEnabled;
    private final BroadcastReceiver wallpaperReceiver;
    /**
     * Raised just before a wallpaper is applied directly and lowered on failure or when the
     * receiver sees the change, so the success toast only follows changes started here.
     */
    private boolean wallpaperPending;
    /**
     * Caption state applied to every page and passed to newly built fragments; it is seeded from
     * captionsEnabled and then overwritten from saved state.
     */
    private boolean captionsVisible;
    /**
     * onRequestPermissionsResult matches this as the literal 2, so both places must change
     * together.
     */
    private int permissionRequestCode;
    private AppSettings settings;

    /**
     * The receiver is created once here so that the same instance registered in onCreate can be
     * unregistered in onDestroy.
     */
    public Gallery182091_Content() {
        this.wallpaperEnabled = !DeviceFeatures.isWallpaperDisabled();
        this.shareEnabled = true;
        this.captionsEnabled = true;
        this.wallpaperReceiver = new Gallery182091_Content.WallpaperSetReceiver();
        this.wallpaperPending = false;
        this.captionsVisible = this.captionsEnabled;
        this.settings = null;
    }

    private Uri copyImageToGallery(int position, boolean isWallpaper) {
        Uri result = null;
        String sourceName = this.getPhotoPath(position);
        if (sourceName != "") {
            Uri uri = Uri.parse(sourceName);
            if (uri != null) {
                String fileName = uri.getLastPathSegment();
                // The extension keeps its leading dot, e.g. ".png" from "cat.png", because
                // uniqueFilePath appends it directly after the base name or counter.
                String fileExt = fileName.substring(fileName.lastIndexOf("."));
                File pictureFolder;
                // Wallpaper copies swap the base name for "wallpaper" but keep the source
                // extension, so repeated saves give wallpaper, wallpaper1, wallpaper2 and so on.
                if (isWallpaper) {
                    if (fileName != null && !"".equals(fileName)) {
                        fileExt = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    } else {
                        fileName = "wallpaper";
                        fileExt = ".jpg";
                    }
                } else if (fileName == null || "".equals(fileName)) {
                    fileName = "image";
                    fileExt = ".jpg";
                }

                // From FROYO on, the platform's public Pictures directory is used; older releases
                // build the same location by hand under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    pictureFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Funny Animals");
                } else {
                    pictureFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Funny Animals");
                }

                if(!pictureFolder.exists()) {
                    pictureFolder.mkdirs();
                }

                String targetMediaLocation = pictureFolder.getAbsolutePath();
                if (targetMediaLocation != null) {
                    targetMediaLocation = Gallery182091_Content.uniqueFilePath(targetMediaLocation, fileName, fileExt);
                }

                Uri targetMediaUri = null;
                File targetMediaImage = null;
                if (targetMediaLocation != null) {
                    targetMediaUri = Uri.parse(targetMediaLocation);
                    if (targetMediaUri != null) {
                        targetMediaImage = new File(targetMediaUri.getPath());
                    }
                }

                if (targetMediaImage != null) {
                    try {
                        // AssetManager.openFd only works for assets stored uncompressed in the
                        // package; any other asset makes it throw, and the copy is skipped.
                        copyAssetToFile(getResources().getAssets().openFd(sourceName), targetMediaImage);
                        // Scanning the new file lets gallery apps see it. setAsWallpaper queries
                        // the media store right after this and inserts a row itself if none is
                        // found yet.
                        Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", targetMediaUri);
                        this.sendBroadcast(intent);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                result = targetMediaUri;
            }
        }

        return result;
    }

    private static String uniqueFilePath(String folder, String prefix, String suffix) {

        String fileName = prefix + suffix;
        File uniqCheck = new File(folder,fileName);
        int count = 0;
        while (uniqCheck.exists()) {
            count++;
            fileName = prefix + count + suffix;
            uniqCheck = new File(folder,fileName);
        }

        // The result is a URI string, not a plain path; callers must pass it through Uri.parse and
        // getPath before making a File.
        return "file://" + folder + File.separator + fileName;
    }

    /**
     * Shared entry point for both wallpaper menu actions. If WRITE_EXTERNAL_STORAGE is already
     * held, it sets the current page as wallpaper at once. Otherwise it requests the permission,
     * first showing an explanation dialog when the system says a rationale is due. A grant resumes
     * in onRequestPermissionsResult.
     */
    private void checkStoragePermission() {
        permissionRequestCode = 2;
        if (android.support.v4.content.a_2.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                    // One listener serves both dialog buttons. Only the positive button requests
                    // the permission; cancel just closes the dialog, and nothing more happens
                    // until the user asks again.
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        switch (i){
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery182091_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    }
                };

                String rationalMessage = getString(R.string.file_save_permission_request);
                c.a builder = new c.a(this).b(rationalMessage);
                builder.a(android.R.string.ok, clickListener)
                    .b(android.R.string.cancel, clickListener)
                    .a()
                    .show();

            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode);
            }
        } else {
            // The permission is already held, so no prompt is needed.
            setAsWallpaper(pager.getCurrentItem());
        }
    }

    /**
     * Code 2 is consumed here without calling super; every other code goes to the superclass. On a
     * grant, the wallpaper uses the page that is current when the answer arrives, not when the
     * request was made.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Permission was granted, so the wallpaper can be set now.
                    setAsWallpaper(pager.getCurrentItem());

                }
                // An empty grantResults array means the request was cancelled; it is treated like
                // a denial and nothing is set.
                return;
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Positions outside the adapter range are ignored, so callers may safely pass position+1 on
     * the last page. FragmentStatePagerAdapter.instantiateItem returns the fragment already held
     * for that position or builds one through getItem, and the override below also refreshes
     * fragmentCache.
     */
    private void updateFragment(int pos, boolean captionsVisible, boolean animate) {

        if((pos >= 0) && (pos < this.pagerAdapter.getCount())) {
            PhotoViewerFragment pvf = (PhotoViewerFragment)this.pagerAdapter.instantiateItem(this.pager, pos);
            if(pvf != null) {
                pvf.setCaptionVisible(captionsVisible, animate);
            }
        }

    }

    @Override
    public final void b(int position) {
        this.pager.e = null;
        this.updateFragment(position, this.captionsVisible, false);
    }

    @Override
    public final void a(int position, float offset) {
        this.updateFragment(position, this.captionsVisible, false);
        this.updateFragment(position+1, this.captionsVisible, false);
    }
    @Override
    public final void a(int state) {
    }


    /**
     * Streams the asset into the target file in 8 KB chunks and overwrites any existing file.
     * Read, write and close errors are logged and then rethrown to the caller.
     */
    private static void copyAssetToFile(AssetFileDescriptor in_afd, File targetMediaImage) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            byte[] buffer = new byte[8192];
            int readCount = 0;
            inputStream = new BufferedInputStream(in_afd.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(targetMediaImage));

            // read returns -1 only at end of stream; writing exactly readCount bytes handles a
            // short final chunk.
            while( (readCount = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, readCount);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException closeError) {
                closeError.printStackTrace();
                throw closeError;
            }

        }

    }



    /**
     * Wraps an ACTION_SEND for the photo at position in a chooser. The stream extra is the
     * provider authority URI with the asset path appended, e.g.
     * ".../FileAssetProvider/Gallery182091/gallery_881275_750372_182091/cat.jpg". It returns null
     * when sharing is off or the position has no photo, and the MIME type is image/jpeg whatever
     * the file extension.
     */
    private Intent createShareIntent(int position) {

        Intent result = null;
        if (this.shareEnabled) {

            if (this.shareEnabled) {
                result = new Intent("android.intent.action.SEND");
                result.setType("image/jpeg");
                String sourceName = this.getPhotoPath(position);
                if (sourceName != "") {
                    // The receiving app reads the image through this content URI rather than
                    // through a file path.
                    Uri shareFileUri = Uri.parse("content://com.mivorio.dev750372.app881275.provider.FileAssetProvider/" + sourceName);
                    result.putExtra("android.intent.extra.STREAM", shareFileUri);
                }
                else {
                    result = null;
                }
            }

            if (result != null) {
                result = Intent.createChooser(result, this.getString(R.string.share_using));
            }
        }

        return result;
    }


    /**
     * Maps a pager position to an asset-relative path by putting the gallery's asset folder before
     * the photo_files entry. It returns "" for an out-of-range position, and callers test for that
     * before opening assets.
     */
    private String getPhotoPath(int pos) {

        String result = "";
        Resources res = this.getResources();
        String[] values = res.getStringArray(R.array.Gallery182091_photo_files);
        if ((pos >= 0) && (pos < values.length)) {
            if (values[pos] != "") {
                result = "Gallery182091/gallery_881275_750372_182091/" + values[pos];
            }

        }

        return result;
    }

    /**
     * Uses one of two routes. Without a chooser (below GINGERBREAD, unless WallpaperCompat forces
     * one) the asset stream goes straight to WallpaperManager. Otherwise the photo is copied into
     * Pictures, resolved to a MediaStore content URI and offered through an ATTACH_DATA chooser.
     * If no activity can handle that, WallpaperCompat's fallback runs when it has one, and the
     * direct route is used when it does not.
     */
    private void setAsWallpaper(int position) {
        if(this.wallpaperEnabled) {

            boolean useChooser = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperCompat.isChooserForced();
            if (!useChooser) {

                String wallpaperFile = this.getPhotoPath(position);
                if(wallpaperFile != "") {
                    try {

                        // The flag is raised before setStream so that the WALLPAPER_CHANGED
                        // broadcast this causes becomes a success toast in WallpaperSetReceiver;
                        // the IOException branch lowers it again.
                        this.wallpaperPending = true;
                        InputStream in_st = this.getResources().getAssets().open(wallpaperFile);
                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                        try {
                            wallpaperManager.setStream(in_st);
                        } finally {
                            in_st.close();
                        }
                        this.getActivityTitleForAnalytics();

                    } catch (IOException e) {
                        this.wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }

                }
                return;
            }

            if (this.wallpaperEnabled) {
                String wallpaperFile = this.getPhotoPath(position);
                if(wallpaperFile != "") {

                    // wallpaperEnabled is true on this path, so the copy is named "wallpaper" plus
                    // a counter and the source extension.
                    Uri targetMediaUri = this.copyImageToGallery(position, this.wallpaperEnabled);
                    File targetMediaImage = new File(targetMediaUri.getPath());
                    String targetMediaPath = targetMediaImage.getAbsolutePath();

                    // Looks up an existing MediaStore row by its file path. Example: a hit with
                    // _id 42 gives EXTERNAL_CONTENT_URI with "/42" appended.
                    String where = "_data=? ";
                    String[] selectionArgs = new String[]{targetMediaPath};
                    Cursor filecursor = this.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, where, selectionArgs, null);
                    if (filecursor != null && filecursor.moveToFirst()) {
                        int id = filecursor.getInt(filecursor.getColumnIndex("_id"));
                        targetMediaUri = Uri.withAppendedPath(Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    }  else {

                        // With no row yet, because the scanner may not have run, a row is inserted
                        // for the copied file. This happens only if the file really exists;
                        // otherwise the URI becomes null and no chooser is shown.
                        if (targetMediaImage.exists()) {
                            ContentValues values = new ContentValues();
                            values.put("_data", targetMediaPath);
                            targetMediaUri = this.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
                        }  else targetMediaUri = null;
                    }
                    if (filecursor != null) {
                        filecursor.close();
                    }
                    if (targetMediaUri != null) {

                        Intent intent = new Intent("android.intent.action.ATTACH_DATA");
                        intent.setDataAndType(targetMediaUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Intent chooser = Intent.createChooser(intent, this.getString(R.string.set_as_chooser_title));
                        // The chooser is started with FLAG_ACTIVITY_NEW_TASK, so it is launched in
                        // a task of its own.
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        this.getActivityTitleForAnalytics();
                        try {

                            this.startActivity(chooser);

                        } catch (ActivityNotFoundException e) {
                            if(WallpaperCompat.hasFallback()) {
                                WallpaperCompat.startFallback(this);
                            } else {

                                try {
                                    if(wallpaperFile != "") {
                                        try {

                                            this.wallpaperPending = true;
                                            InputStream in_st = this.getResources().getAssets().open(wallpaperFile);
                                            WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                            try {
                                                wallpaperManager.setStream(in_st);
                                            } finally {
                                                in_st.close();
                                            }
                                            this.getActivityTitleForAnalytics();

                                        } catch (IOException ioError) {
                                            this.wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }

                                    }

                                } catch (NullPointerException npe) {
                                    ;
                                }

                            }
                        }

                    }
                }
            }
        }

    }

    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Gallery182091_activity_title);
    }

    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /**
     * Swaps each of the two unpinned detail styles from the superclass for its pinned counterpart;
     * any other style passes through unchanged.
     */
    protected int getDetailOverridesResId() {
        int result = super.getDetailOverridesResId();
        if(result == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            result = R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        else if(result == R.style.DetailOverrides_UnpinnedNoImage) {
            result = R.style.DetailOverrides_PinnedNoImage;
        }

        return result;
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }


    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    protected boolean isDetailActivity() {
        return true;
    }

    protected boolean isParentReachable() {
        return parentHelper.canNavigateUp(this, "material");
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Dispatches on the group ids set in onCreateContextMenu: 1 for wallpaper and 3 for share,
     * while 2 is accepted but does nothing. These three return true to consume the event, and any
     * other group goes to the superclass.
     */
    public boolean onContextItemSelected(MenuItem item) {

        int position = this.pager.getCurrentItem();
        if (position != -1) {
            switch(item.getGroupId()) {
                case 1:
                    if (this.wallpaperEnabled) {
                        this.checkStoragePermission();
                    }
                    break;
                case 2:
                    break;
                case 3:
                    if (this.shareEnabled) {
                        Intent intent = this.createShareIntent(position);
                        if (intent != null) {
                            this.startActivity(intent);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }

            return true;
        } else {
            return super.onContextItemSelected(item);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setToolbarTitle(R.string.Gallery182091_activity_title);
        // Caption state is settled before the adapter is made, because getItem passes
        // captionsVisible into every new fragment.
        this.captionsVisible = savedInstanceState != null?savedInstanceState.getBoolean("CaptionState", true):this.captionsEnabled;
        this.settings = AppSettings.getInstance(this);
        IntentFilter filterWallpaper = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
        // Registered here and unregistered in onDestroy, so the receiver only lives while the
        // activity exists.
        this.registerReceiver(this.wallpaperReceiver, filterWallpaper);

        this.pagerAdapter = new Gallery182091_Content.PhotoPagerAdapter(this.getSupportFragmentManager());
        this.pager = this.findViewById(R.id.pager);

        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        // Puts a 16 dp gap between pages, converted to pixels for the current density; e.g. at
        // density 2.0 it is 32 px.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0F, metrics);
        this.pager.setPageMargin(pageMargin);
        this.pager.setAdapter(this.pagerAdapter);
        this.pager.setOnPageChangeListener(this);
        // When the launching intent carries index_position, that value is handed to the pager
        // without animation. A missing extra yields -1, and the pager keeps its first page.
        if(this.useIntentIndex) {
            Bundle args = this.getIntent().getExtras();
            int index = -1;
            if(args != null) {
                index = args.getInt("index_position", -1);
            }

            if(index != -1) {
                this.pager.a(index, false);
            }
        }

        LinearLayout adLayout = this.findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout, AdPlacement.CONTENT);
    }

    /**
     * Items use group ids 1 and 3 with item id 0, because onContextItemSelected tells them apart
     * only by group id; the two places must stay in step.
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        int order = 0;
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if(this.wallpaperEnabled) {
            menu.add(1, 0, order, R.string.photo_context_menu_wallpaper);
        }

        if(this.shareEnabled) {
            menu.add(3, 0, order, R.string.photo_context_menu_share);
        }

    }

    /**
     * Drops the entries for disabled features from the inflated menu, then adds share as an
     * always-visible action with an icon when sharing is on.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        MenuItem item;
        if(menu != null) {
            if(!this.captionsEnabled) {
                menu.removeItem(R.id.captions);
            }

            if(!this.wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if(this.shareEnabled) {
            item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if(item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if(item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout adLayout = this.findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout, AdPlacement.CONTENT);
    }

    public void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(this.wallpaperReceiver);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch(id) {
            case R.id.captions:
                // The current page is toggled with animation. Every other page still held in
                // fragmentCache is updated without it, and pages built later take the new value
                // from getItem.
                this.captionsVisible = !this.captionsVisible;
                int position = this.pager.getCurrentItem();
                this.updateFragment(position, this.captionsVisible, true);

                for(int i = 0; i < this.pagerAdapter.getCount(); ++i) {
                    Fragment fragment = null;
                    // References cleared by destroyItem or by the garbage collector give null, and
                    // those pages are skipped.
                    WeakReference<Fragment> reference = this.pagerAdapter.fragmentCache.get(i);
                    if (reference != null) {
                        fragment = reference.get();
                    }
                    PhotoViewerFragment pvf = (PhotoViewerFragment) fragment;
                    if((i != position) && (pvf != null)) {
                        pvf.setCaptionVisible(this.captionsVisible, false);
                    }
                }
                return true;
            case R.id.share:
                int pos = this.pager.getCurrentItem();
                Intent intent = this.createShareIntent(pos);
                this.startActivity(intent);
                return true;
            case R.id.set_as_wallpaper:
                this.checkStoragePermission();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // The default of true applies when the key is missing from the bundle.
            this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    protected void onResume() {
        super.onResume();
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // The same key is read back in onCreate and onRestoreInstanceState.
            savedInstanceState.putBoolean("CaptionState", this.captionsVisible);
        }

    }

    protected void onStart() {
        super.onStart();
    }

    protected void onStop() {
        super.onStop();
    }

    protected void setContentView() {
        this.setContentView(R.layout.photo_main);
    }

    /**
     * Reacts to WALLPAPER_CHANGED broadcasts, but toasts only when this screen raised
     * wallpaperPending. It then lowers the flag, so changes made elsewhere stay silent.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver {
        private WallpaperSetReceiver() {
        }

        public final void onReceive(Context context, Intent intent) {
            if(Gallery182091_Content.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery182091_Content.this.wallpaperPending = false;
            }
        }
    }

    /**
     * Supplies one PhotoViewerFragment per photo_files entry and tracks the live fragments in
     * fragmentCache by position, so onOptionsItemSelected can reach them.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Keyed by pager position. The values are weak, so the map never keeps a fragment alive
         * that the superclass has released.
         */
        Map<Integer, WeakReference<Fragment>> fragmentCache;

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentCache = new HashMap<>();
        }

        /**
         * Clears the cached reference so caption updates skip a torn-down page. The map entry
         * itself stays and is replaced on the next instantiateItem.
         */
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            WeakReference<Fragment> cachedFragment = this.fragmentCache.get(position);
            if(cachedFragment != null) {
                cachedFragment.clear();
            }
        }

        /**
         * The number of pages is the length of photo_files, read again on each call. The titles
         * and captions arrays must be at least this long, because getItem indexes them by the same
         * position.
         */
        public final int getCount() {
            return Gallery182091_Content.this.getResources().getStringArray(R.array.Gallery182091_photo_files).length;
        }

        public final Fragment getItem(int position) {
            PhotoViewerFragment result = null;
            Resources resources = Gallery182091_Content.this.getResources();
            if(resources != null) {
                String[] photoFiles = resources.getStringArray(R.array.Gallery182091_photo_files);
                String[] photoTitles = resources.getStringArray(R.array.Gallery182091_photo_titles);
                String[] photoCaptions = resources.getStringArray(R.array.Gallery182091_photo_captions);
                if(photoFiles != null && photoTitles != null && photoCaptions != null) {
                    // Each fragment gets the asset path for its position, built the same way as in
                    // getPhotoPath, together with the caption state at creation time and the
                    // shared settings.
                    result = PhotoViewerFragment.newInstance("Gallery182091/gallery_881275_750372_182091/" + photoFiles[position], photoTitles[position], photoCaptions[position], Gallery182091_Content.this.captionsVisible, Gallery182091_Content.this.settings);
                }
            }

            return result;
        }

        /**
         * Records whichever fragment the superclass returns, reused or new, and clears any older
         * reference held for the same position first.
         */
        public final Object instantiateItem(ViewGroup container, int position) {
            Object instance = super.instantiateItem(container, position);
            if(instance != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment)instance;
                WeakReference<Fragment> value = this.fragmentCache.get(position);
                if(value != null) {
                    value.clear();
                }

                this.fragmentCache.put(position, new WeakReference<>(fragment));
            }

            return instance;
        }
    }
}
