/*
 * Launches the main screen with two pictures on the device, waits for the Photos grid to list
 * them, and then checks the toolbar title and the three tabs in order. It switches to Videos and
 * back to Photos, and the grid must show the same list again. A back press then opens a dialog
 * whose exit button must finish the activity.
 */
package com.belrotor.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.widget.TextView;

import com.belrotor.gallery.activity.MainActivity;
import com.belrotor.gallery.fragment.AllImageFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        Device.setUp();
    }

    @Test
    public void startsWithGalleryTabsAndPhotosAndExitsOnBack() throws Exception {
        // The third value orders the grid. sunset.png (2000) must come before beach.jpg (1000), so
        // larger values are listed first.
        Device.picture("DCIM/Camera/beach.jpg", Color.BLUE, 1000);
        Device.picture("Pictures/Trips/sunset.png", Color.RED, 2000);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.grant(activity);
        // The grid fills after startup work, so idleUntil polls the condition instead of asserting
        // it once.
        assertTrue(Device.idleUntil(() -> Device.names(AllImageFragment.gridView).equals(Arrays.asList("sunset.png", "beach.jpg"))));

        assertEquals("Gallery", ((TextView) activity.findViewById(R.id.tootbatTitle)).getText().toString());
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Photos", tabs.getTabAt(0).getText());
        assertEquals("Videos", tabs.getTabAt(1).getText());
        assertEquals("Albums", tabs.getTabAt(2).getText());
        tabs.getTabAt(1).select();
        // Idling the main looper runs the work the tab selection posted. Only then does
        // OpenTabnumber hold the Videos index 1.
        shadowOf(Looper.getMainLooper()).idle();
        // Device.grant is repeated after each tab switch, just as after startup, before the
        // screen's state is checked.
        Device.grant(activity);
        assertEquals(1, MainActivity.OpenTabnumber);
        tabs.getTabAt(0).select();
        shadowOf(Looper.getMainLooper()).idle();
        Device.grant(activity);
        // Returning to Photos must show the same two names in the same newest-first order.
        assertTrue(Device.idleUntil(() -> Device.names(AllImageFragment.gridView).equals(Arrays.asList("sunset.png", "beach.jpg"))));

        activity.onBackPressed();
        // The exit button lives in the dialog the back press opened, not in the activity's own
        // layout.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnexitapp).performClick();
        assertTrue(activity.isFinishing());
    }

}
