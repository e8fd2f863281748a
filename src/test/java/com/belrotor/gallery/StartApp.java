/*
 * Seeds the emulated device with three pictures and one video, launches the app's launcher
 * activity under Robolectric with native graphics, and waits until the all-images grid has cells
 * and its first thumbnail has arrived. It then prints the toolbar title, the tab names with the
 * selected one in brackets and the name of every grid item, draws the window's decor view into a
 * bitmap twice, the second time after letting the main looper run 500 ms, and writes it to
 * target/start-screen.png.
 */
package com.belrotor.gallery;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrotor.gallery.fragment.AllImageFragment;
import com.belrotor.gallery.model.Image;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start (mvn -B test -Pstart): the device's part under Robolectric, then the launcher
 * activity; prints what the screen shows and saves target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Device.setUp();
        Device.picture("DCIM/Camera/IMG_beach.jpg", Color.rgb(30, 120, 220), 1000);
        Device.picture("DCIM/Camera/IMG_forest.png", Color.rgb(40, 160, 60), 2000);
        Device.picture("Pictures/Trips/sunset.jpg", Color.rgb(230, 120, 30), 3000);
        Device.video("Movies/holiday.mp4", 125000, 4000);

        // The launcher activity is looked up from the package's launch intent, so the run starts
        // whatever the manifest marks as launcher rather than a class named here.
        Intent launch = Device.context().getPackageManager().getLaunchIntentForPackage(Device.context().getPackageName());
        Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, resume and visible, so the decor view
        // has a measured size when the screenshot is taken.
        final Activity activity = Robolectric.buildActivity(main, launch).setup().get();
        Device.grant(activity);
        // AllImageFragment exposes its adapter and grid as static fields; the wait ends once the
        // adapter is set and the grid has at least one cell laid out, so getChildAt(0) below
        // returns a view.
        Device.idleUntil(() -> AllImageFragment.adapter != null && AllImageFragment.gridView.getChildCount() > 0);
        // Glide decodes the thumbnails in the background and hands them on through the main looper.
        final ImageView first = (ImageView) AllImageFragment.gridView.getChildAt(0).findViewById(R.id.image_view_image_select);
        // The wait ends as soon as the first cell's drawable is anything other than a
        // BitmapDrawable.
        Device.idleUntil(() -> !(first.getDrawable() instanceof BitmapDrawable));

        System.out.println("Toolbar: " + ((TextView) activity.findViewById(R.id.tootbatTitle)).getText());
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // With tabs named A, B and C and B selected, names becomes "A [B] C ".
            names.append(i == tabs.getSelectedTabPosition() ? "[" + tabs.getTabAt(i).getText() + "] " : tabs.getTabAt(i).getText() + " ");
        }
        System.out.println("Tabs: " + names);
        GridView grid = AllImageFragment.gridView;
        System.out.println("Photos grid: " + grid.getAdapter().getCount() + " items");
        // Every item the adapter holds is printed, not only the cells on screen, so the list
        // matches the count above.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            System.out.println("  " + ((Image) grid.getAdapter().getItem(i)).name);
        }

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a zero width or height would make
        // createBitmap throw.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // the thumbnails fade in from the first drawing on
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Drawing again into the same bitmap paints over the first frame, so the file shows the
        // screen after the 500 ms.
        root.draw(new Canvas(shot));
        // The relative path is resolved against the working directory, which under Maven is the
        // project folder.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
