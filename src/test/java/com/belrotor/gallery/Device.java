package com.belrotor.gallery;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.GridView;

import com.belrotor.gallery.fragment.AllImageFragment;
import com.belrotor.gallery.model.Album;
import com.belrotor.gallery.model.Image;
import com.belrotor.gallery.stubs.MediaStoreProvider;
import com.belrotor.gallery.utils.Utills;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** The device's part of a run: the media provider, files on external storage, permission answers. */
public final class Device {

    private static ShadowActivity.PermissionsRequest answered;

    private Device() {
    }

    public static void setUp() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Each test has its own external storage folder, while the hidden folders are computed once.
        Utills.SDCARD_PATH_IMAGE = storage(".GalleryHide/Image") + "/";
        Utills.SDCARD_PATH_VIDEO = storage(".GalleryHide/Video") + "/";
        // The activities of earlier tests stay attached; their Photos grid may still observe this static adapter.
        AllImageFragment.adapter = null;
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static File storage(String relative) {
        return new File(Environment.getExternalStorageDirectory(), relative);
    }

    /** Writes a small picture (PNG or JPEG by its name) and lists it in the media provider. */
    public static File picture(String relative, int color, long dateAdded) throws Exception {
        File file = storage(relative);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(relative.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file, dateAdded);
        return file;
    }

    /** Writes a video file, lists it, and tells the decoder its duration. */
    public static File video(String relative, long durationMs, long dateAdded) throws Exception {
        File file = storage(relative);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, file, dateAdded);
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(context(), Uri.fromFile(file)),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        return file;
    }

    private static void insert(Uri uri, File file, long dateAdded) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        values.put(MediaStore.MediaColumns.DATE_ADDED, dateAdded);
        context().getContentResolver().insert(uri, values);
    }

    /** Answers the activity's last permission request with a grant, as the system does. */
    public static void grant(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null && request != answered) {
            answered = request;
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            Intent data = new Intent("android.content.pm.action.REQUEST_PERMISSIONS")
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
            shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, data);
        }
    }

    /** The names a grid lists, in order: pictures and videos by file name, albums by folder name. */
    public static List<String> names(GridView grid) {
        return grid == null ? new ArrayList<String>() : names(grid.getAdapter());
    }

    public static List<String> names(Adapter adapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            names.add(item instanceof Album ? ((Album) item).foldername : ((Image) item).name);
        }
        return names;
    }

    /** Holds a finger on the view past the long-press time, then lifts it. */
    public static void hold(View view) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (5 s at most). */
    public static boolean idleUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
