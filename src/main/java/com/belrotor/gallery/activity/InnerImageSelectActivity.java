/*
 * Shows the images and videos of one MediaStore bucket in a grid and lets the user select items,
 * then edit, rename, delete, share, copy, move, sort, search or hide them. loadImages queries
 * MediaStore for the bucket named by the "bucketid" extra and keeps rows whose files exist. It
 * fills the static images list, and getData, or the sorting callback, builds a new grid adapter
 * over it. Selection is the isSelected flag on each Image, tracked through countSelected,
 * isSingleSelection and isSelectedAll. Copy and move open an album chooser, then a dialog showing
 * that album, whose paste button starts MoveToAlbum. The copy, move, hide and delete tasks work in
 * the background and finish on the UI thread by calling loadImages to rebuild the grid.
 */
package com.belrotor.gallery.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belrotor.gallery.R;
import com.belrotor.gallery.adapter.DialogVideoAdapter;
import com.belrotor.gallery.adapter.DialogAlbumVideoAdapter;
import com.belrotor.gallery.adapter.InnerImageSelectAdapter;
import com.belrotor.gallery.callback.OnClickCallback;
import com.belrotor.gallery.callback.SortingCallBack;
import com.belrotor.gallery.helpers.StorageHelper;
import com.belrotor.gallery.model.DialogAlbum;
import com.belrotor.gallery.model.Image;
import com.belrotor.gallery.network.AdsClass;
import com.belrotor.gallery.utils.FileUtils;
import com.belrotor.gallery.utils.LoginPreferenceManager;
import com.belrotor.gallery.utils.Preferenc;
import com.belrotor.gallery.utils.Utills;
import com.belrotor.gallery.view.SortingDialogue;

import java.io.File;
import java.io.IOException;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FilenameUtils;

/**
 * The activity is its own click listener for the toolbar buttons and the selection action icons,
 * and onClick dispatches on the view id.
 */
