/*
 * Tests the sort keys and orders of SortingDialogue and AlbumSortingDialogue by calling their
 * Sorting method directly, and the name filters of the picture and album grids. Both sorts start
 * from the same four ITEMS. Pictures become files with the given byte size and modified time, and
 * albums become folders holding that many one-byte files with the folder's time set. Each sort
 * must call its callback exactly once with the very list it was given, which the test then reads
 * in its new order. Filters finish later, so assertFilters polls until the names match.
 */
package com.belrotor.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.BaseAdapter;
import android.widget.Filterable;

import com.belrotor.gallery.adapter.AllAlbumAdapter;
import com.belrotor.gallery.adapter.InnerImageSelectAdapter;
import com.belrotor.gallery.callback.AlbumSortingCallBack;
import com.belrotor.gallery.callback.SortingCallBack;
import com.belrotor.gallery.model.Album;
import com.belrotor.gallery.model.Image;
import com.belrotor.gallery.view.AlbumSortingDialogue;
import com.belrotor.gallery.view.SortingDialogue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The sort keys and orders of both sort dialogs, and the grids' name filter. */
@RunWith(RobolectricTestRunner.class)
public class SortFilterRulesTest {

    /** name, size in bytes (or items), modified seconds; the list starts in this order. */
    private static final Object[][] ITEMS = {{"c", 40, 2000}, {"a", 20, 3000}, {"d", 30, 4000}, {"B", 10, 1000}};

    @Before
    public void setUp() {
        Device.setUp();
    }

    @Test
    public void sortKeysAndOrdersForPicturesAndAlbums() throws Exception {
        // The traces from ITEMS: name ascending ignores case, giving a B c d. Date uses the
        // seconds, so B1000 c2000 a3000 d4000. Size gives B10 a20 d30 c40. An empty or unknown key
        // keeps the starting order c a d B, even with "desc".
        String[][] cases = {{"name", "asc", "a B c d"}, {"name", "desc", "d c B a"}, {"date", "asc", "B c a d"},
                {"date", "desc", "d a c B"}, {"size", "asc", "B a d c"}, {"size", "desc", "c d a B"},
                {"", "", "c a d B"}, {"colour", "desc", "c a d B"}};
        for (String[] c : cases) {
            // The message names the key and order, so a failure shows which case broke.
            assertEquals(c[0] + " " + c[1], c[2], sortPictures(c[0], c[1]));
            assertEquals(c[0] + " " + c[1], c[2], sortAlbums(c[0], c[1]));
        }
    }

    @Test
    public void nameFilterIsCaseInsensitiveOverTheFullList() throws Exception {
        ArrayList<Image> images = new ArrayList<>();
        for (String name : new String[]{"IMG_Beach.jpg", "beach2.png", "sunset.jpg"}) {
            images.add(new Image(images.size(), name, "/x/" + name, null, null, false));
        }
        InnerImageSelectAdapter pictures = new InnerImageSelectAdapter(null, Device.context(), images, false);
        // "BEACH" matches both beach names regardless of case, and "Set" matches inside "sunset".
        assertFilters(pictures, "BEACH", "IMG_Beach.jpg beach2.png");
        // The previous filter had dropped sunset.jpg, so finding it shows each filter runs over
        // the full list.
        assertFilters(pictures, "Set", "sunset.jpg");
        assertFilters(pictures, "", "IMG_Beach.jpg beach2.png sunset.jpg");
        // A text that matches nothing leaves no names, not the full list.
        assertFilters(pictures, "zz", "");

        ArrayList<Album> albums = new ArrayList<>();
        for (String name : new String[]{"Camera", "Trips", "camera roll"}) {
            albums.add(new Album(name, name, "/x/" + name, null, name, new ArrayList<String>(), false));
        }
        AllAlbumAdapter folders = new AllAlbumAdapter(null, Device.context(), albums);
        // "cAM" matches "Camera" and "camera roll" but not "Trips".
        assertFilters(folders, "cAM", "Camera camera roll");
        assertFilters(folders, "", "Camera Trips camera roll");
    }

    private static void assertFilters(BaseAdapter adapter, String text, String expected) throws Exception {
        ((Filterable) adapter).getFilter().filter(text);
        // The filter result arrives later, so idleUntil polls. The text is the failure message.
        assertTrue(text, Device.idleUntil(() -> String.join(" ", Device.names(adapter)).equals(expected)));
    }

    private static String sortPictures(String key, String order) throws Exception {
        final ArrayList<Image> images = new ArrayList<>();
        for (Object[] item : ITEMS) {
            // For example, {"c", 40, 2000} becomes pics/c.jpg holding 40 bytes, modified at 2000
            // seconds.
            File file = file("pics/" + item[0] + ".jpg", (Integer) item[1], (Integer) item[2]);
            images.add(new Image(images.size(), file.getName(), file.getPath(), null, null, false));
        }
        final List<ArrayList<Image>> called = new ArrayList<>();
        new SortingDialogue(null, images, new SortingCallBack() {
            @Override
            public void Sorting(ArrayList<Image> list) {
                called.add(list);
            }
        }).Sorting(key, order);
        // Exactly one callback, with the same list object, so the list is read back in its sorted
        // order.
        assertEquals(1, called.size());
        assertSame(images, called.get(0));
        List<String> names = new ArrayList<>();
        for (Image image : images) {
            // The ".jpg" is removed so the names compare with the expected strings.
            names.add(image.name.replace(".jpg", ""));
        }
        return String.join(" ", names);
    }

    private static String sortAlbums(String key, String order) throws Exception {
        final ArrayList<Album> albums = new ArrayList<>();
        for (Object[] item : ITEMS) {
            File folder = Device.storage("albums/" + item[0]);
            ArrayList<String> paths = new ArrayList<>();
            // Each file holds one byte, so an album's item count and its byte total are the same
            // number.
            for (int i = 0; i < (Integer) item[1]; i++) {
                paths.add(file("albums/" + item[0] + "/" + i + ".jpg", 1, 0).getPath());
            }
            // The folder's time is set after its files are written, because adding files changes a
            // folder's modified time.
            folder.setLastModified((Integer) item[2] * 1000L);
            // The first Album value is the album's position as text. The second is the name that
            // is sorted and read back.
            albums.add(new Album("" + albums.size(), (String) item[0], folder.getPath(), null, null, paths, false));
        }
        final List<ArrayList<Album>> called = new ArrayList<>();
        new AlbumSortingDialogue(null, albums, new AlbumSortingCallBack() {
            @Override
            public void Sorting(ArrayList<Album> list) {
                called.add(list);
            }
        }).Sorting(key, order);
        assertEquals(1, called.size());
        assertSame(albums, called.get(0));
        List<String> names = new ArrayList<>();
        for (Album album : albums) {
            names.add(album.foldername);
        }
        return String.join(" ", names);
    }

    private static File file(String relative, int size, int modifiedSeconds) throws Exception {
        File file = Device.storage(relative);
        // Parent folders are created first, so nested paths such as albums/c/0.jpg can be written.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        // Seconds become milliseconds, so 3000 becomes 3000000.
        file.setLastModified(modifiedSeconds * 1000L);
        return file;
    }
}
