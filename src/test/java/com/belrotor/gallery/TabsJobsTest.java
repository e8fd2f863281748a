/*
 * Drives MainActivity's tabs under Robolectric as a user would: it seeds pictures and videos
 * through Device, then clicks cells, toolbar buttons and dialogs, and checks the grids, the files
 * on disk and the media rows. Each check polls with Device.idleUntil and asserts its result, since
 * lists and files change only after queued work runs. photos() starts the activity on first use
 * and waits for the all-images grid to show exactly the expected names in order; tab() switches
 * tab and waits for that tab's adapter; pasteInto() runs the long-click, icon, album-pick and
 * paste sequence for move and copy; rows() reads _data values back from the media provider.
 */
package com.belrotor.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.belrotor.gallery.activity.AllImageActivity;
import com.belrotor.gallery.activity.MainActivity;
import com.belrotor.gallery.activity.VideoEditor;
import com.belrotor.gallery.fragment.AllAlbumFragment;
import com.belrotor.gallery.fragment.AllImageFragment;
import com.belrotor.gallery.fragment.AllVideoFragment;
import com.belrotor.gallery.model.Image;
import com.belrotor.gallery.utils.LoginPreferenceManager;
import com.belrotor.gallery.utils.Preferenc;
import com.belrotor.gallery.utils.Utills;
import com.belrotor.gallery.view.SortingDialogue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs J9-J14 through MainActivity's tabs, as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class TabsJobsTest {

    /**
     * Null until photos() or start() runs; JUnit builds a new instance for each test, so every
     * test gets its own MainActivity, and start() replaces it with a fresh one.
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        Device.setUp();
    }

    @Test
    public void moveAndCopyIntoAnotherAlbum() throws Exception {
        File a = Device.picture("DCIM/Camera/a.jpg", Color.RED, 3000);
        File b = Device.picture("DCIM/Camera/b.jpg", Color.GREEN, 2000);
        File trip = Device.picture("Pictures/Trips/t.jpg", Color.BLUE, 1000);
        // The expected order follows the last argument given to Device.picture, largest first:
        // 3000, 2000, 1000.
        photos("a.jpg", "b.jpg", "t.jpg");

        // Cell 0 is a.jpg; moving it into Trips should leave Trips holding t.jpg and a.jpg, hence
        // the count of 2 polled below.
        GridView target = pasteInto(0, R.id.move_ic, "Trips");
        File moved = new File(trip.getParent(), "a.jpg");
        assertTrue(Device.idleUntil(() -> moved.exists() && !a.exists() && target.getCount() == 2));
        // The media row follows the file: exactly one row for the new path and none left for the
        // old one.
        assertEquals(Arrays.asList(moved.getPath()), rows(moved.getPath()));
        assertEquals(0, rows(a.getPath()).size());
        target.getRootView().findViewById(R.id.btnBack).performClick();

        // The grid is expected in the same order after the move, so cell 1 is still b.jpg for the
        // copy.
        photos("a.jpg", "b.jpg", "t.jpg");
        long before = System.currentTimeMillis();
        // Copying b.jpg into Trips, which now holds t.jpg and a.jpg, makes three.
        GridView copyTarget = pasteInto(1, R.id.copy_ic, "Trips");
        assertTrue(Device.idleUntil(() -> copyTarget.getCount() == 3));
        // The copy is expected under the time in milliseconds followed by the original name, so a
        // stamp of 123 gives 123b.jpg.
        File[] copies = trip.getParentFile().listFiles((dir, name) -> name.matches("\\d+b\\.jpg"));
        assertEquals(1, copies.length);
        long stamp = Long.parseLong(copies[0].getName().replace("b.jpg", ""));
        // The stamp must lie between the time taken just before the copy and now, which shows it
        // was read from the clock during the copy.
        assertTrue(stamp >= before && stamp <= System.currentTimeMillis());
        // A copy leaves the source in place.
        assertTrue(b.exists());
        assertEquals(1, rows(copies[0].getPath()).size());
    }

    @Test
    public void sortIsSavedAndKeptOnReload() throws Exception {
        Device.picture("DCIM/Camera/a.jpg", Color.RED, 3000);
        Device.picture("DCIM/Camera/B.jpg", Color.GREEN, 1000);
        Device.picture("Pictures/c.png", Color.BLUE, 2000);
        // By default the order follows the last argument, largest first: a (3000), c (2000), B
        // (1000).
        photos("a.jpg", "c.png", "B.jpg");

        MainActivity.btnSort.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.rbSortName).performClick();
        dialog.findViewById(R.id.rbSortDesc).performClick();
        dialog.findViewById(R.id.btnSortOk).performClick();
        // Name descending gives c, B, a only when case is ignored; by raw character codes 'B'
        // sorts before 'a', which would give c, a, B.
        photos("c.png", "B.jpg", "a.jpg");
        // The choice is stored in preferences under the keys SortingDialogue names, as the strings
        // name and desc.
        assertEquals("name", LoginPreferenceManager.GetStringData(activity, SortingDialogue.SortingName));
        assertEquals("desc", LoginPreferenceManager.GetStringData(activity, SortingDialogue.SortingType));

        // A fresh MainActivity must read the saved choice back, so the same order shows without
        // opening the dialog again.
        start();
        photos("c.png", "B.jpg", "a.jpg");
    }

    @Test
    public void searchFiltersTheOpenTab() throws Exception {
        Device.picture("DCIM/Camera/IMG_beach.jpg", Color.RED, 2000);
        Device.picture("Pictures/Trips/sunset.jpg", Color.BLUE, 1000);
        Device.video("Movies/holiday.mp4", 125000, 3000);
        Device.video("Movies/party.mp4", 5000, 4000);
        // Videos are not in the all-images grid; only the two pictures show, the one with the
        // larger last argument first.
        photos("IMG_beach.jpg", "sunset.jpg");
        // The search item exists only once the toolbar menu is built, so the test waits for it
        // before taking its action view.
        assertTrue(Device.idleUntil(() -> MainActivity.toolbar.getMenu().findItem(R.id.action_search) != null));
        SearchView search = (SearchView) MenuItemCompat.getActionView(MainActivity.toolbar.getMenu().findItem(R.id.action_search));

        // With submit false the app is expected to filter on the text change alone; "BEA" matching
        // IMG_beach.jpg shows the match ignores case.
        search.setQuery("BEA", false);
        photos("IMG_beach.jpg");
        GridView grid = tab(1);
        // After switching to the videos tab with "BEA" still in the box, both videos are expected,
        // party.mp4 (4000) ahead of holiday.mp4 (3000), so the new tab starts unfiltered.
        assertTrue(Device.idleUntil(() -> Device.names(grid).equals(Arrays.asList("party.mp4", "holiday.mp4"))));
        search.setQuery("Holi", false);
        assertTrue(Device.idleUntil(() -> Device.names(grid).equals(Arrays.asList("holiday.mp4"))));
        GridView albums = tab(2);
        // The four files sit in three folders, DCIM/Camera, Pictures/Trips and Movies, hence three
        // albums; the earlier "Holi" does not filter the new tab either.
        assertTrue(Device.idleUntil(() -> Device.names(albums).size() == 3));
        search.setQuery("trip", false);
        // "trip" matches the album name Trips only when case is ignored.
        assertTrue(Device.idleUntil(() -> Device.names(albums).equals(Arrays.asList("Trips"))));
    }

    @Test
    public void addAlbumCopiesThePickedPictures() throws Exception {
        File a = Device.picture("DCIM/Camera/a.jpg", Color.RED, 2000);
        File b = Device.picture("DCIM/Camera/b.png", Color.GREEN, 1000);
        photos("a.jpg", "b.png");
        tab(2);
        MainActivity.addAlbum.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit1)).setText("Party");
        dialog.findViewById(R.id.btnDoneAlbum).performClick();
        // Robolectric records started activities instead of launching them; the intent is read
        // back here and launched by hand below.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The album path carries a trailing slash.
        assertEquals(Device.storage("Party").getPath() + "/", intent.getStringExtra("albumPath"));

        AllImageActivity picker = Robolectric.buildActivity(AllImageActivity.class, intent).setup().get();
        GridView grid = (GridView) picker.findViewById(R.id.all_image_grid);
        // Both pictures must be laid out as cells before they can be clicked.
        assertTrue(Device.idleUntil(() -> grid.getChildCount() == 2));
        // A click on each thumbnail selects it; done is then expected to copy the selection into
        // the album path and finish the picker.
        cell(grid, 0).performClick();
        cell(grid, 1).performClick();
        picker.findViewById(R.id.btnDoneSelect).performClick();
        assertTrue(Device.idleUntil(picker::isFinishing));
        File party = Device.storage("Party");
        // rows sorts by _data, so a.jpg comes before b.png whatever order the rows were inserted
        // in.
        assertEquals(Arrays.asList(new File(party, "a.jpg").getPath(), new File(party, "b.png").getPath()),
                rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "bucket_display_name=?", "Party"));
        // Matching each copy's length against its original checks that the whole file was copied.
        assertTrue(new File(party, "a.jpg").length() == a.length() && new File(party, "b.png").length() == b.length());
    }

    @Test
    public void hidePhotosAndVideos() throws Exception {
        File a = Device.picture("DCIM/Camera/a.jpg", Color.RED, 2000);
        Device.picture("DCIM/Camera/b.jpg", Color.GREEN, 1000);
        File v = Device.video("Movies/v.mp4", 5000, 3000);
        photos("a.jpg", "b.jpg");
        // A long click selects a.jpg; btnUnLock then hides the selection.
        cell(AllImageFragment.gridView, 0).performLongClick();
        MainActivity.btnUnLock.performClick();
        photos("b.jpg");
        // Hiding moves the file into Utills.SDCARD_PATH_IMAGE and drops its media row.
        assertTrue(new File(Utills.SDCARD_PATH_IMAGE, "a.jpg").exists() && !a.exists());
        assertEquals(0, rows(a.getPath()).size());

        GridView grid = tab(1);
        // The videos tab holds only v.mp4, so one cell is expected.
        assertTrue(Device.idleUntil(() -> grid.getChildCount() == 1));
        cell(grid, 0).performLongClick();
        MainActivity.btnUnLock.performClick();
        assertTrue(Device.idleUntil(() -> grid.getAdapter().getCount() == 0 && !v.exists()));
        assertTrue(new File(Utills.SDCARD_PATH_VIDEO, "v.mp4").exists());
        assertEquals(0, rows(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data=?", v.getPath()).size());
        // Both original paths are expected in the oldPath list, picture then video, in the order
        // they were hidden.
        assertTrue(Device.idleUntil(() -> new Preferenc(activity).getListString("oldPath").equals(Arrays.asList(a.getPath(), v.getPath()))));
    }

    @Test
    public void videosTabListsPlaysAndSelects() throws Exception {
        File a = Device.video("Movies/a.mp4", 125000, 1000);
        Device.video("Movies/b.3gp", 3000, 3000);
        Device.video("Camera/c.mkv", 61000, 2000);
        Device.video("Movies/d.avi", 1000, 4000);
        photos();
        GridView grid = tab(1);
        // Order follows the last argument, largest first: b (3000), c (2000), a (1000); d.avi,
        // with the largest, is expected not to show at all.
        assertTrue(Device.idleUntil(() -> Device.names(grid).equals(Arrays.asList("b.3gp", "c.mkv", "a.mp4")) && grid.getChildCount() == 3));
        // 125000 ms is 2 min 5 s, shown as 02:05; 61000 ms in the next check is 1 min 1 s, shown
        // as 01:01.
        assertEquals("02:05", ((TextView) grid.getChildAt(2).findViewById(R.id.video_duration)).getText().toString());
        assertEquals("01:01", ((TextView) grid.getChildAt(1).findViewById(R.id.video_duration)).getText().toString());

        // A plain click on a.mp4, the third cell, opens VideoEditor with the file path in the
        // imagePath extra.
        cell(grid, 2).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoEditor.class.getName(), play.getComponent().getClassName());
        assertEquals(a.getPath(), play.getStringExtra("imagePath"));

        // A long click starts selection with b.3gp; a plain click then adds c.mkv instead of
        // opening it.
        cell(grid, 0).performLongClick();
        cell(grid, 1).performClick();
        assertEquals(Arrays.asList("b.3gp", "c.mkv"), names(AllVideoFragment.getSelected()));
        // The selected cell's view_alpha overlay turns visible only after the adapter redraws, so
        // this is polled.
        assertTrue(Device.idleUntil(() -> grid.getChildAt(1).findViewById(R.id.view_alpha).getVisibility() == View.VISIBLE));
    }

    /**
     * Only called with 1 (videos) and 2 (albums): both tabs show grid_view_album_select, and the
     * wait checks that this grid's adapter is the matching fragment's static adapter; any other
     * index waits for the albums adapter.
     */
    private GridView tab(int index) throws Exception {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(index).select();
        assertTrue(Device.idleUntil(() -> MainActivity.OpenTabnumber == index));
        Device.grant(activity);
        GridView grid = (GridView) activity.findViewById(R.id.grid_view_album_select);
        assertTrue(Device.idleUntil(() -> grid.getAdapter() == (index == 1 ? AllVideoFragment.adapter : AllAlbumFragment.adapter)));
        return grid;
    }

    /**
     * Selects the given cell of the all-images grid with a long click, opens the album chooser
     * through the icon (move or copy), clicks the album whose name matches, presses paste in the
     * dialog that opens and returns that dialog's grid for the caller to poll.
     */
    private GridView pasteInto(int cell, int icon, String album) throws Exception {
        cell(AllImageFragment.gridView, cell).performLongClick();
        activity.findViewById(icon).performClick();
        GridView albums = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.albumGridView);
        // Cells exist only once laid out; waiting until every album has a child view lets
        // getChildAt reach each row below.
        assertTrue(Device.idleUntil(() -> albums.getChildCount() == albums.getCount()));
        for (int i = 0; i < albums.getCount(); i++) {
            View row = albums.getChildAt(i);
            if (((TextView) row.findViewById(R.id.text_view_album_name)).getText().toString().equals(album)) {
                albums.performItemClick(row, i, i);
            }
        }
        // The album click opens a second dialog, which is now the latest one.
        Dialog inner = ShadowDialog.getLatestDialog();
        inner.findViewById(R.id.btnPaste).performClick();
        return (GridView) inner.findViewById(R.id.albumGridView);
    }

    private MainActivity start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.grant(activity);
        return activity;
    }

    /**
     * With no names given it only starts the activity and waits for an empty grid; checking the
     * child count too means every expected cell is drawn before a test clicks it.
     */
    private void photos(String... expected) throws Exception {
        if (activity == null) {
            start();
        }
        List<String> want = Arrays.asList(expected);
        assertTrue(Device.idleUntil(() -> AllImageFragment.gridView.getAdapter() == AllImageFragment.adapter
                && Device.names(AllImageFragment.gridView).equals(want) && AllImageFragment.gridView.getChildCount() == want.size()));
    }

    /**
     * The tests click this inner image view of a cell, not the grid item itself.
     */
    private static View cell(GridView grid, int i) {
        return grid.getChildAt(i).findViewById(R.id.image_view_image_select);
    }


    private static List<String> names(List<Image> items) {
        List<String> names = new ArrayList<>();
        for (Image item : items) {
            names.add(item.name);
        }
        return names;
    }

    private static List<String> rows(String path) {
        return rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?", path);
    }

    /**
     * Only _data is read, sorted by it, so lists compare in a fixed order; try-with-resources
     * closes the cursor.
     */
    private static List<String> rows(Uri uri, String selection, String arg) {
        List<String> found = new ArrayList<>();
        try (Cursor c = Device.context().getContentResolver().query(uri, new String[]{"_data"}, selection, new String[]{arg}, "_data")) {
            while (c.moveToNext()) {
                found.add(c.getString(0));
            }
        }
        return found;
    }
}
