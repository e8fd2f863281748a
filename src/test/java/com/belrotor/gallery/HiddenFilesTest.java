/*
 * Robolectric tests of hiding and unhiding pictures and videos. The first test drives MainActivity
 * through the Device helpers: it long-presses grid items to select them and presses the lock
 * button to move them into the hidden folders. It then opens the hidden lists through the drawer
 * and PinLock, and unhides one picture. The second test writes files straight into the hidden
 * folders and checks what the scan lists. Both rely on static state shared with the app: the
 * Utills hidden paths set by Device.setUp, AllImageFragment.gridView, MainActivity.btnUnLock and
 * AllVideoFragment.videos.
 */
package com.belrotor.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrotor.gallery.activity.HiddenFilesActivity;
import com.belrotor.gallery.activity.ImageEditor;
import com.belrotor.gallery.activity.MainActivity;
import com.belrotor.gallery.activity.PinLock;
import com.belrotor.gallery.fragment.AllImageFragment;
import com.belrotor.gallery.fragment.AllVideoFragment;
import com.belrotor.gallery.fragment.HiddenFilesFragment;
import com.belrotor.gallery.model.Image;
import com.belrotor.gallery.utils.Preferenc;
import com.belrotor.gallery.utils.Utills;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class HiddenFilesTest {

    @Before
    public void setUp() {
        Device.setUp();
    }

    @Test
    public void hiddenPhotosAndVideosThroughTheDrawerAndUnhide() throws Exception {
        File sea = Device.picture("DCIM/Camera/hf_sea.jpg", Color.BLUE, 1000);
        File sea2 = Device.picture("Download/hf_sea.jpg", Color.YELLOW, 3000);  // same name, other folder
        File hill = Device.picture("DCIM/Camera/hf_hill.png", Color.GREEN, 2000);
        Device.picture("Pictures/hf_town.jpg", Color.RED, System.currentTimeMillis());  // as an edited copy is saved
        File trip = Device.video("Movies/hf_trip.mp4", 65000, 4000);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.grant(main);
        // The grid lists newest dateAdded first: hf_town (current time), the Download hf_sea
        // (3000), hf_hill (2000), then the Camera hf_sea (1000).
        assertTrue(Device.idleUntil(() -> photosShown(main, "hf_town.jpg", "hf_sea.jpg", "hf_hill.png", "hf_sea.jpg")));

        // Selects children 1 to 3 (both hf_sea files and hf_hill), leaving hf_town at child 0
        // unselected.
        for (int i = 1; i < 4; i++) {
            AllImageFragment.gridView.getChildAt(i).findViewById(R.id.image_view_image_select).performLongClick();
        }
        // Read before hiding, because the Download file is moved away; the bytes later show which
        // of the two same-named files reached the hidden folder.
        byte[] sea2Bytes = java.nio.file.Files.readAllBytes(sea2.toPath());
        MainActivity.btnUnLock.performClick();
        // The test expects only one hf_sea to leave the list: the Download copy moves into the
        // hidden folder and the Camera copy stays in place. The wait also covers the dialog shown
        // while hiding, which must be closed.
        assertTrue(Device.idleUntil(() -> photosShown(main, "hf_town.jpg", "hf_sea.jpg") && !ShadowDialog.getLatestDialog().isShowing()));
        assertTrue(sea.exists());
        assertFalse(sea2.exists());
        assertTrue(Arrays.equals(sea2Bytes, java.nio.file.Files.readAllBytes(new File(Utills.SDCARD_PATH_IMAGE + "hf_sea.jpg").toPath())));
        // getNextStartedActivity returns the first activity started after this clear, so the check
        // below tells which activity these presses launch first.
        shadowOf(main).clearNextStartedActivities();
        press(AllImageFragment.gridView, R.id.image_view_image_select, "hf_town.jpg", true);
        press(AllImageFragment.gridView, R.id.image_view_image_select, "hf_town.jpg", false);
        press(AllImageFragment.gridView, R.id.image_view_image_select, "hf_town.jpg", false);  // selection mode ended with the hide
        assertEquals(ImageEditor.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        // The video tab may ask for storage permission again, so the idle and grant come before
        // waiting for its list.
        shadowOf(Looper.getMainLooper()).idle();
        Device.grant(main);
        final GridView videoGrid = (GridView) main.findViewById(R.id.grid_view_album_select);
        assertTrue(Device.idleUntil(() -> AllVideoFragment.videos.size() == 1 && videoGrid.getChildCount() == 1));
        press(videoGrid, R.id.image_view_image_select, "hf_trip.mp4", true);
        MainActivity.btnUnLock.performClick();
        final File hiddenTrip = new File(Utills.SDCARD_PATH_VIDEO + "hf_trip.mp4");
        assertTrue(Device.idleUntil(() -> hiddenTrip.exists() && !trip.exists() && AllVideoFragment.videos.isEmpty()));
        // The shadow retriever keys durations by data source, and the earlier entry was for the
        // Movies path, so the hidden copy needs its own entry; 65000 ms is later shown as 01:05.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(Device.context(), Uri.fromFile(hiddenTrip)),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");

        // On this first opening a PIN and email are typed; the second opening passes null and
        // expects PinLock to go straight on.
        HiddenFilesActivity photos = openThroughDrawer(main, R.id.txtDrawerHiddenPhotos, "1234", "me@example.com");
        assertEquals("Hidden Photos", ((TextView) photos.findViewById(R.id.txtHiddenTitle)).getText().toString());
        final GridView hiddenGrid = (GridView) photos.findViewById(R.id.gridHiddenFiles);
        assertTrue(Device.idleUntil(() -> hiddenGrid.getChildCount() == 2));
        // Compared as sets because the hidden list's order is not fixed by the test.
        assertEquals(new HashSet<>(Arrays.asList("hf_sea.jpg", "hf_hill.png")), new HashSet<>(Device.names(hiddenGrid)));

        // Opens the item's popup menu, then clicks the entry titled Unhide.
        press(hiddenGrid, R.id.btnMoreDetails, "hf_sea.jpg", false);
        shadowOf(Looper.getMainLooper()).idle();
        ListView menu = (ListView) shadowOf(photos.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getCount(); i++) {
            if ("Unhide".equals(((MenuItem) menu.getItemAtPosition(i)).getTitle().toString())) {
                menu.performItemClick(menu.getChildAt(i), i, menu.getItemIdAtPosition(i));
                break;
            }
        }
        assertTrue(Device.idleUntil(() -> hiddenGrid.getChildCount() == 1));
        assertEquals(Arrays.asList("hf_hill.png"), Device.names(hiddenGrid));
        // Unhiding moves the file back to its original Download path.
        assertTrue(sea2.exists());
        assertFalse(new File(Utills.SDCARD_PATH_IMAGE + "hf_sea.jpg").exists());
        // The oldPath preference keeps the original paths of the items still hidden, so the
        // restored picture's path is gone from it.
        assertEquals(new HashSet<>(Arrays.asList(hill.getPath(), trip.getPath())),
                new HashSet<>(new Preferenc(main).getListString("oldPath")));

        HiddenFilesActivity videos = openThroughDrawer(main, R.id.txtDrawerHiddenVideos, null, null);
        assertEquals("Hidden Videos", ((TextView) videos.findViewById(R.id.txtHiddenTitle)).getText().toString());
        final GridView hiddenVideos = (GridView) videos.findViewById(R.id.gridHiddenFiles);
        assertTrue(Device.idleUntil(() -> hiddenVideos.getChildCount() == 1));
        assertEquals(Arrays.asList("hf_trip.mp4"), Device.names(hiddenVideos));
        assertEquals("01:05", ((TextView) hiddenVideos.getChildAt(0).findViewById(R.id.video_duration)).getText().toString());

        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(0).select();
        shadowOf(Looper.getMainLooper()).idle();
        Device.grant(main);
        // After the unhide the restored picture shows again, giving three entries in this order.
        assertTrue(Device.idleUntil(() -> photosShown(main, "hf_sea.jpg", "hf_town.jpg", "hf_sea.jpg")));
    }

    @Test
    public void hiddenFolderScans() throws Exception {
        // The expected lists show what the scan keeps: a.jpg, B.PNG, c.gif and the Trip folder,
        // but not d.Jpg or e.txt at the top level.
        for (String name : new String[]{"Trip/t1.jpg", "Trip/notes.txt", "a.jpg", "B.PNG", "c.gif", "d.Jpg", "e.txt"}) {
            write(Utills.SDCARD_PATH_IMAGE + name);
        }
        File empty = new File(Utills.SDCARD_PATH_IMAGE + "Empty");
        empty.mkdirs();
        HiddenFilesActivity photos = Robolectric.buildActivity(HiddenFilesActivity.class,
                new Intent().putExtra("type", "photo")).setup().get();
        final GridView grid = (GridView) photos.findViewById(R.id.gridHiddenFiles);
        assertTrue(Device.idleUntil(() -> grid.getChildCount() == 4));
        assertEquals(new HashSet<>(Arrays.asList("Trip", "a.jpg", "B.PNG", "c.gif")), new HashSet<>(Device.names(grid)));
        // The scan is expected to delete empty subfolders.
        assertFalse(empty.exists());
        View trip = grid.getChildAt(Device.names(grid).indexOf("Trip"));
        // The folder count is (2): inside Trip the txt file counts as well as t1.jpg.
        assertEquals("(2)", ((TextView) trip.findViewById(R.id.text_view_album_size)).getText().toString());
        assertEquals("Trip", ((TextView) trip.findViewById(R.id.text_view_album_name)).getText().toString());
        // Tapping the folder row makes the grid list the folder's contents, txt file included.
        trip.findViewById(R.id.hide_photo_row_image).performClick();
        assertTrue(Device.idleUntil(() -> grid.getChildCount() == 2));
        assertEquals(new HashSet<>(Arrays.asList("t1.jpg", "notes.txt")), new HashSet<>(Device.names(grid)));

        // Durations in ms and their expected text: 3725000 is 1 h 2 min 5 s, shown as 01:02:05;
        // 61000 as 01:01; 5000 as 00:05.
        long[] durations = {3725000, 61000, 5000};
        String[] videos = {"Clips/c1.mp4", "v.MKV", "x.3gp"};
        for (int i = 0; i < videos.length; i++) {
            File file = write(Utills.SDCARD_PATH_VIDEO + videos[i]);
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(Device.context(), Uri.fromFile(file)),
                    MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durations[i]));
        }
        write(Utills.SDCARD_PATH_VIDEO + "w.Mp4");
        write(Utills.SDCARD_PATH_VIDEO + "y.mp4");  // no duration: listed with an empty time
        write(Utills.SDCARD_PATH_VIDEO + "Notes/n.txt");
        new File(Utills.SDCARD_PATH_VIDEO + "Empty").mkdirs();
        // getHideVideoFiles is called directly, so the video folder is scanned from this
        // photo-type activity.
        HiddenFilesFragment fragment = (HiddenFilesFragment) photos.getSupportFragmentManager().findFragmentById(R.id.hiddenContent);
        ArrayList<String> found = new ArrayList<>();
        // oldpath carries the time text here; a folder takes its file's time, and a file with no
        // registered duration gets an empty one. w.Mp4 is expected to be left out.
        for (Image video : fragment.getHideVideoFiles(photos)) {
            found.add(video.name + " " + video.oldpath + " " + video.isDirectory
                    + (video.isDirectory ? " " + video.getSubFile().size() : ""));
        }
        assertEquals(new HashSet<>(Arrays.asList("Clips 01:02:05 true 1", "v.MKV 01:01 false", "x.3gp 00:05 false",
                "y.mp4  false", "Notes  true 1")), new HashSet<>(found));
        assertFalse(new File(Utills.SDCARD_PATH_VIDEO + "Empty").exists());
    }

    /**
     * Writes three bytes, creating parent folders first; the expectations rely only on names and
     * folder layout, not on content.
     */
    private static File write(String path) throws Exception {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        return file;
    }

    /**
     * Clicks the drawer entry, expects a PinLock intent and builds PinLock from it, types the PIN
     * if one is given, then expects PinLock to start HiddenFilesActivity and builds that activity
     * from its intent.
     */
    private static HiddenFilesActivity openThroughDrawer(Activity main, int entry, String pin, String email) {
        main.findViewById(entry).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PinLock.class.getName(), intent.getComponent().getClassName());
        PinLock pinLock = Robolectric.buildActivity(PinLock.class, intent).setup().get();
        if (pin != null) {  // else unlocked since the PIN was typed: no PIN asked
            PinLockTest.type(pinLock, pin, email);
        }
        Intent hidden = shadowOf(pinLock).getNextStartedActivity();
        assertEquals(HiddenFilesActivity.class.getName(), hidden.getComponent().getClassName());
        return Robolectric.buildActivity(HiddenFilesActivity.class, hidden).setup().get();
    }

    /**
     * Activities of earlier tests stay attached, so the static grid must be the one inside this
     * main activity. The child count check makes sure a view exists for each expected name, in
     * order.
     */
    private static boolean photosShown(Activity main, String... expected) {
        GridView grid = AllImageFragment.gridView;
        return grid != null && grid == main.findViewById(R.id.grid_view_album_select)
                && grid.getChildCount() == expected.length && Device.names(grid).equals(Arrays.asList(expected));
    }


    /**
     * The adapter index minus the first visible position gives the child index; the item must be
     * on screen.
     */
    private static void press(GridView grid, int viewId, String name, boolean longPress) {
        int i = Device.names(grid).indexOf(name);
        View view = grid.getChildAt(i - grid.getFirstVisiblePosition()).findViewById(viewId);
        if (longPress) {
            view.performLongClick();
        } else {
            view.performClick();
        }
    }
}
