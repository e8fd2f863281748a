/*
 * Builds a new album from existing pictures. onCreate reads the target folder from the intent,
 * fills images with every jpg, jpeg or png known to MediaStore, and hands that list to the grid
 * adapter. The adapter's tap and long-tap callbacks flip each Image's isSelected flag. Done
 * gathers the flagged entries and runs CopyToAlbum, which shows a spinner that cannot be
 * dismissed, copies each file into albumPath on a background thread, inserts a MediaStore row per
 * copy and then closes the activity.
 */
package com.belrotor.gallery.activity;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.belrotor.gallery.R;
import com.belrotor.gallery.adapter.InnerImageSelectAdapter;
import com.belrotor.gallery.callback.OnClickCallback;
import com.belrotor.gallery.model.Image;
import com.belrotor.gallery.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Lets the user pick pictures for a new album at "albumPath" (a folder path ending in "/"); Done
 * copies them into that folder and registers the copies in MediaStore.
 */
public class AllImageActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "AllImageActivity";
    /**
     * loadImages looks up columns through projection[0], [1] and [2], so reordering the first
     * three entries changes which value lands in id, name and path; DATE_ADDED is never read back.
     */
    private final String[] projection = new String[]{
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DATE_ADDED};
    /**
     * Read once in onCreate and used only by CopyToAlbum, both for mkdirs and as the prefix of
     * each destination path.
     */
    private String albumPath;
    private Toolbar toolbar;
    private Button btnBack, btnDoneSelect;
    private GridView gridView;
    private InnerImageSelectAdapter adapter;
    /**
     * Filled by loadImages and handed to the adapter; getSelected later scans it for entries whose
     * isSelected flag is set.
     */
    private ArrayList<Image> images;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.all_image_activity);
        albumPath = getIntent().getStringExtra("albumPath");

        toolbar = findViewById(R.id.all_image_toolbar);
        btnBack = toolbar.findViewById(R.id.all_image_back);
        setSupportActionBar(toolbar);
        // setSupportActionBar must come first, or there is no toolbar-backed action bar for
        // getSupportActionBar to return.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        btnBack.setOnClickListener(this);
        btnDoneSelect = findViewById(R.id.btnDoneSelect);
        btnDoneSelect.setOnClickListener(this);

        gridView = findViewById(R.id.all_image_grid);
        // Must come before the adapter is built, because images is only assigned inside
        // loadImages; swapping the two lines would give the adapter null.
        loadImages();
        adapter = new InnerImageSelectAdapter(this, getApplicationContext(), images, false);
        gridView.setAdapter(adapter);
        // Called after the adapter exists because it sets the adapter's cell size.
        orientationBasedUI(getResources().getConfiguration().orientation);
        adapter.setItemClickCallback(new OnClickCallback<ArrayList<Image>, Integer, View>() {
            @Override
            public void onClickCallBack(ArrayList<Image> list, Integer position) {
                // Tap and long tap both only toggle the flag, so either gesture selects or
                // deselects a picture; notifyDataSetChanged redraws the cells so they show the new
                // state.
                list.get(position).isSelected = !list.get(position).isSelected;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onLongClickCallBack(ArrayList<Image> list, Integer position) {
                list.get(position).isSelected = !list.get(position).isSelected;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onClickMore(ArrayList<Image> list, Integer position, View view) {
            }
        });

        // Runs last so every TextView inflated above gets the app font, including the two Buttons,
        // which are TextView subclasses.
        setMyFont(findViewById(android.R.id.content));
    }

    /**
     * Every jpg, jpeg or png row whose file exists, newest first: the query sorts by DATE_ADDED
     * ascending and is read backwards.
     */
    private void loadImages() {
        // A fresh list on each call, so the adapter built afterwards sees only this scan's
        // results.
        images = new ArrayList<>();
        // Null selection and arguments return every image row; the sort order has no direction
        // keyword, so it is ascending.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                null, null, MediaStore.Images.Media.DATE_ADDED);
        // On an empty result moveToLast returns false, which skips the loop and leaves images
        // empty.
        if (cursor.moveToLast()) {
            do {
                long id = cursor.getLong(cursor.getColumnIndex(projection[0]));
                String name = cursor.getString(cursor.getColumnIndex(projection[1]));
                String path = cursor.getString(cursor.getColumnIndex(projection[2]));
                // Takes the text after the last dot and lower-cases it, so "/DCIM/IMG_1.JPG" gives
                // "jpg"; for a path with no dot, lastIndexOf returns -1 and the whole lower-cased
                // path is compared.
                String ext = path.substring(path.lastIndexOf(".") + 1).toLowerCase();
                // Rows whose file is gone from disk are dropped, so entries left behind by deleted
                // files never reach the grid.
                if (new File(path).exists() && (ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png"))) {
                    // The false flag starts each picture unselected; where AllVideoFragment passes
                    // a duration and "Video", pictures pass null.
                    images.add(new Image(id, name, path, null, null, false));
                }
            } while (cursor.moveToPrevious());
        }
        cursor.close();
    }

    private void orientationBasedUI(int orientation) {
        final WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        final DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);

        // Cells divide the screen width evenly: a 1080-pixel portrait width gives 1080 / 3 =
        // 360-pixel cells, and a 1920-pixel landscape width gives 1920 / 5 = 384. Integer division
        // drops any remainder.
        int size = orientation == Configuration.ORIENTATION_PORTRAIT ? metrics.widthPixels / 3 : metrics.widthPixels / 5;
        adapter.setLayoutParams(size);
        // The column counts must match the divisors above so the cells fill a row exactly.
        gridView.setNumColumns(orientation == Configuration.ORIENTATION_PORTRAIT ? 3 : 5);
    }

    /**
     * Returns a new list, a snapshot of the selection at the time of the call; an empty result
     * means nothing is selected.
     */
    private ArrayList<Image> getSelected() {
        ArrayList<Image> selected = new ArrayList<>();
        for (int i = 0; i < images.size(); i++) {
            if (images.get(i).isSelected) {
                selected.add(images.get(i));
            }
        }
        return selected;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.all_image_back:
                onBackPressed();
                break;

            case R.id.btnDoneSelect:
                // With nothing selected, a toast is shown instead, so CopyToAlbum never starts
                // with an empty list.
                if (getSelected().size() > 0) {
                    new CopyToAlbum(getSelected()).execute();
                } else {
                    Toast.makeText(this, "Select Image.", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Runs the copy off the UI thread. As an inner class it reads albumPath and the content
     * resolver of the enclosing activity.
     */
    public class CopyToAlbum extends AsyncTask<Void, Void, Void> {
        ArrayList<Image> patharraylist;
        /**
         * Created with the activity as its context when the task is constructed in onClick, on the
         * UI thread.
         */
        ProgressDialog progress = new ProgressDialog(AllImageActivity.this);

        public CopyToAlbum(ArrayList<Image> pathlist) {
            this.patharraylist = pathlist;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.setMessage("Loading...");
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setIndeterminate(false);
            // Not cancelable, so the user cannot reach the grid while the copy runs; the dialog
            // goes away only in onPostExecute.
            progress.setCancelable(false);
            progress.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Creates albumPath and any missing parent folders; the boolean result is ignored, so
            // a folder that already exists is fine.
            new File(albumPath).mkdirs();
            for (int i = 0; i < patharraylist.size(); i++) {
                File source = new File(patharraylist.get(i).path);
                try {
                    // The copy keeps the source's file name: albumPath "/sdcard/Trip/" and source
                    // "/DCIM/a.jpg" give "/sdcard/Trip/a.jpg".
                    File destination = FileUtils.copyFile(source, new File(albumPath + source.getName()));
                    ContentValues values = new ContentValues();
                    // The path of the returned File is registered, so the new row points at the
                    // copy rather than the source.
                    values.put(MediaStore.Images.Media.DATA, destination.getPath());
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
                    values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis());
                    values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                    // Registering the copy makes it visible to later MediaStore image queries,
                    // such as the one in loadImages.
                    getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    Log.e(TAG, "Copy Image Count: " + i);
                } catch (IOException e) {
                    Log.e(TAG, "Copy Image IOException: " + e);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Dismissed before finish so the dialog is not left attached to a closing activity.
            progress.dismiss();
            finish();
        }
    }
}
