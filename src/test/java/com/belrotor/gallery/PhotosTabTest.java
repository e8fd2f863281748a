/*
 * Tests the main screen's Photos grid against picture files written to device storage. The grid is
 * reached through the static AllImageFragment.gridView. Helpers read it: cell gets a cell's image,
 * overlays gets which cells show the selection overlay, and rows gets the MediaStore DATA paths.
 * Each test calls start first; it waits until the grid shows exactly the expected names, with one
 * laid-out cell per name, so those helpers have cells to read. The tests cover ordering and saved
 * sort, selection, opening, rotating, renaming, deleting, sharing, which extensions are listed,
 * and copy and move through the album dialogs.
 */
package com.belrotor.gallery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.belrotor.gallery.activity.EditPhotoActivity;
import com.belrotor.gallery.activity.ImageEditor;
import com.belrotor.gallery.activity.MainActivity;
import com.belrotor.gallery.fragment.AllImageFragment;
import com.belrotor.gallery.utils.LoginPreferenceManager;
import com.belrotor.gallery.view.SortingDialogue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhotosTabTest {

    /**
     * The files are kept to check their paths, existence and bytes after each action.
     */
    private File a, b, c;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        // The files are written as a, c, b. The expected order c, b, a then follows the third
        // value (3000, 2000, 1000), not the writing order.
        a = Device.picture("DCIM/Camera/a.jpg", Color.BLUE, 1000);
        c = Device.picture("Pictures/c.png", Color.GREEN, 3000);
        b = Device.picture("DCIM/Camera/b.jpg", Color.RED, 2000);
    }

    @Test
    public void listsNewestFirstAppliesSavedSortAndShowsHintWhenEmpty() throws Exception {
        MainActivity activity = start("c.png", "b.jpg", "a.jpg");
        assertEquals(Arrays.asList("c.png", "b.jpg", "a.jpg"), Device.names(AllImageFragment.gridView));
        Adapter shown = AllImageFragment.gridView.getAdapter();
        // The saved sort applies on the next reload. Adding d.jpg (4000) triggers that reload, and
        // name ascending puts d last even though it is newest.
        LoginPreferenceManager.SaveStringData(activity, SortingDialogue.SortingName, "name");
        LoginPreferenceManager.SaveStringData(activity, SortingDialogue.SortingType, "asc");
        Device.picture("DCIM/Camera/d.jpg", Color.GRAY, 4000);
        assertTrue(Device.idleUntil(() -> Device.names(AllImageFragment.gridView).equals(Arrays.asList("a.jpg", "b.jpg", "c.png", "d.jpg"))));
        assertEquals(3, shown.getCount());  // the reload, off the UI thread, left the shown list alone

        // Deleting every image row empties the grid, and the empty grid must show the hint layout.
        Device.context().getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null);
        assertTrue(Device.idleUntil(() -> Device.names(AllImageFragment.gridView).isEmpty()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.hintMainPhotoLayout).getVisibility());
    }

    @Test
    public void longPressTogglesOneAndSelectAllTogglesAll() throws Exception {
        MainActivity activity = start("c.png", "b.jpg", "a.jpg");
        View bar = activity.findViewById(R.id.linearLayout6);
        // Cell 1 is b.jpg. A long press toggles only its overlay and shows bar linearLayout6, and
        // a second long press hides both again.
        cell(1).performLongClick();
        assertTrue(Device.idleUntil(() -> overlays().equals(Arrays.asList(false, true, false))));
        assertEquals(View.VISIBLE, bar.getVisibility());
        cell(1).performLongClick();
        assertTrue(Device.idleUntil(() -> overlays().equals(Arrays.asList(false, false, false))));
        assertEquals(View.GONE, bar.getVisibility());

        // Select all toggles. The first tap selects all three and the second clears them, with
        // getSelected and the bar following each time.
        MainActivity.btnSelectAll.performClick();
        assertTrue(Device.idleUntil(() -> overlays().equals(Arrays.asList(true, true, true))));
        assertEquals(3, AllImageFragment.getSelected().size());
        assertEquals(View.VISIBLE, bar.getVisibility());
        MainActivity.btnSelectAll.performClick();
        assertTrue(Device.idleUntil(() -> overlays().equals(Arrays.asList(false, false, false))));
        assertEquals(0, AllImageFragment.getSelected().size());
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void tapOpensImageEditorAtItsPlace() throws Exception {
        MainActivity activity = start("c.png", "b.jpg", "a.jpg");
        // A plain tap opens ImageEditor on b.jpg. "2 / 3" is zero-based position 1 shown as 2, out
        // of 3 pictures.
        cell(1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageEditor.class.getName(), intent.getComponent().getClassName());
        assertEquals(b.getPath(), intent.getStringExtra("imagePath"));
        ImageEditor editor = Robolectric.buildActivity(ImageEditor.class, intent).setup().get();
        assertEquals("2 / 3", ((TextView) editor.findViewById(R.id.image_editor_title)).getText().toString());
    }

    @Test
    public void editRotatesAndSavesATurnedCopy() throws Exception {
        // An 80 by 40 picture is written over b.jpg, so a quarter turn shows as swapped sides.
        Bitmap wide = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(b)) {
            wide.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        MainActivity activity = start("c.png", "b.jpg", "a.jpg");
        // The long press selects b.jpg, and the edit icon then starts EditPhotoActivity with its
        // path in "inputUrl".
        cell(1).performLongClick();
        activity.findViewById(R.id.edit_ic).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditPhotoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(b.getPath(), intent.getStringExtra("inputUrl"));

        EditPhotoActivity edit = Robolectric.buildActivity(EditPhotoActivity.class, intent).setup().get();
        edit.findViewById(R.id.edit_photo_rotate).performClick();
        edit.findViewById(R.id.edit_photo_save).performClick();
        // Saving writes a new b_*.jpg beside the original. It must be 40 by 80, be listed in
        // MediaStore, and leave b.jpg on disk.
        File[] copies = b.getParentFile().listFiles((dir, name) -> name.startsWith("b_") && name.endsWith(".jpg"));
        assertEquals(1, copies.length);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Only the bounds are decoded, which is enough to read the saved size.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(copies[0].getPath(), bounds);
        assertEquals(40, bounds.outWidth);
        assertEquals(80, bounds.outHeight);
        assertTrue(rows().contains(copies[0].getPath()));
        assertTrue(b.exists());
    }

    @Test
    public void renameKeepsExtensionAndMovesTheRow() throws Exception {
        MainActivity activity = start("c.png", "b.jpg", "a.jpg");
        cell(0).performLongClick();
        activity.findViewById(R.id.rename_ic).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = (EditText) dialog.findViewById(R.id.edit1);
        // Cell 0 is c.png, and the rename box shows its name without the extension.
        assertEquals("c", name.getText().toString());
        name.setText("");
        dialog.findViewById(R.id.btnDoneRename).performClick();
        // An empty name is refused, and the dialog stays open.
        assertTrue(dialog.isShowing());

        // "trip" becomes trip.png. The file is renamed on disk, its MediaStore path moves, and the
        // grid updates.
        name.setText("trip");
        dialog.findViewById(R.id.btnDoneRename).performClick();
        assertFalse(dialog.isShowing());
        File renamed = new File(c.getParent(), "trip.png");
        assertTrue(renamed.exists());
        assertFalse(c.exists());
        assertTrue(rows().contains(renamed.getPath()));
        assertFalse(rows().contains(c.getPath()));
        assertTrue(Device.idleUntil(() -> Device.names(AllImageFragment.gridView).contains("trip.png") && !Device.names(AllImageFragment.gridView).contains("c.png")));

        // Renaming b.jpg to "a" names a file that already exists in the same folder. a.jpg must
        // keep its bytes and b.jpg must stay.
        byte[] kept = Files.readAllBytes(a.toPath());
        cell(Device.names(AllImageFragment.gridView).indexOf("b.jpg")).performLongClick();
        activity.findViewById(R.id.rename_ic).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit1)).setText("a");  // the name of another picture
        dialog.findViewById(R.id.btnDoneRename).performClick();
        assertArrayEquals(kept, Files.readAllBytes(a.toPath()));
        assertTrue(b.exists());
    }

    @Test
    public void deleteAsksForTheTreeThenDeletes() throws Exception {
        MainActivity activity = start("c.png", "b.jpg", "a.jpg");
        cell(0).performLongClick();
        cell(2).performLongClick();
        activity.findViewById(R.id.delete_ic).performClick();
        // The first confirmed delete only asks for a document tree with ACTION_OPEN_DOCUMENT_TREE,
        // and no file is removed yet.
        ShadowDialog.getLatestDialog().findViewById(R.id.btndeleteimage).performClick();
        Intent asked = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, asked.getAction());
        assertTrue(c.exists() && a.exists());
        // This builds the tree URI for the root of primary external storage under the system
        // external-storage documents authority.
        Uri tree = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "primary:");
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(tree));

        // With the tree granted, the same delete removes c.png and a.jpg from disk and from
        // MediaStore, so only b.jpg remains.
        activity.findViewById(R.id.delete_ic).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btndeleteimage).performClick();
        assertTrue(Device.idleUntil(() -> Device.names(AllImageFragment.gridView).equals(Arrays.asList("b.jpg"))));
        assertFalse(c.exists() || a.exists());
        assertEquals(Arrays.asList(b.getPath()), rows());
    }

    @Test
    public void shareSendsEverySelectedUri() throws Exception {
        MainActivity activity = start("c.png", "b.jpg", "a.jpg");
        cell(0).performLongClick();
        cell(2).performLongClick();
        activity.findViewById(R.id.share_ic).performClick();
        // Sharing wraps an ACTION_SEND_MULTIPLE intent in a chooser. Its streams are file URIs in
        // grid order, c then a.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(Arrays.asList(Uri.fromFile(c), Uri.fromFile(a)), send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void listsOnlyExistingFilesWithAcceptedExtensions() throws Exception {
        // Only .jpg, .jpeg and .png written all lowercase or all uppercase are listed. Mixed case,
        // .gif and names without an extension are skipped.
        String[] listed = {"e.JPG", "f.jpeg", "g.JPEG", "h.PNG"};
        String[] skipped = {"i.gif", "j.Jpg", "k.Png", "noext"};
        for (String name : listed) {
            Device.picture("Pictures/" + name, Color.BLACK, 500);
        }
        for (String name : skipped) {
            Device.picture("Pictures/" + name, Color.BLACK, 500);
        }
        // gone.jpg is removed from disk right after it is written, so it must not be listed.
        assertTrue(Device.picture("Pictures/gone.jpg", Color.BLACK, 500).delete());
        // start checks both the count and the names, so any skipped file that showed up would fail
        // the test.
        start("c.png", "b.jpg", "a.jpg", "e.JPG", "f.jpeg", "g.JPEG", "h.PNG");
    }

    @Test
    public void aTapInTheAlbumDialogOpensThatPictureAndLeavesTheGrid() throws Exception {
        MainActivity activity = start("c.png", "b.jpg", "a.jpg");
        // Copying c.png into Camera: a tap before the paste opens b.jpg, the album's first
        // picture.
        cell(0).performLongClick();
        Dialog inside = albumInDialog(activity, R.id.copy_ic, "Camera");
        GridView pictures = (GridView) inside.findViewById(R.id.albumGridView);
        pictures.performItemClick(null, 0, 0);  // before any paste
        assertEquals(b.getPath(), shadowOf(activity).getNextStartedActivity().getStringExtra("imagePath"));
        inside.findViewById(R.id.btnPaste).performClick();
        // After the paste the grid holds four pictures, and the album's first picture is now the
        // c.png copy.
        assertTrue(Device.idleUntil(() -> Device.names(AllImageFragment.gridView).size() == 4));
        pictures.performItemClick(null, 0, 0);
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra("imagePath").endsWith("c.png"));
        // Tapping in the album dialog opened a picture without changing the grid's count.
        assertEquals(4, Device.names(AllImageFragment.gridView).size());
    }

    @Test
    public void moveLeavesAPictureOfTheSameNameInTheAlbum() throws Exception {
        // Pictures already holds a different b.jpg. Moving DCIM/Camera/b.jpg there must not
        // overwrite it.
        File other = Device.picture("Pictures/b.jpg", Color.YELLOW, 500);
        byte[] kept = Files.readAllBytes(other.toPath());
        // b.jpg is listed twice because two files share that name. start checks the count as well
        // as the names.
        MainActivity activity = start("c.png", "b.jpg", "a.jpg", "b.jpg");
        cell(1).performLongClick();
        albumInDialog(activity, R.id.move_ic, "Pictures").findViewById(R.id.btnPaste).performClick();
        // The progress dialog is captured right after the paste, and the test waits for it to
        // close before checking files.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(Device.idleUntil(() -> !progress.isShowing()));
        assertArrayEquals(kept, Files.readAllBytes(other.toPath()));
        // The moved b.jpg must stay at its old path with its MediaStore row.
        assertTrue(b.exists() && rows().contains(b.getPath()));
    }

    /** Taps move or copy, then the album of that name in the album dialog; returns its picture dialog. */
    private static Dialog albumInDialog(MainActivity activity, int icon, String album) throws Exception {
        activity.findViewById(icon).performClick();
        GridView albums = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.albumGridView);
        // The album cells fill in later, so the loop waits until at least one is laid out.
        assertTrue(Device.idleUntil(() -> albums.getChildCount() > 0));
        for (int i = 0; i < albums.getChildCount(); i++) {
            if (album.equals(((TextView) albums.getChildAt(i).findViewById(R.id.text_view_album_name)).getText().toString())) {
                // Every cell whose name matches is clicked. The dialog returned is the latest one,
                // which the click opened.
                albums.performItemClick(albums.getChildAt(i), i, i);
            }
        }
        return ShadowDialog.getLatestDialog();
    }

    private static MainActivity start(String... expected) throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.grant(activity);
        List<String> want = Arrays.asList(expected);
        // Comparing the count and containsAll lets the test ignore order. The child count check
        // ensures every name has a laid-out cell.
        assertTrue(Device.idleUntil(() -> Device.names(AllImageFragment.gridView).size() == want.size() && Device.names(AllImageFragment.gridView).containsAll(want)
                && AllImageFragment.gridView.getChildCount() == want.size()));
        return activity;
    }

    private static View cell(int i) {
        // getChildAt indexes laid-out cells, and start has made that the same as grid positions.
        return AllImageFragment.gridView.getChildAt(i).findViewById(R.id.image_view_image_select);
    }

    private static List<Boolean> overlays() {
        List<Boolean> shown = new ArrayList<>();
        for (int i = 0; i < AllImageFragment.gridView.getChildCount(); i++) {
            // A visible view_alpha overlay marks a selected cell.
            shown.add(AllImageFragment.gridView.getChildAt(i).findViewById(R.id.view_alpha).getVisibility() == View.VISIBLE);
        }
        return shown;
    }


    private static List<String> rows() {
        List<String> paths = new ArrayList<>();
        // No sort order is given, so the paths come back unordered. The delete test compares a
        // one-element list, where order does not matter.
        try (Cursor cursor = Device.context().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
        }
        return paths;
    }
}