public class InnerImageSelectActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Set to true when the bucket's video query returns at least one row, and never set back to
     * false in this class. Its value is passed as the last InnerImageSelectAdapter constructor
     * argument in getData and in the sorting callback.
     */
    Boolean is_video_file = false;
    private Typeface typeface;
    private ProgressBar loader;
    private String album;
    private String bucketId;
    private TextView errorDisplay;
    private GridView gridView;
    private Preferenc preferenc;
    private ImageView btnBack, btnSelectAll, btnLock, btnSort;
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private Dialog albumDialog;

    /**
     * Column names used to look up indices in the video cursor of loadImages. That query itself is
     * run with projection, whose first three names (_id, _display_name, _data) are the same
     * strings as these.
     */
    private final String[] projection1 = new String[]{
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.DATA,
            MediaStore.Video.Media.DATE_MODIFIED};
    /**
     * Chooses what the select-all button does next: deselectAll when true, selectAll when false.
     */
    private boolean isSelectedAll = false;
    private GridView albumImageGridView;
    private DialogVideoAdapter dialogAlbumAdapter;
    private DialogAlbumVideoAdapter dialogAlbumImageAdapter;
    /**
     * Columns for every image query here: loadImages, moveFileInsideDialog and
     * refreshAdapterCopyMove. Index 3 is read only by the two dialog loops.
     */
    private final String[] projection = new String[]{
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DATE_ADDED};
    private static final String TAG = "InnerImageSelectActivit";
    /**
     * images holds the current bucket and is filled in place by loadImages. sendImg is the list
     * last handed over by a grid click, a long click or the sort callback, or a copy of myImage
     * after a tap in the album dialog. myImage holds the album shown in the inner copy/move
     * dialog. All three are static, so they outlive one activity instance; images is set to null
     * in onDestroy.
     */
    public static ArrayList<Image> images, sendImg, myImage;
    /**
     * Raised and lowered by selectSingleImage, set to images.size() by selectAll, and reset to 0
     * by deselectAll and LockImage. When it drops to zero or below, selection mode ends.
     */
    private int countSelected = 0;
    private int lastPosition = 0;
    /**
     * While true, a plain tap toggles the item's selection instead of opening an editor. It is set
     * by selectSingleImage and selectAll, and cleared when the count reaches zero, in deselectAll
     * and after hiding.
     */
    private boolean isSingleSelection = false;
    /**
     * Extra key under which the single selected image path is sent to EditPhotoActivity.
     */
    private static final String INPUT_URL = "inputUrl";
    private ImageView rename_ic, editIc, deleteIc, shareIc, moveIc, copyIc;
    private GridView albumGridView;
    /**
     * Bar holding the edit, delete, rename, share, move and copy icons. The methods that change
     * selection make it visible when getSelected is non-empty and hide it otherwise.
     */
    private LinearLayout linearLayout6;
    private InnerImageSelectAdapter adapter;
    private Thread thread;
    /**
     * Request code given to the document-tree picker launched from deleteImage, and checked again
     * in onActivityResult.
     */
    private int REQUEST_CODE_SD_CARD_PERMISSIONS = 42;
    private SortingCallBack photoSortingCallBack;
    private SearchView searchView = null;
    private SearchView.OnQueryTextListener queryTextListener;
    /**
     * Set to 1 when the tree grant arrives. The delete confirmation reads the persisted
     * "StoragePermission" preference, not this field.
     */
    public int storagePermission = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fullscreen flag is set before super.onCreate and setContentView, so the window is
        // created without the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inner_image_select_activity);
        final LinearLayout ad_view = findViewById(R.id.ad_view);
        // Reuses the static MainActivity.adsClass if it exists. Otherwise it creates one for this
        // activity and stores it back, so the same check in getAlbumDialog finds it.
        if (MainActivity.adsClass != null) {
            MainActivity.adsClass.showFbInterstitial();
            MainActivity.adsClass.loadFacebookNativeAd(ad_view);
        } else {
            MainActivity.adsClass = new AdsClass(this);
            MainActivity.adsClass.loadFacebookFullscreenAds();
            MainActivity.adsClass.loadFacebookNativeAd(ad_view);
        }
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        }

        // Loaded once from assets and applied to the titles, texts and buttons of the delete and
        // rename dialogs.
        typeface = Typeface.createFromAsset(getAssets(), "fonts/Exo2-Medium.otf");
        // album is only the toolbar title. bucketid is the MediaStore BUCKET_ID value that
        // loadImages uses as its selection argument.
        album = intent.getStringExtra("album");
        bucketId = intent.getStringExtra("bucketid");
        preferenc = new Preferenc(getApplicationContext());

        toolbar = findViewById(R.id.my_toolbar);
        btnBack = toolbar.findViewById(R.id.btnBack);
        btnSelectAll = toolbar.findViewById(R.id.btnSelectAll);
        btnLock = toolbar.findViewById(R.id.btnLockImage);
        btnSort = toolbar.findViewById(R.id.btnSortImage);
        toolbarTitle = toolbar.findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(album);
        toolbarTitle.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(this);
        btnSelectAll.setOnClickListener(this);
        btnLock.setOnClickListener(this);
        btnSort.setOnClickListener(this);
        // Makes the toolbar the action bar, so onCreateOptionsMenu inflates the search menu into
        // it and the home item reaches onOptionsItemSelected.
        setSupportActionBar(toolbar);

        //find view
        errorDisplay = findViewById(R.id.text_view_error);
        errorDisplay.setVisibility(View.INVISIBLE);//Hide the text view
        loader = findViewById(R.id.loader);//Find the progress bar.
        gridView = findViewById(R.id.grid_view_image_select);
        // Must come before loadImages, because getData passes photoSortingCallBack to the
        // SortingDialogue it creates.
        intializeSortingCallBack();
        // Runs both MediaStore queries, the file checks and the per-video metadata reads on the
        // calling thread, and builds the adapter before onCreate returns.
        loadImages();
        // The action icons are bound after the first load. This works because the first load only
        // sets up the grid and does not touch linearLayout6.
        findView();

        //set font
        setMyFont(findViewById(android.R.id.content));
    }

    /**
     * Binds the six selection action icons and sends all of their clicks to onClick.
     */
    private void findView() {
        linearLayout6 = findViewById(R.id.linearLayout6);
        editIc = findViewById(R.id.edit_ic);
        deleteIc = findViewById(R.id.delete_ic);
        rename_ic = findViewById(R.id.rename_ic);
        shareIc = findViewById(R.id.share_ic);
        moveIc = findViewById(R.id.move_ic);
        copyIc = findViewById(R.id.copy_ic);
        editIc.setOnClickListener(this);
        deleteIc.setOnClickListener(this);
        rename_ic.setOnClickListener(this);
        shareIc.setOnClickListener(this);
        moveIc.setOnClickListener(this);
        copyIc.setOnClickListener(this);
    }

    /**
     * The callback instance given to every SortingDialogue. It receives the sorted list and
     * rebuilds the grid from it.
     */
    private void intializeSortingCallBack() {
        photoSortingCallBack = new SortingResultCallBack();
    }

    /**
     * Toggles the item at position in img and moves countSelected by one. For example, a long
     * press on item 4 selects it, sets the count to 1 and turns on selection mode; tapping it
     * again clears it, the count returns to 0 and the mode ends. The visibility of the action bar
     * comes from getSelected, which scans images rather than img.
     */
    public void selectSingleImage(ArrayList<Image> img, int position) {
        isSingleSelection = true;
        img.get(position).isSelected = !img.get(position).isSelected;
        if (img.get(position).isSelected) countSelected++;
        else countSelected--;

        // With nothing left selected, the next plain tap opens an editor again, and the select-all
        // icon goes back to unselected.
        if (countSelected <= 0) {
            isSingleSelection = false;
            isSelectedAll = false;
            btnSelectAll.setImageDrawable(getResources().getDrawable(R.drawable.ic_unselected));
        }

        if (getSelected().size() >= 1) {
            linearLayout6.setVisibility(View.VISIBLE);
        } else {
            linearLayout6.setVisibility(View.GONE);
        }

        // Redraws the grid so the changed selection mark is shown.
        adapter.notifyDataSetChanged();
    }

    /**
     * Sorts images by the sort name and sort type strings stored through LoginPreferenceManager,
     * with photoSortingCallBack as the result callback. It then builds its own adapter over images
     * and installs it with the click handlers. loadImages calls it on every reload, so each reload
     * gets a new adapter.
     */
    public void getData() {
        SortingDialogue dd = new SortingDialogue(this, images, photoSortingCallBack);
        dd.Sorting(LoginPreferenceManager.GetStringData(getApplicationContext(), SortingDialogue.SortingName), LoginPreferenceManager.GetStringData(getApplicationContext(), SortingDialogue.SortingType));


        // The flag tells the adapter whether the bucket contains videos.
        if (is_video_file) {
            adapter = new InnerImageSelectAdapter(this, getApplicationContext(), images, true);
        } else {
            adapter = new InnerImageSelectAdapter(this, getApplicationContext(), images, false);
        }


        // The loader is hidden and the grid shown only once an adapter is set.
        gridView.setAdapter(adapter);
        loader.setVisibility(View.GONE);
        gridView.setVisibility(View.VISIBLE);
        // Must run after the adapter exists, because orientationBasedUI sizes cells only when
        // adapter is non-null.
        orientationBasedUI(getResources().getConfiguration().orientation);
        // A plain tap outside selection mode opens VideoEditor for rows whose directory is "Video"
        // and ImageEditor for the rest. Both receive the path, the list size, the position, "open"
        // and a caller name. In selection mode the same tap toggles the item instead.
        adapter.setItemClickCallback(new OnClickCallback<ArrayList<Image>, Integer, View>() {
            @Override
            public void onClickCallBack(ArrayList<Image> list, Integer position) {

                // Keeps the list the adapter passed, so position indexes into that list and not
                // necessarily into images.
                sendImg = list;
                Log.e(TAG, "Toatal image file in gridview:291 " + sendImg.size());

                if (isSingleSelection) {
                    selectSingleImage(sendImg, position);
                } else {
                    // loadImages gives video rows the string "Video" in the fifth Image argument
                    // and image rows the string "null", so image rows take the else branch.
                    if ("Video".equals(sendImg.get(position).directory)) {

                        Intent click = new Intent(InnerImageSelectActivity.this, VideoEditor.class);
                        click.putExtra("imagePath", sendImg.get(position).path);
                        click.putExtra("totalimage", sendImg.size());
                        click.putExtra("currenrtPosition", position);
                        click.putExtra("arrayType", "open");
                        click.putExtra("activityname", "VideoSelectAlbum");
                        startActivity(click);

                    } else {
                        lastPosition = position;
                        Intent click = new Intent(InnerImageSelectActivity.this, ImageEditor.class);
                        click.putExtra("imagePath", sendImg.get(position).path);
                        click.putExtra("totalimage", sendImg.size());
                        click.putExtra("currenrtPosition", position);
                        click.putExtra("arrayType", "open");
                        click.putExtra("activityname", "InnerImageSelectActivity");
                        startActivity(click);
                    }
                }
            }

            @Override
            public void onLongClickCallBack(ArrayList<Image> list, Integer position) {
                sendImg = list;
                selectSingleImage(sendImg, position);
            }

            @Override
            public void onClickMore(ArrayList<Image> list, Integer position, View view) {

            }

        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        images = null;
        if (adapter != null) {
            adapter.releaseResources();
        }
        gridView.setOnItemClickListener(null);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        orientationBasedUI(newConfig.orientation);
    }


    /**
     * Uses 3 columns in portrait and 5 otherwise, with square cells of screen width divided by the
     * column count; integer division drops the remainder. For example, 1080 px wide in portrait
     * gives 360 px cells, and 1920 px wide in landscape gives 384 px cells.
     */
    private void orientationBasedUI(int orientation) {
        final WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        final DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);

        if (adapter != null) {
            int size = orientation == Configuration.ORIENTATION_PORTRAIT ? metrics.widthPixels / 3 : metrics.widthPixels / 5;
            adapter.setLayoutParams(size);
        }
        gridView.setNumColumns(orientation == Configuration.ORIENTATION_PORTRAIT ? 3 : 5);
    }

    /**
     * Same sizing for the album chooser grid. albumGridView must already be bound, which
     * getAlbumDialog does before calling this.
     */
    private void orientationBasedUIAlbum(int orientation) {
        final WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        final DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);

        if (dialogAlbumAdapter != null) {
            int size = orientation == Configuration.ORIENTATION_PORTRAIT ? metrics.widthPixels / 3 : metrics.widthPixels / 5;
            dialogAlbumAdapter.setLayoutParams(size);
        }
        albumGridView.setNumColumns(orientation == Configuration.ORIENTATION_PORTRAIT ? 3 : 5);
    }

    /**
     * Same sizing for the grid of the inner album dialog. albumImageGridView is bound in
     * moveFileInsideDialog.
     */
    private void orientationBasedUIAlbumImage(int orientation) {
        final WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        final DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);

        if (dialogAlbumImageAdapter != null) {
            int size = orientation == Configuration.ORIENTATION_PORTRAIT ? metrics.widthPixels / 3 : metrics.widthPixels / 5;
            dialogAlbumImageAdapter.setLayoutParams(size);
        }
        albumImageGridView.setNumColumns(orientation == Configuration.ORIENTATION_PORTRAIT ? 3 : 5);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;
        switch (item.getItemId()) {
            case android.R.id.home:
                InnerImageSelectActivity.this.onBackPressed();
                returnValue = true;
                break;

            default:
                returnValue = false;
                break;

        }return returnValue;
    }

    /**
     * Clears the flag on every item in images and resets the count, both mode flags and the icon.
     * It needs images and adapter to be set, because it calls images.size() and
     * notifyDataSetChanged directly.
     */
    private void deselectAll() {
        int l = images.size();
        for (int i = 0; i < l; i++) {
            images.get(i).isSelected = false;
        }

        // Every flag in images was just cleared, so getSelected is empty here and the bar is
        // always hidden.
        if (getSelected().size() >= 1) {
            linearLayout6.setVisibility(View.VISIBLE);
        } else {
            linearLayout6.setVisibility(View.GONE);
        }
        countSelected = 0;
        isSelectedAll = false;
        isSingleSelection = false;
        btnSelectAll.setImageDrawable(getResources().getDrawable(R.drawable.ic_unselected));
        adapter.notifyDataSetChanged();
    }

    /**
     * Marks every item in images and sets the count to the list size. It also turns selection mode
     * on, so later taps toggle items. With an empty list the bar stays hidden, yet isSelectedAll
     * still becomes true; any exception is only logged.
     */
    private void selectAll() {
        try {
            if (images != null) {
                int l = images.size();
                for (int i = 0; i < l; i++) {
                    images.get(i).isSelected = true;
                }
                if (getSelected().size() >= 1) {
                    linearLayout6.setVisibility(View.VISIBLE);
                } else {
                    linearLayout6.setVisibility(View.GONE);
                }

                countSelected = images.size();
                isSelectedAll = true;
                isSingleSelection = true;
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            Log.e(TAG, "selectAll: " + e);
        }
    }

    /**
     * Rescans images on every call and returns the flagged items in list order. It returns an
     * empty list when images is null, so callers can always check size(). onClick calls it several
     * times per action, and each call builds a new list.
     */
    private ArrayList<Image> getSelected() {
        ArrayList<Image> selected = new ArrayList<>();
        try {
            if (images != null) {
                int l = images.size();
                for (int i = 0; i < l; i++) {
                    if (images.get(i).isSelected) {
                        selected.add(images.get(i));
                    }
                }
            } else {
                Log.e(TAG, "getSelected: null array size");
            }
        } catch (Exception e) {
            Log.e(TAG, "getSelected: ");
        }
        return selected;
    }


    /**
     * Reloads the bucket while keeping the selection. It first collects the ids of selected items
     * whose files still exist. It then reads image rows and after them video rows, sets isSelected
     * from those ids, and replaces the contents of images before calling getData.
     */
    private void loadImages() {
        // Image and video ids go into this one set, and selection is restored by id alone.
        final HashSet<Long> selectedImages = new HashSet<>();
        try {
            if (images != null) {
                int l = images.size();
                for (int i = 0; i < l; i++) {
                    Image image = images.get(i);
                    File f = new File(image.path);
                    if (f.exists() && image.isSelected) {
                        selectedImages.add(image.id);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "run: " + e);
        }
        Cursor cursorImages = getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, // Which columns to return
                MediaStore.Images.Media.BUCKET_ID + " =?",// Rows of this bucket only
                new String[]{bucketId}, // Selection arguments
                // Put the results in ascending order
                MediaStore.Images.Media.DATE_ADDED
        );

        int countSelectedT = 0;
        // The cursor count is only an initial capacity; rows whose files are gone are left out.
        ArrayList<Image> temp = new ArrayList<>(cursorImages.getCount());
        // The query sorts by DATE_ADDED ascending, and walking from last to previous reverses it,
        // so the newest comes first. For example, rows added at 1, 2 and 3 are listed as 3, 2, 1.
        if (cursorImages.moveToLast()) {
            do {

                // Thread.interrupted also clears the interrupt flag. Returning here leaves images
                // as it was and builds no adapter.
                if (Thread.interrupted()) {
                    return;
                }

                long id = cursorImages.getLong(cursorImages.getColumnIndex(projection[0]));
                String name = cursorImages.getString(cursorImages.getColumnIndex(projection[1]));
                String path = cursorImages.getString(cursorImages.getColumnIndex(projection[2]));
                // An item stays selected across the reload only if its id was in the saved set.
                boolean isSelected = selectedImages.contains(id);
                if (isSelected) countSelectedT++;
                File file = null;
                try {
                    file = new File(path);
                } catch (Exception e) {
                    Log.d("Exception : ", e.toString());
                }

                if (file.exists()) {
                    // Image rows pass the string "null" in the two slots where video rows pass the
                    // duration text and "Video".
                    temp.add(new Image(id, name, path, "null", "null", isSelected));
                }

            } while (cursorImages.moveToPrevious());
        }
        cursorImages.close();

        // The same bucket_id selection is applied to the video table, so images and videos of one
        // folder share this grid.
        Cursor cursorVideo = getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection, // Which columns to return
                MediaStore.Images.Media.BUCKET_ID + " =?",// Rows of this bucket only
                new String[]{bucketId}, // Selection arguments
                // Put the results in ascending order
                MediaStore.Video.Media.DATE_ADDED
        );


        if (cursorVideo.moveToLast()) {
            // A single video row in the bucket is enough to set this. The grid adapter then shows
            // the play badge on the video rows, and a plain tap opens VideoEditor for a video row.
            is_video_file = true;
            do {

                if (Thread.interrupted()) {
                    return;
                }

                // Looked up by the projection1 names, whose first three equal the columns that
                // were queried.
                long id = cursorVideo.getLong(cursorVideo.getColumnIndex(projection1[0]));
                String name = cursorVideo.getString(cursorVideo.getColumnIndex(projection1[1]));
                String path = cursorVideo.getString(cursorVideo.getColumnIndex(projection1[2]));
                String image_type = "Video";


                boolean isSelected = selectedImages.contains(id);
                if (isSelected) countSelectedT++;
                File file = null;
                try {
                    file = new File(path);
                } catch (Exception e) {
                    Log.d("Exception : ", e.toString());
                }


                if (file.exists()) {


                    String filePath = file.getAbsolutePath();
                    // Takes the text after the last dot, for example "MP4" from "/x/clip.MP4". A
                    // name without a dot yields the whole path.
                    String ext = filePath.substring(filePath.lastIndexOf(".") + 1);
                    if (ext != null || !ext.equals("")) {
                        // Only these eight spellings pass, all lowercase or all uppercase. A
                        // mixed-case "Mp4" or any other container is skipped.
                        if (ext.equals("MP4") || ext.equals("mp4") || ext.equals("3GP") || ext.equals("3gp") || ext.equals("MKV") || ext.equals("mkv") || ext.equals("AVI") || ext.equals("avi")) {


                            File video_file = new File(path);
                            String video_time = "";
                            try {
                                // If the retriever or the parse throws, video_time stays "" and
                                // the row is still added below.
                                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                                retriever.setDataSource(getApplicationContext(), Uri.fromFile(video_file));
                                String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                                long timeInmillisec = Long.parseLong(time);
                                // Hours are whole hours, and minutes and seconds are taken mod 60.
                                // For example, 3725000 ms is 3725 s, which gives 1 h, 62 % 60 = 2
                                // min and 5 s, shown as "01:02:05".
                                int hours = (int) TimeUnit.MILLISECONDS.toHours(timeInmillisec);
                                int min = (int) TimeUnit.MILLISECONDS.toMinutes(timeInmillisec) % 60;
                                int sec = (int) TimeUnit.MILLISECONDS.toSeconds(timeInmillisec) % 60;
                                // The duration is shown as minutes:seconds, for example 125000 ms
                                // gives min 2, sec 5 and "02:05", with the hours in front from one hour on.
                                video_time = hours > 0 ? String.format("%02d:%02d:%02d", hours, min, sec) : String.format("%02d:%02d", min, sec);

                            } catch (Exception e) {
                                Log.e(TAG, "loadImages: " + e);
                            }

                            temp.add(new Image(id, name, path, video_time, image_type, isSelected));
                        }
                    }
                }

            } while (cursorVideo.moveToPrevious());
        }
        cursorVideo.close();

        // The existing list object is reused, so any holder of the images reference sees the new
        // contents. It is null only after onDestroy, and then a new list is created.
        if (images == null) {
            images = new ArrayList<>();
        }
        images.clear();
        images.addAll(temp);
        // Rebuilds the adapter from the new contents, applies the stored sort and sets cell sizes
        // again.
        getData();

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {


            case R.id.btnBack:
                onBackPressed();
                break;

            case R.id.btnSelectAll:
                // The toggle follows isSelectedAll, which deselectAll clears and selectAll sets.
                if (isSelectedAll) {
                    deselectAll();
                    btnSelectAll.setImageDrawable(getResources().getDrawable(R.drawable.ic_unselected));
                } else {
                    selectAll();
                    btnSelectAll.setImageDrawable(getResources().getDrawable(R.drawable.ic_selected));
                }
                break;

            case R.id.edit_ic:
                if (getSelected().size() == 1) {
                    // The extension is taken from the last dot, including the dot. Only jpg, jpeg
                    // or png, in lowercase or uppercase, starts EditPhotoActivity; any other
                    // single selection does nothing.
                    String temp = getSelected().get(0).path.substring(getSelected().get(0).path.lastIndexOf("."));
                    if (temp.endsWith(".jpg") || temp.endsWith(".JPG") || temp.endsWith(".jpeg") || temp.endsWith(".JPEG") || temp.endsWith(".png") || temp.endsWith(".PNG")) {
                        Intent intent = new Intent(this, EditPhotoActivity.class);
                        intent.putExtra(INPUT_URL, getSelected().get(0).path);
                        startActivity(intent);
                    }
                } else {
                    Toast.makeText(this, "Select at least one Image.", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.copy_ic:
                if (getSelected().size() >= 1) {
                    // false means copy and true means move. The flag goes through both dialogs
                    // into MoveToAlbum.
                    getAlbumDialog(false);
                } else {
                    Toast.makeText(this, "Select at least one Image..", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.move_ic:
                if (getSelected().size() >= 1) {
                    getAlbumDialog(true);
                } else {
                    Toast.makeText(this, "Select at least one Image..", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.rename_ic:
                if (getSelected().size() == 1) {
                    renameFile(getSelected().get(0).path);
                } else {
                    Toast.makeText(this, "Select at least one Image.", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.delete_ic:
                if (getSelected().size() >= 1) {
                    deleteImage();
                } else {
                    Toast.makeText(this, "Select at least one Image.", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.share_ic:
                if (getSelected().size() >= 1) {
                    shareImage(getSelected());
                } else {
                    Toast.makeText(this, "Select at least one Image.", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.btnSortImage:
                // SortingDialogue is given images itself, and the sorted result comes back through
                // photoSortingCallBack.
                if (images.size() >= 1) {
                    SortingDialogue dd = new SortingDialogue(this, images, photoSortingCallBack);
                    dd.ShowSortingDialogue();
                } else {
                    Toast.makeText(this, "No Image.", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.btnLockImage:
                // HidePhotos checks the selection again and also checks storage before it starts
                // LockImage.
                if (getSelected().size() > 0) {
                    HidePhotos();
                } else {
                    Toast.makeText(this, "Select at least one Image.", Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;
        }
    }

    private void deleteImage() {
        // Asks for confirmation before deleting. If the "StoragePermission" preference is still 0,
        // confirming opens the document-tree picker on Lollipop and newer and deletes nothing, so
        // the user has to confirm again once the grant is saved. Otherwise confirming starts
        // DeleteImageBG.
        final Dialog dialog = new Dialog(InnerImageSelectActivity.this, R.style.ThemeWithCorners);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.delete_image_dialog);
        dialog.setTitle("Delete Image");
        dialog.setCancelable(true);
        TextView txtaddAlbumTitle = dialog.findViewById(R.id.txtTitle);
        txtaddAlbumTitle.setTypeface(typeface);
        TextView exithint1 = dialog.findViewById(R.id.exithint1);
        exithint1.setTypeface(typeface);
        Button btnDelete = dialog.findViewById(R.id.btndeleteimage);
        btnDelete.setTypeface(typeface);
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (preferenc.getInt("StoragePermission", 0) == 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), REQUEST_CODE_SD_CARD_PERMISSIONS);
                    }
                } else {
                    // The selection is read when the button is tapped, not when the dialog opened.
                    new DeleteImageBG(getSelected()).execute();
                }
                dialog.dismiss();
            }
        });
        Button btnCancelDelete = dialog.findViewById(R.id.btncanceldelete);
        btnCancelDelete.setTypeface(typeface);
        btnCancelDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * The regex removes the last dot and the non-dot characters after it, so "a.b.jpg" gives "a.b"
     * and ".nomedia" gives "". It returns "" when the file is null, does not exist, or the check
     * throws.
     */
    private static String getFileNameWithoutExtension(File file) {
        String fileNameWithOutExt = "";
        if (file != null) {
            try {
                if (file.exists()) {

                    String fileName = file.getName();
                    fileNameWithOutExt = fileName.replaceFirst("[.][^.]+$", "");
                }
            } catch (Exception e) {
                e.printStackTrace();
                fileNameWithOutExt = "";
            }
        }
        return fileNameWithOutExt;
    }

    /**
     * The field is prefilled with the file name without its extension. On done, the typed text
     * must be non-empty; the new name is the trimmed text plus the original extension, in the same
     * folder. For example, "/p/IMG_1.jpg" with " trip " becomes "/p/trip.jpg".
     */
    public void renameFile(final String path) {
        final Dialog dialog = new Dialog(this, R.style.ThemeWithCorners);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rename_dialog);
        dialog.setCancelable(true);
        File imageFile = new File(path);

        TextView txtaddAlbumTitle = dialog.findViewById(R.id.txtTitle);
        txtaddAlbumTitle.setTypeface(typeface);
        final EditText edt = dialog.findViewById(R.id.edit1);
        edt.setText(FilenameUtils.removeExtension(imageFile.getName()));
        edt.setTypeface(typeface);

        Button btnDoneAlbum = dialog.findViewById(R.id.btnDoneRename);
        btnDoneAlbum.setTypeface(typeface);
        btnDoneAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (edt.getText().toString().length() > 0) {
                    File source = new File(path);
                    String parent = source.getParent();
                    // This keeps the dot, so the extension is appended to the typed name
                    // unchanged.
                    String fileExtension = source.getAbsolutePath().substring(source.getAbsolutePath().lastIndexOf("."));
                    if (fileExtension != null) {

                        File target = new File(parent + "/" + edt.getText().toString().trim() + fileExtension);
                        try {

                            // The rename is done as a copy followed by deleting the source. The
                            // source is deleted only once the copy exists; a file that has the new
                            // name already is not replaced, the copy throws and both files stay.
                            File file = FileUtils.copyFile(source, target);
                            if (file.exists()) {

                                source.delete();

                                // The MediaStore row for the old path is removed and a row for the
                                // target is inserted, so later bucket queries list the renamed
                                // file and not the old one.
                                getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.ImageColumns.DATA + "=?", new String[]{source.getPath()});
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.Images.Media.DATA, target.getPath());
                                values.put(MediaStore.Images.Media.MIME_TYPE, "image");
                                values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis());
                                values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                                getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                                // The selection is cleared before reloading, so the renamed item
                                // does not come back selected.
                                deselectAll();
                                loadImages();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The dialog closes whenever the text was non-empty, whether or not the rename
                    // succeeded. With empty text it stays open.
                    dialog.dismiss();
                }
            }
        });
        Button btnCancelAlbum = dialog.findViewById(R.id.btnCancelRename);
        btnCancelAlbum.setTypeface(typeface);
        btnCancelAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Returns the folder of the path in absolute form, for example "/a/b" for "/a/b/c.jpg".
     */
    public String GetParentPath(String name) {
        return new File(name).getAbsoluteFile().getParent();
    }

    /**
     * Returns the DATA path of every image in the given bucket, in the provider's default order,
     * since no sort is passed. getAlbumDialog calls it once for each new bucket, and each call is
     * a separate query.
     */
    public ArrayList<String> getCameraCover(String id) {
        ArrayList<String> parentPathlist = new ArrayList<>();
        String[] projections = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projections, MediaStore.Images.Media.BUCKET_ID + " = ?", new String[]{id}, null);
        if (cursor.moveToFirst()) {
            int column_index_data = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            int column_display_name = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
            do {

                String path = cursor.getString(column_index_data);
                String name = cursor.getString(column_display_name);
                Log.e("data", path + "==" + name);
                parentPathlist.add(path);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return parentPathlist;

    }


    /**
     * Hiding starts only when something is selected and StorageHelper reports external storage as
     * readable and writable.
     */
    public void HidePhotos() {
        if (getSelected().size() > 0) {

            if (StorageHelper.isExternalStorageReadableAndWritable()) {
                new LockImage(getSelected()).execute();
            } else {
                Toast.makeText(InnerImageSelectActivity.this, "not Read Write", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "Select Image.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_search, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        if (searchItem != null) {
            searchView = (SearchView) searchItem.getActionView();
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

            queryTextListener = new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String newText) {

                    adapter.getFilter().filter(newText);
                    return true;

                }

                @Override
                public boolean onQueryTextSubmit(String query) {

                    adapter.getFilter().filter(query);
                    searchView.clearFocus();
                    return true;

                }
            };

            searchView.setOnQueryTextListener(queryTextListener);
        }

        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Opens a non-cancelable dialog that lists every image bucket in MediaStore as a possible
     * target. Tapping one opens moveFileInsideDialog with that folder, the copy or move flag, the
     * bucket id and the bucket name. The dialog is kept in a field because the inner dialog's back
     * button also dismisses it.
     */
    public void getAlbumDialog(final boolean operation) {
        albumDialog = new Dialog(this, R.style.MyDialog);
        albumDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        albumDialog.setCancelable(false);
        albumDialog.setContentView(R.layout.album_dialog);
        ImageView btnBack = albumDialog.findViewById(R.id.btnBack);
        TextView toolbarTitle = albumDialog.findViewById(R.id.toolbarTitle);
        toolbarTitle.setText("Select Image Album");
        toolbarTitle.setVisibility(View.VISIBLE);

        final LinearLayout ad_view = albumDialog.findViewById(R.id.linearLayout11);
        if (MainActivity.adsClass != null) {
            MainActivity.adsClass.showFbInterstitial();
            MainActivity.adsClass.loadFacebookNativeAd(ad_view);
        } else {
            MainActivity.adsClass = new AdsClass(this);
            MainActivity.adsClass.loadFacebookFullscreenAds();
            MainActivity.adsClass.loadFacebookNativeAd(ad_view);
        }

        albumGridView = albumDialog.findViewById(R.id.albumGridView);
        String[] projection1 = new String[]{MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.BUCKET_ID, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.DATA};
        // Queries every image on external storage, with no filter and no sort. The first row met
        // for each bucket supplies its name, cover, folder and id.
        final Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection1, null, null, null);
        final ArrayList<DialogAlbum> folderListArray = new ArrayList<>();
        ArrayList<String> ids = new ArrayList<>();
        Log.e("array size", ids.size() + "===" + cursor.getCount());
        if (cursor != null) {
            // one entry per bucket
            while (cursor.moveToNext()) {
                DialogAlbum dialogalbumFolder = new DialogAlbum();
                dialogalbumFolder.bucket_id = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID));
                // ids keeps one entry per bucket. For example, rows in buckets A, A and B give two
                // entries, with A's values taken from its first row.
                if (!ids.contains(dialogalbumFolder.bucket_id)) {
                    dialogalbumFolder.foldername = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));
                    dialogalbumFolder.coverThumb = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
                    // The folder of that first row's file is where the copied or moved files are
                    // written.
                    dialogalbumFolder.folderPath = GetParentPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA)));
                    dialogalbumFolder.id = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                    dialogalbumFolder.pathlist = getCameraCover("" + dialogalbumFolder.bucket_id);
                    folderListArray.add(dialogalbumFolder);
                    ids.add(dialogalbumFolder.bucket_id);
                }

            }
            cursor.close();
        }

        dialogAlbumAdapter = new DialogVideoAdapter(InnerImageSelectActivity.this, folderListArray);
        albumGridView.setAdapter(dialogAlbumAdapter);
        orientationBasedUIAlbum(getResources().getConfiguration().orientation);

        albumGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int i, long id) {
                // i indexes folderListArray, which is the list the adapter shows.
                File dir = new File(folderListArray.get(i).folderPath);
                String bucID = folderListArray.get(i).bucket_id;
                String bucketNaeme = folderListArray.get(i).foldername;
                Log.e(TAG, "onItemClick: " + dir);
                moveFileInsideDialog(dir, operation, bucID, bucketNaeme);
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                albumDialog.dismiss();
            }
        });
        setMyFont(albumDialog.findViewById(android.R.id.content));
        albumDialog.show();
    }

    /**
     * Shows the chosen album's images newest first, by the same reverse walk as loadImages, and
     * stores that list in myImage. Tapping an item opens an editor for it. Back clears the
     * selection and closes both dialogs. Paste runs the copy or move into dir and then hides
     * itself.
     */
    private void moveFileInsideDialog(final File dir, final boolean operation, final String bucID, String bucketNaeme) {

        final Dialog insideFileDialog = new Dialog(this, R.style.MyDialog);
        insideFileDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        insideFileDialog.setCancelable(false);
        insideFileDialog.setContentView(R.layout.dialog_album_image);
        ImageView btnBack = insideFileDialog.findViewById(R.id.btnBack);
        TextView toolbarTitle = insideFileDialog.findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(bucketNaeme);
        toolbarTitle.setVisibility(View.VISIBLE);

        albumImageGridView = insideFileDialog.findViewById(R.id.albumGridView);
        Cursor cursorImages = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, // Which columns to return
                MediaStore.Images.Media.BUCKET_ID + " =?",// Rows of this bucket only
                new String[]{bucID}, // Selection arguments
                // Put the results in ascending order
                MediaStore.Images.Media.DATE_ADDED);

        ArrayList<Image> albumInsideImage = new ArrayList<>(cursorImages.getCount());

        if (cursorImages.moveToLast()) {
            do {

                // Returning here leaves this dialog unshown.
                if (Thread.interrupted()) {
                    return;
                }

                long id = cursorImages.getLong(cursorImages.getColumnIndex(projection[0]));
                String name = cursorImages.getString(cursorImages.getColumnIndex(projection[1]));
                String path = cursorImages.getString(cursorImages.getColumnIndex(projection[2]));
                String dateAdded = cursorImages.getString(cursorImages.getColumnIndex(projection[3]));
                Date date = new Date(new File(path).lastModified());
                try {
                    File file = new File(path);
                    if (file.exists()) {
                        // Only the path is set on these entries, which is all the dialog adapter
                        // is given.
                        Image dialogAlbumImage = new Image();
                        dialogAlbumImage.path = path;
                        albumInsideImage.add(dialogAlbumImage);
                    }
                } catch (Exception e) {
                    Log.e("Exception : ", e.toString());
                }

            } while (cursorImages.moveToPrevious());

        }

        cursorImages.close();

        // myImage is the list that taps inside this dialog index into.
        myImage = albumInsideImage;
        dialogAlbumImageAdapter = new DialogAlbumVideoAdapter(InnerImageSelectActivity.this, albumInsideImage);
        albumImageGridView.setAdapter(dialogAlbumImageAdapter);
        orientationBasedUIAlbumImage(getResources().getConfiguration().orientation);
        dialogAlbumImageAdapter.notifyDataSetChanged();
        albumImageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                // Tapping inside the album dialog builds a new sendImg from myImage, the list the
                // dialog shows. The tapped position therefore refers to that list.
                sendImg = new ArrayList<>();
                sendImg.addAll(myImage);
                lastPosition = position;
                if ("Video".equals(sendImg.get(position).directory)) {
                    Intent click = new Intent(InnerImageSelectActivity.this, VideoEditor.class);
                    click.putExtra("imagePath", sendImg.get(position).path);
                    click.putExtra("totalimage", sendImg.size());
                    click.putExtra("currenrtPosition", position);
                    click.putExtra("arrayType", "open");
                    click.putExtra("activityname", "VideoSelectAlbum");
                    startActivity(click);

                } else {

                    Intent click = new Intent(InnerImageSelectActivity.this, ImageEditor.class);
                    click.putExtra("imagePath", sendImg.get(position).path);
                    click.putExtra("totalimage", sendImg.size());
                    click.putExtra("currenrtPosition", position);
                    click.putExtra("arrayType", "open");
                    click.putExtra("activityname", "InnerImageSelectActivity");
                    startActivity(click);

                }

            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both dialogs are closed, and the selection is cleared so the main grid shows
                // nothing selected.
                deselectAll();
                albumDialog.dismiss();
                insideFileDialog.dismiss();
            }
        });
        final Button btnPaste = insideFileDialog.findViewById(R.id.btnPaste);
        btnPaste.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After one tap the button is gone for this dialog instance, so one dialog starts
                // at most one copy or move task.
                moveImageonAlbum(dir, operation, bucID);
                btnPaste.setVisibility(View.GONE);
            }
        });
        setMyFont(insideFileDialog.findViewById(android.R.id.content));
        insideFileDialog.show();
    }

    /**
     * The selection at the moment of the tap is handed to the task.
     */
    public void moveImageonAlbum(final File dir, final boolean operation, String bucketId) {
        if (getSelected().size() > 0) {
            new MoveToAlbum(getSelected(), dir, operation, bucketId).execute();
        } else {
            Toast.makeText(this, "Select Image.", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Copies or moves the selected files into albumDir, with a spinner that cannot be cancelled.
     * onPostExecute then refreshes the target album grid, reloads this bucket and closes the
     * spinner.
     */
    public class MoveToAlbum extends AsyncTask<Void, Void, Void> {
        ArrayList<Image> patharraylist = new ArrayList<>();
        File albumDir;
        boolean operation;
        /**
         * Created together with the task, on the UI thread that constructs it in moveImageonAlbum.
         */
        ProgressDialog progress = new ProgressDialog(InnerImageSelectActivity.this);
        String bucketId;

        public MoveToAlbum(ArrayList<Image> pathlist, File file, boolean opra, String bucketId) {
            this.patharraylist = pathlist;
            this.albumDir = file;
            this.operation = opra;
            this.bucketId = bucketId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.setMessage("Loading...");
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setIndeterminate(false);
            progress.setCancelable(false);
            progress.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Move branch. Each file is copied with its attributes, the source is deleted, and a
            // MediaStore row is inserted for the destination.
            if (operation) {
                for (int i = 0; i < patharraylist.size(); i++) {
                    File source = new File(patharraylist.get(i).path);
                    File destination = null;
                    // A move keeps the file name, so a file with the same name in the target
                    // folder makes the copy fail and this file stays where it is.
                    destination = new File(albumDir + "/" + source.getName());
                    try {
                        org.apache.commons.io.FileUtils.copyFile(source, destination, StandardCopyOption.COPY_ATTRIBUTES);
                        // The result of delete is not checked here. The cleanup pass below decides
                        // by checking whether each source file still exists.
                        source.delete();
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, destination.getPath());
                        values.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
                        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis());
                        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        Log.e(TAG, "Move Image Count: " + i);
                    } catch (IOException e) {
                        Log.e(TAG, "Move Image IOException: " + e);
                        e.printStackTrace();
                    }
                    // Rows of moved sources are removed from MediaStore in one pass, run when the
                    // last item is reached.
                    if (patharraylist.size() - 1 == i) {
                        // A source whose copy failed still exists and keeps its row. For example,
                        // with three items where the second copy fails, only the rows of the first
                        // and third are removed.
                        for (int j = 0; j < patharraylist.size(); j++) {
                            if (!new File(patharraylist.get(j).path).exists()) {
                                getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.ImageColumns.DATA + "=?", new String[]{patharraylist.get(j).path});
                            }
                            Log.e(TAG, "Remove TO MediaStore Count: " + j);
                        }
                    }
                }
            } else {

                // Copy branch. The destination name is a millisecond count followed by the source
                // name, so repeated copies into one folder get different names.
                for (int i = 0; i < patharraylist.size(); i++) {
                    File source = new File(patharraylist.get(i).path);
                    File destination = null;

                    destination = new File(albumDir + "/" + System.currentTimeMillis() + source.getName());
                    // Creates the target folder if it is missing; this runs for every item.
                    albumDir.mkdirs();
                    try {
                        org.apache.commons.io.FileUtils.copyFile(source, destination);
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.ImageColumns.TITLE, destination.getName());
                        values.put(MediaStore.Images.ImageColumns.DESCRIPTION, "Gallery");
                        values.put(MediaStore.Images.ImageColumns.DATA, (destination.getPath()));
                        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/*");
                        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
                        // The bucket id written here is the hash of the lowercased folder path.
                        values.put(MediaStore.Images.ImageColumns.BUCKET_ID, destination.getParent().toLowerCase(Locale.US).hashCode());
                        // The display name value written is the file name in lowercase.
                        values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, destination.getName().toLowerCase(Locale.US));
                        // "_data" is the same column as DATA, so the same path is put twice.
                        values.put("_data", destination.getPath());
                        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        Log.e(TAG, "Copy Image Count: " + i);
                    } catch (IOException e) {
                        Log.e(TAG, "Copy Image IOException: " + e);
                        e.printStackTrace();
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // This runs on the UI thread. It refreshes the target album grid and this album's grid
            // from MediaStore, then closes the spinner.
            refreshAdapterCopyMove(bucketId);
            loadImages();
            progress.dismiss();
            rateDialog();
        }
    }

    /**
     * Re-reads the images of bucketId newest first and installs a new adapter on
     * albumImageGridView. That grid was bound by moveFileInsideDialog, whose paste button is the
     * only place this task starts.
     */
    public void refreshAdapterCopyMove(String bucketId) {


        Cursor cursorImages = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, // Which columns to return
                MediaStore.Images.Media.BUCKET_ID + " =?",// Rows of this bucket only
                new String[]{bucketId}, // Selection arguments
                // Put the results in ascending order
                MediaStore.Images.Media.DATE_ADDED);

        ArrayList<Image> albumInsideImage = new ArrayList<>(cursorImages.getCount());

        if (cursorImages.moveToLast()) {
            do {

                // Returning here leaves the dialog grid as it was.
                if (Thread.interrupted()) {
                    return;
                }

                long id = cursorImages.getLong(cursorImages.getColumnIndex(projection[0]));
                String name = cursorImages.getString(cursorImages.getColumnIndex(projection[1]));
                String path = cursorImages.getString(cursorImages.getColumnIndex(projection[2]));
                String dateAdded = cursorImages.getString(cursorImages.getColumnIndex(projection[3]));
                Date date = new Date(new File(path).lastModified());
                try {
                    File file = new File(path);
                    if (file.exists()) {
                        Image dialogAlbumImage = new Image();
                        dialogAlbumImage.path = path;
                        albumInsideImage.add(dialogAlbumImage);
                    }
                } catch (Exception e) {
                    Log.e("Exception : ", e.toString());
                }

            } while (cursorImages.moveToPrevious());

        }

        cursorImages.close();

        // myImage is replaced on every refresh, as when the dialog opens. Taps inside the album
        // dialog index into this list.
        myImage = new ArrayList<>();
        myImage.addAll(albumInsideImage);
        dialogAlbumImageAdapter = new DialogAlbumVideoAdapter(InnerImageSelectActivity.this, myImage);
        albumImageGridView.setAdapter(dialogAlbumImageAdapter);
        orientationBasedUIAlbumImage(getResources().getConfiguration().orientation);
        dialogAlbumImageAdapter.notifyDataSetChanged();

    }


    /**
     * Hides the selected files. Each one is copied into Utills.SDCARD_PATH_IMAGE with its
     * attributes, then the originals that copied are deleted along with their MediaStore rows, and
     * their paths are added to the "oldPath" preference list.
     */
    public class LockImage extends AsyncTask<Void, Void, Void> {
        ArrayList<Image> patharraylist = new ArrayList<>();
        /**
         * Shown before the work starts and dismissed in onPostExecute, on the UI thread.
         */
        ProgressDialog progress = new ProgressDialog(InnerImageSelectActivity.this);

        public LockImage(ArrayList<Image> pathlist) {
            this.patharraylist = pathlist;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.setMessage("Loading...");
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setIndeterminate(false);
            progress.setCancelable(false);
            progress.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            ArrayList<Image> hidePhotoArray = new ArrayList<>();
            File source;
            File destination;
            String path;
            // oldPath collects original paths across runs. It is written back to preferences
            // when the last item is processed.
            ArrayList<String> oldPath = preferenc.getListString("oldPath");
            File outputDir = new File(Utills.SDCARD_PATH_IMAGE);
            // Creates the hidden folder if it is missing, before any copy.
            outputDir.mkdirs();

            for (int i = 0; i < patharraylist.size(); i++) {
                source = new File(patharraylist.get(i).path);
                // SDCARD_PATH_IMAGE is joined directly with the file name, so it must end in a
                // separator. A hidden file with the same name is kept, and this file is not hidden.
                destination = new File(Utills.SDCARD_PATH_IMAGE + source.getName());
                Log.e("new path", "" + destination.getAbsolutePath());
                String dir = destination.getParent();
                try {
                    org.apache.commons.io.FileUtils.copyFile(source, destination, StandardCopyOption.COPY_ATTRIBUTES);
                    long id = patharraylist.get(i).id;
                    String name = patharraylist.get(i).name;
                    path = patharraylist.get(i).path;
                    oldPath.add(path);
                    // Only files that copied are recorded. Each record holds the original path,
                    // plus the destination path and its folder in the two string slots, so a
                    // failed copy is never deleted.
                    hidePhotoArray.add(new Image(id, name, path, destination.getPath(), dir, false));

                    Log.e(TAG, "Lock Image Count: " + i);

                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The copied originals are deleted from disk and MediaStore in a single pass,
                // after the loop reaches the last item.
                if (patharraylist.size() - 1 == i) {
                    for (int j = 0; j < hidePhotoArray.size(); j++) {
                        File sPath = new File(hidePhotoArray.get(j).path);
                        // The original is deleted by path, and then its MediaStore row is removed
                        // by the same path.
                        sPath.delete();
                        getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.ImageColumns.DATA + "=?", new String[]{sPath.getPath()});
                        Log.e(TAG, "Remove TO MediaStore Count: " + j);
                    }

                    // Saved only once the loop reaches the last index; it holds the earlier paths
                    // plus the ones that copied in this run.
                    preferenc.putListString("oldPath", oldPath);
                    Log.e(TAG, "OldPath Size: " + oldPath.size());
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The selection fields are reset directly. The hidden originals no longer exist on
            // disk, so the following loadImages drops them and their selection.
            isSingleSelection = false;
            isSelectedAll = false;
            countSelected = 0;
            progress.dismiss();
            rateDialog();
            linearLayout6.setVisibility(View.GONE);
            loadImages();
        }
    }

    /**
     * Deletes each selected file through Utills.deleteFile with the application context. A failure
     * on one file is printed and the loop goes on to the next.
     */
    public class DeleteImageBG extends AsyncTask<Void, Void, Void> {
        ArrayList<Image> patharraylist = new ArrayList<>();
        ProgressDialog progress = new ProgressDialog(InnerImageSelectActivity.this);

        public DeleteImageBG(ArrayList<Image> pathlist) {
            this.patharraylist = pathlist;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.setMessage("Loading...");
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setIndeterminate(false);
            progress.setCancelable(false);
            progress.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            for (int i = 0; i < patharraylist.size(); i++) {
                try {

                    Utills.deleteFile(InnerImageSelectActivity.this.getApplicationContext(), new File(patharraylist.get(i).path));
                }  catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // deselectAll clears the flags before loadImages collects the selected ids, so the
            // reload starts with nothing selected.
            deselectAll();
            progress.dismiss();
            rateDialog();
            loadImages();
        }
    }

    /**
     * Receives the sorted list, makes it sendImg and installs a new adapter over it, with the same
     * click, long-click and selection handling as getData.
     */
    class SortingResultCallBack implements SortingCallBack {


        @Override
        public void Sorting(ArrayList<Image> list) {
            sendImg = list;
            Log.e(TAG, "Toatal image file in gridview: 197 " + sendImg.size());

            // The same flag as in getData chooses the adapter's video mode.
            if (is_video_file) {
                adapter = new InnerImageSelectAdapter(InnerImageSelectActivity.this, getApplicationContext(), sendImg, true);
            } else {
                adapter = new InnerImageSelectAdapter(InnerImageSelectActivity.this, getApplicationContext(), sendImg, false);
            }
            gridView.setAdapter(adapter);
            loader.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            // Must follow setAdapter, since the cells are sized only when adapter is non-null.
            orientationBasedUI(getResources().getConfiguration().orientation);

            adapter.setItemClickCallback(new OnClickCallback<ArrayList<Image>, Integer, View>() {
                @Override
                public void onClickCallBack(ArrayList<Image> list, Integer position) {

                    sendImg = list;

                    // In selection mode a tap toggles the item, in the list the adapter passed.
                    if (isSingleSelection) {
                        selectSingleImage(sendImg, position);
                    } else {
                        if ("Video".equals(sendImg.get(position).directory)) {

                            Intent click = new Intent(InnerImageSelectActivity.this, VideoEditor.class);
                            click.putExtra("imagePath", sendImg.get(position).path);
                            click.putExtra("totalimage", sendImg.size());
                            click.putExtra("currenrtPosition", position);
                            click.putExtra("arrayType", "open");
                            click.putExtra("activityname", "VideoSelectAlbum");
                            startActivity(click);

                        } else {
                            lastPosition = position;
                            Intent click = new Intent(InnerImageSelectActivity.this, ImageEditor.class);
                            click.putExtra("imagePath", sendImg.get(position).path);
                            click.putExtra("totalimage", sendImg.size());
                            click.putExtra("currenrtPosition", position);
                            click.putExtra("arrayType", "open");
                            click.putExtra("activityname", "InnerImageSelectActivity");
                            startActivity(click);
                        }
                    }

                }

                @Override
                public void onLongClickCallBack(ArrayList<Image> list, Integer position) {
                    // A long press toggles the item and turns on selection mode, as in getData.
                    sendImg = list;
                    selectSingleImage(sendImg, position);
                }

                @Override
                public void onClickMore(ArrayList<Image> list, Integer position, View view) {

                }
            });
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent resultData) {

        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_SD_CARD_PERMISSIONS) {
            Uri treeUri = resultData.getData();
            Utills.saveSdCardInfo(getApplicationContext(), treeUri);
            storagePermission = 1;
            preferenc.putInt("StoragePermission", 1);
            getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            Toast.makeText(this, R.string.got_permission_wr_sdcard, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
