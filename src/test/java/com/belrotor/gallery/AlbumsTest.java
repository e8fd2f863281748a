/*
 * Drives the Albums tab and the single-album screen under Robolectric through the same taps, holds
 * and dialogs a user would use. It then checks the grid text, the files on shared storage and
 * their MediaStore rows. Each test builds pictures and videos with Device, opens a screen, and
 * waits with Device.idleUntil before asserting, because lists are reloaded off the UI thread. The
 * helpers read the grid back as text: entries gives "name(count)" pairs, names gives the album
 * screen's file names in adapter order, and rows counts the MediaStore rows for one path.
 */
package com.belrotor.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.format.Formatter;
import android.view.MenuItem;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belrotor.gallery.activity.ImageEditor;
import com.belrotor.gallery.activity.InnerImageSelectActivity;
import com.belrotor.gallery.activity.MainActivity;
import com.belrotor.gallery.activity.VideoEditor;
import com.belrotor.gallery.model.Image;
import com.belrotor.gallery.utils.Preferenc;
import com.belrotor.gallery.utils.Utills;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class AlbumsTest {

    @Before
    public void setUp() {
        Device.setUp();
    }

    private static Activity openAlbumsTab() throws Exception {
        final Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.grant(activity);
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(2).select();
        Device.idleUntil(() -> albumGrid(activity) != null);
        // The grant is given once more after the grid appears, to answer any permission request
        // made while the tab was loading.
        Device.grant(activity);
        return activity;
    }

    private static GridView albumGrid(Activity activity) {
        return (GridView) activity.findViewById(R.id.grid_view_album_select);
    }

    /** The grid's entries as "name(count)", sorted by name. */
    private static String entries(Activity activity) {
        GridView grid = albumGrid(activity);
        ArrayList<String> s = new ArrayList<>();
        // Counts laid-out children rather than adapter items, so only cells the grid has actually
        // drawn are read.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            // Name and count text are joined with nothing between them; for example, "Trip" and
            // "(3)" give "Trip(3)".
            s.add(((TextView) cell.findViewById(R.id.text_view_album_name)).getText() + ""
                    + ((TextView) cell.findViewById(R.id.text_view_album_size)).getText());
        }
        // Sorting makes the result independent of the order in which the grid lays out its albums.
        Collections.sort(s);
        return String.join(" ", s);
    }

    private static void showsEntries(Activity activity, String expected) throws Exception {
        // Waiting first and asserting afterwards gives a failure message that shows the real text
        // when the wait runs out.
        Device.idleUntil(() -> entries(activity).equals(expected));
        assertEquals(expected, entries(activity));
    }

    private static View cell(Activity activity, String name) {
        GridView grid = albumGrid(activity);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            if (((TextView) cell.findViewById(R.id.text_view_album_name)).getText().toString().equals(name)) {
                return cell;
            }
        }
        // A caller that then reads from the result fails with a NullPointerException, which marks
        // an album that is not shown.
        return null;
    }

    /** Taps the entry's more button, then the popup's item of that title, as a user does. */
    private static Dialog pick(Activity activity, String album, String title) {
        cell(activity, album).findViewById(R.id.btnMoreDetails).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = (ListView) popup.getContentView();
        // Every item whose title matches is clicked, found by walking the popup's list adapter.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getTitle().toString().equals(title)) {
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
            }
        }
        // The latest dialog is returned even when the item opened none, so callers should only
        // pick items that show a dialog.
        return ShadowDialog.getLatestDialog();
    }

    private static int rows(File file) {
        // A path ending in ".mp4" is looked up in the video table and any other path in the image
        // table, matched exactly on _data.
        Cursor c = Device.context().getContentResolver().query(file.getPath().endsWith(".mp4")
                ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, "_data=?", new String[]{file.getPath()}, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void albumsTabListsOpensAndManagesAlbums() throws Exception {
        // The last argument of Device.picture comes back as the row's DATE_ADDED, as the check
        // after the rename confirms.
        File a = Device.picture("DCIM/Trip/a.jpg", Color.RED, 1000);
        File b = Device.picture("DCIM/Trip/b.png", Color.BLUE, 2000);
        File clip = Device.video("DCIM/Trip/clip.mp4", 5000, 3000);
        Device.video("Movies/m.mp4", 5000, 4000);
        Device.picture("Pictures/Pets/cat.jpg", Color.GREEN, 5000);
        Activity activity = openAlbumsTab();
        // Trip counts its two pictures and the clip, giving 3; Movies and Pets hold one file each.
        showsEntries(activity, "Movies(1) Pets(1) Trip(3)");

        shadowOf(activity).clearNextStartedActivities();
        // A hold must not open the album; only the tap that follows does.
        Device.hold(cell(activity, "Trip").findViewById(R.id.image_view_album_image));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        cell(activity, "Trip").findViewById(R.id.image_view_album_image).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(InnerImageSelectActivity.class.getName(), open.getComponent().getClassName());
        // The bucket id is the hash of the lower-cased folder path, the same value openAlbum
        // builds.
        assertEquals(String.valueOf(a.getParent().toLowerCase().hashCode()), open.getStringExtra("bucketid"));
        assertEquals("Trip", open.getStringExtra("album"));

        Dialog details = pick(activity, "Trip", "Details");
        assertEquals("Trip", text(details, R.id.txtAlbumName));
        assertEquals(a.getParent(), text(details, R.id.txtAlbumPath));
        // Details count and size only the two pictures, so the clip's bytes are left out and the
        // item text reads "2 Files.".
        assertEquals(Formatter.formatFileSize(activity, a.length() + b.length()), text(details, R.id.txtAlbumSize));
        assertEquals("2 Files.", text(details, R.id.txtAlbumItem));
        assertEquals(new Date(a.getParentFile().lastModified()).toString(), text(details, R.id.txtAlbumCreatedOn));
        details.findViewById(R.id.btnCloseDialog).performClick();

        // Renaming to the same name must still finish its progress dialog and leave each picture
        // with exactly one row.
        pick(activity, "Trip", "Rename").findViewById(R.id.btnDoneRename).performClick();  // its own name
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(Device.idleUntil(() -> !progress.isShowing()));
        assertEquals("1 1", rows(a) + " " + rows(b));

        // Keeps the adapter shown before the rename, to check later that it was not changed in
        // place.
        Adapter shown = albumGrid(activity).getAdapter();
        Dialog rename = pick(activity, "Trip", "Rename");
        assertEquals("Trip", text(rename, R.id.edit1));
        ((EditText) rename.findViewById(R.id.edit1)).setText("Beach");
        rename.findViewById(R.id.btnDoneRename).performClick();
        File a2 = Device.storage("DCIM/Beach/a.jpg");
        File b2 = Device.storage("DCIM/Beach/b.png");
        // Only the pictures move, so Trip keeps the clip as Trip(1) and Beach gets two.
        showsEntries(activity, "Beach(2) Movies(1) Pets(1) Trip(1)");
        assertEquals(3, shown.getCount());  // the reloads, off the UI thread, left the shown list alone
        assertTrue(a2.exists() && b2.exists() && clip.exists());
        assertFalse(a.exists() || b.exists());
        // Moved pictures have rows at their new paths and none at the old ones, while the clip's
        // row is untouched.
        assertEquals("1 1 0 0 1", rows(a2) + " " + rows(b2) + " " + rows(a) + " " + rows(b) + " " + rows(clip));
        Cursor moved = Device.context().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATE_ADDED}, "_data=?", new String[]{a2.getPath()}, null);
        assertTrue(moved.moveToFirst());
        assertEquals(1000, moved.getLong(0));  // the date it had, not the time of the rename
        moved.close();

        Dialog delete = pick(activity, "Trip", "Delete");
        delete.findViewById(R.id.btndeleteimage).performClick();
        // Deleting Trip removes the clip, its folder and its row, leaving the other three albums.
        showsEntries(activity, "Beach(2) Movies(1) Pets(1)");
        assertFalse(clip.exists() || clip.getParentFile().exists());
        assertEquals(0, rows(clip));
    }

    @Test
    public void anInterruptedPermissionRequestAsksAgain() throws Exception {
        // Checks the snackbar shown after a permission result arrives with RESULT_CANCELED and no
        // data.
        final Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.grant(activity);
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(2).select();
        Device.idleUntil(() -> albumGrid(activity) != null);
        // no data: the system's answer to a request that was interrupted
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:",
                shadowOf(activity).getLastRequestedPermission().requestCode, Activity.RESULT_CANCELED, null);
        // The snackbar appears asynchronously, so the test waits for its text view before reading
        // it.
        assertTrue(Device.idleUntil(() -> activity.findViewById(R.id.snackbar_text) != null));
        assertEquals(activity.getString(R.string.permission_force), ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString());
    }

    @Test
    public void theAlbumsTabHoldsOneSortReceiverAfterEachResume() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Device.grant(controller.get());
        ((TabLayout) controller.get().findViewById(R.id.tabs)).getTabAt(2).select();
        Device.idleUntil(() -> albumGrid(controller.get()) != null);
        Device.grant(controller.get());
        // After two pause and resume cycles the count must still be 1, so registrations made on
        // resume cannot pile up.
        controller.pause().resume().pause().resume();
        // The sort broadcast's action is the package name followed by ".USER_ACTION".
        Intent sorted = new Intent(Device.context().getPackageName() + ".USER_ACTION");
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(sorted).size());
    }

    /**
     * Writes a zero-filled file of the given size straight to disk. Unlike Device.picture, this
     * gives the file no MediaStore row.
     */
    private static File raw(String relative, int size) throws Exception {
        File file = Device.storage(relative);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[size]);
        return file;
    }

    @Test
    public void albumDetailsAndRenameTakeOnlyAllLowerOrAllUpperPictureExtensions() throws Exception {
        // size sums every file the details dialog should count: a.jpg plus seven raw pictures of
        // 100 to 700 bytes.
        long size = Device.picture("DCIM/Mix/a.jpg", Color.RED, 1000).length();
        // Extensions that are all lower case or all upper case count as pictures.
        String[] pictures = {"B.JPG", "c.jpeg", "D.JPEG", "e.png", "F.PNG", "g.gif", "H.GIF"};
        for (int i = 0; i < pictures.length; i++) {
            size += raw("DCIM/Mix/" + pictures[i], 100 * (i + 1)).length();
        }
        // Each of these is 300000 bytes, so counting any of them would change the size text
        // visibly. "i.Jpg" has a mixed-case extension and "sub/l.jpg" lies in a subfolder.
        String[] others = {"i.Jpg", "j.txt", "k.mp4", "sub/l.jpg"};
        for (String other : others) {
            raw("DCIM/Mix/" + other, 300000);
        }
        Activity activity = openAlbumsTab();
        // Only a.jpg has a MediaStore row, so the grid shows Mix(1) even though the details count
        // the files on disk.
        showsEntries(activity, "Mix(1)");

        Dialog details = pick(activity, "Mix", "Details");
        assertEquals("8 Files.", text(details, R.id.txtAlbumItem));
        assertEquals(Formatter.formatFileSize(activity, size), text(details, R.id.txtAlbumSize));

        Dialog rename = pick(activity, "Mix", "Rename");
        ((EditText) rename.findViewById(R.id.edit1)).setText("Moved");
        rename.findViewById(R.id.btnDoneRename).performClick();
        // After the rename all eight pictures are counted, since the moved files now have rows at
        // their new paths.
        showsEntries(activity, "Moved(8)");
        assertTrue(Device.storage("DCIM/Moved/a.jpg").exists());
        for (String picture : pictures) {
            assertTrue(picture, Device.storage("DCIM/Moved/" + picture).exists());
        }
        // Files that are not counted as pictures stay in the old folder.
        for (String other : others) {
            assertTrue(other, Device.storage("DCIM/Mix/" + other).exists());
        }
    }

    /**
     * Opens the album screen directly, with the same extras the Albums tab sends.
     */
    private static Activity openAlbum(File folder) {
        Intent intent = new Intent(Device.context(), InnerImageSelectActivity.class)
                .putExtra("bucketid", String.valueOf(folder.getPath().toLowerCase().hashCode()))
                .putExtra("album", folder.getName());
        return Robolectric.buildActivity(InnerImageSelectActivity.class, intent).setup().get();
    }

    private static GridView photoGrid(Activity activity) {
        return (GridView) activity.findViewById(R.id.grid_view_image_select);
    }

    /** The album grid's names in order. */
    private static String names(Activity activity) {
        GridView grid = photoGrid(activity);
        StringBuilder s = new StringBuilder();
        // Reads adapter items, not children, so the order is the list's own.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            s.append(((Image) grid.getAdapter().getItem(i)).name).append(' ');
        }
        return s.toString().trim();
    }

    private static void showsNames(Activity activity, String expected) throws Exception {
        // Also waits until every item has a laid-out child, so photo(activity, i) can reach any
        // position.
        Device.idleUntil(() -> names(activity).equals(expected) && photoGrid(activity).getChildCount() == photoGrid(activity).getAdapter().getCount());
        assertEquals(expected, names(activity));
    }

    private static View photo(Activity activity, int position) {
        return photoGrid(activity).getChildAt(position).findViewById(R.id.image_view_image_select);
    }

    /**
     * The checks below expect this bar to be visible while at least one picture is selected and
     * gone otherwise.
     */
    private static int bar(Activity activity) {
        return activity.findViewById(R.id.linearLayout6).getVisibility();
    }

    @Test
    public void albumScreenSelectsOpensSearchesAndSorts() throws Exception {
        File a = Device.picture("DCIM/Trip/a.jpg", Color.RED, 1000);
        File b = Device.picture("DCIM/Trip/b.png", Color.BLUE, 2000);
        Device.picture("DCIM/Trip/c.jpg", Color.GREEN, 3000);
        Activity activity = openAlbum(a.getParentFile());
        // Newest first by date: c at 3000, b at 2000, a at 1000.
        showsNames(activity, "c.jpg b.png a.jpg");
        assertEquals("Trip", ((TextView) activity.findViewById(R.id.toolbarTitle)).getText().toString());

        // A hold toggles the selection, so two holds on one picture end with nothing selected.
        Device.hold(photo(activity, 0));
        assertEquals(View.VISIBLE, bar(activity));
        Device.hold(photo(activity, 0));
        assertEquals(View.GONE, bar(activity));
        // Select all also toggles: the first tap selects every picture and the second clears them.
        activity.findViewById(R.id.btnSelectAll).performClick();
        assertEquals(View.VISIBLE, bar(activity));
        activity.findViewById(R.id.btnSelectAll).performClick();
        assertEquals(View.GONE, bar(activity));

        // With nothing selected, a tap opens the picture; position 1 is b.png.
        photo(activity, 1).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageEditor.class.getName(), open.getComponent().getClassName());
        assertEquals(b.getPath(), open.getStringExtra("imagePath"));

        byte[] kept = Files.readAllBytes(a.toPath());
        Device.hold(photo(activity, 0));
        activity.findViewById(R.id.rename_ic).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.edit1)).setText("a");  // the name of another picture
        // Picture 0 is c.jpg, and renaming it to "a" would collide with a.jpg. So a.jpg's bytes
        // and the list order must stay as they were.
        rename.findViewById(R.id.btnDoneRename).performClick();
        assertTrue(Arrays.equals(kept, Files.readAllBytes(a.toPath())));
        showsNames(activity, "c.jpg b.png a.jpg");
        // This hold toggles c.jpg back off, so the later hold selects only b.png.
        Device.hold(photo(activity, 0));

        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.my_toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("B.P", false);
        // The query matches without regard to case, so "B.P" finds only b.png.
        showsNames(activity, "b.png");
        Device.hold(photo(activity, 0));
        assertEquals(View.VISIBLE, bar(activity));

        // Name ascending replaces the date-descending order, giving a, b, c.
        activity.findViewById(R.id.btnSortImage).performClick();
        Dialog sort = ShadowDialog.getLatestDialog();
        ((RadioGroup) sort.findViewById(R.id.rgSortKey)).check(R.id.rbSortName);
        ((RadioGroup) sort.findViewById(R.id.rgSortOrder)).check(R.id.rbSortAsc);
        sort.findViewById(R.id.btnSortOk).performClick();
        showsNames(activity, "a.jpg b.png c.jpg");

        File clip = Device.video("Movies/Clips/clip.mp4", 5000, 4000);
        Device.picture("Movies/Clips/still.jpg", Color.BLACK, 5000);
        // This album mixes a video and a picture, and each must open in its own editor.
        Activity clips = openAlbum(clip.getParentFile());
        showsNames(clips, "clip.mp4 still.jpg");
        // The video badge is hidden for the picture at position 1.
        assertEquals(View.GONE, photoGrid(clips).getChildAt(1).findViewById(R.id.video_thumb).getVisibility());
        photo(clips, 1).performClick();
        assertEquals(ImageEditor.class.getName(), shadowOf(clips).getNextStartedActivity().getComponent().getClassName());
        // Tapping the clip twice checks that a second tap opens VideoEditor again with the same
        // path.
        for (int i = 0; i < 2; i++) {
            photo(clips, 0).performClick();
            open = shadowOf(clips).getNextStartedActivity();
            assertEquals(VideoEditor.class.getName(), open.getComponent().getClassName());
            assertEquals(clip.getPath(), open.getStringExtra("imagePath"));
        }
    }

    @Test
    public void albumScreenDeletesAfterTreeGrantMovesAndHides() throws Exception {
        File a = Device.picture("DCIM/Trip/a.jpg", Color.RED, 1000);
        File b = Device.picture("DCIM/Trip/b.png", Color.BLUE, 2000);
        File c = Device.picture("DCIM/Trip/c.jpg", Color.GREEN, 3000);
        // e.jpg is the oldest, so the screen lists c, b, a, e.
        File e = Device.picture("DCIM/Trip/e.jpg", Color.CYAN, 500);
        File o = Device.picture("Pictures/Other/o.jpg", Color.GRAY, 500);
        // Other already holds its own c.jpg, kept to check that a move does not overwrite it.
        byte[] otherC = Files.readAllBytes(Device.picture("Pictures/Other/c.jpg", Color.BLACK, 400).toPath());
        // The hidden folder already holds a 3-byte c.jpg, so hiding Trip's c.jpg must not replace
        // it.
        new File(Utills.SDCARD_PATH_IMAGE).mkdirs();
        Files.write(new File(Utills.SDCARD_PATH_IMAGE + "c.jpg").toPath(), new byte[]{1, 2, 3});  // hidden before, from elsewhere
        Activity activity = openAlbum(a.getParentFile());
        showsNames(activity, "c.jpg b.png a.jpg e.jpg");

        // Position 2 is a.jpg; the long click selects it.
        photo(activity, 2).performLongClick();
        activity.findViewById(R.id.delete_ic).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btndeleteimage).performClick();
        // The first delete asks for a storage tree instead of deleting, so a.jpg is still there.
        Intent ask = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, ask.getAction());
        assertTrue(a.exists());
        // Granting the root tree of the primary volume lets the repeated delete go through.
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.externalstorage.documents/tree/primary%3A")));
        activity.findViewById(R.id.delete_ic).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btndeleteimage).performClick();
        showsNames(activity, "c.jpg b.png e.jpg");
        assertFalse(a.exists());
        assertEquals(0, rows(a));

        // Selects c.jpg and b.png for the move.
        Device.hold(photo(activity, 0));
        Device.hold(photo(activity, 1));
        activity.findViewById(R.id.move_ic).performClick();
        GridView albums = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.albumGridView);
        // The target dialog lists both albums, Trip and Other.
        assertTrue(Device.idleUntil(() -> albums.getChildCount() == 2));
        for (int i = 0; i < albums.getChildCount(); i++) {
            if ("Other".equals(((TextView) albums.getChildAt(i).findViewById(R.id.text_view_album_name)).getText().toString())) {
                albums.performItemClick(albums.getChildAt(i), i, i);
            }
        }
        GridView inside = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.albumGridView);
        // Inside Other, tapping the first file opens it in the viewer, and that file must be
        // o.jpg.
        inside.performItemClick(inside.getChildAt(0), 0, 0);
        assertEquals(o.getPath(), shadowOf(activity).getNextStartedActivity().getStringExtra("imagePath"));
        // Paste moves b.png, while c.jpg stays in Trip because Other already has a c.jpg; the
        // bytes of Other's c.jpg must be unchanged.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPaste).performClick();
        showsNames(activity, "c.jpg e.jpg");
        assertTrue(Device.storage("Pictures/Other/b.png").exists() && !b.exists() && c.exists());
        assertTrue(Arrays.equals(otherC, Files.readAllBytes(Device.storage("Pictures/Other/c.jpg").toPath())));

        // Select all picks c.jpg and e.jpg, and the lock button then hides them.
        activity.findViewById(R.id.btnSelectAll).performClick();
        activity.findViewById(R.id.btnLockImage).performClick();
        showsNames(activity, "c.jpg");
        assertFalse(e.exists());
        assertEquals(0, rows(e));
        // e.jpg moves into the hidden folder and loses its row. c.jpg stays in Trip because a
        // hidden c.jpg already exists, still 3 bytes long.
        assertTrue(new File(Utills.SDCARD_PATH_IMAGE + "e.jpg").exists());
        assertEquals(3, new File(Utills.SDCARD_PATH_IMAGE + "c.jpg").length());
        // Only e.jpg's original path is saved for a later unhide.
        assertEquals(Arrays.asList(e.getPath()), new Preferenc(activity).getListString("oldPath"));

        // After a hold and two taps on c.jpg, the last activity started must be the viewer showing
        // c.jpg.
        Device.hold(photo(activity, 0));
        photo(activity, 0).performClick();
        photo(activity, 0).performClick();
        assertEquals(c.getPath(), shadowOf(activity).getNextStartedActivity().getStringExtra("imagePath"));
    }
}
