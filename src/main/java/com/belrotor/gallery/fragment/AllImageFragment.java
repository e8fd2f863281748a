/*
 * Shows the device's JPG, JPEG and PNG images in a grid and lets the user select some of them to
 * edit, rename, delete, share, or move or copy into another album. onStart asks for storage
 * permission. When it is granted, getImageFile creates a main-thread Handler and a ContentObserver
 * and queues a first load. loadImages runs ImageLoaderRunnable on a background thread, which
 * queries MediaStore newest first, keeps earlier selections by id, and posts a message so
 * setAdapterDats can sort the list and bind the grid. Selection state and the lists live in static
 * fields that MainActivity's toolbar buttons and other screens share. onStop stops the loader and
 * unregisters the observer, so a later permission grant starts the cycle again.
 */
package com.belrotor.gallery.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrotor.gallery.R;
import com.belrotor.gallery.activity.AllImageActivity;
import com.belrotor.gallery.activity.EditPhotoActivity;
import com.belrotor.gallery.activity.ImageEditor;
import com.belrotor.gallery.activity.MainActivity;
import com.belrotor.gallery.adapter.DialogVideoAdapter;
import com.belrotor.gallery.adapter.DialogAlbumVideoAdapter;
import com.belrotor.gallery.adapter.InnerImageSelectAdapter;
import com.belrotor.gallery.callback.AlbumSortingCallBack;
import com.belrotor.gallery.callback.OnClickCallback;
import com.belrotor.gallery.callback.SortingCallBack;
import com.belrotor.gallery.model.Album;
import com.belrotor.gallery.model.DialogAlbum;
import com.belrotor.gallery.model.Image;
import com.belrotor.gallery.network.AdsClass;
import com.belrotor.gallery.utils.LoginPreferenceManager;
import com.belrotor.gallery.utils.Preferenc;
import com.belrotor.gallery.utils.Utills;
import com.belrotor.gallery.view.SortingDialogue;

import java.io.File;
import java.io.IOException;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

import org.apache.commons.io.FilenameUtils;

public class AllImageFragment extends BaseFragment {

    /**
     * Static, so other classes can reach the current grid adapter without holding this fragment.
     * Each rebind in setAdapterDats or PhotoSortingCallBack.Sorting overwrites it.
     */
    public static InnerImageSelectAdapter adapter;
    public static GridView gridView;
    private Dialog deletAlbumDialog, detailAlbumDialog, dialog;
    Dialog albumDialog;
    /**
     * While true, a tap on a grid item toggles its selection instead of opening ImageEditor.
     * selectAll and selectSingleImage set it. deselectAll clears it, and so does selectSingleImage
     * when the count drops to zero.
     */
    public static boolean isSingleSelection = false;
    /**
     * Decides which way the shared select-all toolbar button goes on its next tap, and which icon
     * it shows.
     */
    public static boolean isSelectAll = false;
    /**
     * Records the position most recently opened in ImageEditor, from either the main grid or the
     * album-contents dialog.
     */
    public static int lastPosition = 0;
    /**
     * images holds the result of the latest load and is the only list getSelected() scans. sendImg
     * is the list the main grid adapter is built on, replaced by the sort callback and by the
     * adapter's click callbacks. myImage backs the album-contents dialog.
     */
    public static ArrayList<Image> images, sendImg, myImage;
    public static ArrayList<String> finalimagelist;
    public static ArrayList<Album> albums;
    /**
     * Running count of selected items. selectSingleImage adds or subtracts one per toggle,
     * selectAll sets it to the list size, and deselectAll resets it to zero. When it reaches zero
     * or below, selection mode ends.
     */
    public static int countSelected = 0;
    private Context context;
    private static final String TAG = "AllImageFragment";
    private static final String INPUT_URL = "inputUrl";
    /**
     * Background loader thread. startThread and stopThread manage it, so loads never overlap when
     * they start through loadImages.
     */
    private Thread thread;
    /**
     * Created in getImageFile and nulled in onStop. sendMessage does nothing while it is null, so
     * a loader that finishes after onStop posts nothing.
     */
    private Handler handler;
    private ContentObserver observer;
    private ImageView deleteIc, editIc, rename_ic, shareIc, moveIc, copyIc;

    /**
     * The code reads columns by index into this array: 0 as id, 1 as name, 2 as path, 3 as
     * modified date. Reordering it changes which column each read returns.
     */
    private final String[] projection = new String[]{
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DATE_MODIFIED
    };
    private LinearLayout linearLayout6;
    private Activity activity;
    protected View view;
    private ProgressBar loader;
    private ProgressDialog progressDialog;
    /**
     * Request codes: CAMERA_PHOTO is matched in onActivityResult, and STORAGE_PERMISSION tags the
     * runtime permission request from checkPermission.
     */
    private static final int CAMERA_PHOTO = 111;
    private static final int STORAGE_PERMISSION = 222;
    private Uri imageToUploadUri;
    private TextView errorDisplay;
    private SortingCallBack photoSortingCallBack;
    private AlbumSortingCallBack albumSortingCallBack;
    private SearchView.OnQueryTextListener queryTextListener;
    private ArrayList<Image> callBackAlbums;
    private Typeface typeface;
    private SearchView searchView = null;
    private RelativeLayout hintMainPhotoLayout;
    /**
     * Request code for the document-tree picker that deleteImage opens before the first delete.
     * onActivityResult matches it.
     */
    private int REQUEST_CODE_SD_CARD_PERMISSIONS = 42;
    /**
     * Set to true by the PhotoSortingCallBack constructor, so it becomes true as soon as
     * onCreateView calls intializeSortingCallBack.
     */
    Boolean issort = false;

    public static AllImageFragment newInstance() {
        AllImageFragment fragment = new AllImageFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_photo, container, false);
        // Created here because deleteImage and onActivityResult read and write the
        // StoragePermission flag through it.
        preferenc = new Preferenc(getActivity());
        MainActivity.OpenTabnumber = 0;
        view = rootView.findViewById(R.id.layout_album_select);
        // Runs before any view is looked up. It clears selections left in a sendImg that an
        // earlier instance loaded. linearLayout6 is still null at this point, which is why
        // deselectAll checks it before hiding it.
        deselectAll();
        // Uses the activity field that onAttach stores, because onAttach runs before onCreateView.
        typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Exo2-Medium.otf");
        // The select-all button belongs to MainActivity and is shared between tabs, so it is reset
        // to the unselected icon each time this view is built.
        MainActivity.btnSelectAll.setImageDrawable(getResources().getDrawable(R.drawable.ic_unselected));
        hintMainPhotoLayout = rootView.findViewById(R.id.hintMainPhotoLayout);
        errorDisplay = rootView.findViewById(R.id.text_view_error);
        errorDisplay.setVisibility(View.INVISIBLE);
        loader = rootView.findViewById(R.id.loader);
        gridView = rootView.findViewById(R.id.grid_view_album_select);
        linearLayout6 = rootView.findViewById(R.id.linearLayout6);
        editIc = rootView.findViewById(R.id.edit_ic);
        deleteIc = rootView.findViewById(R.id.delete_ic);
        rename_ic = rootView.findViewById(R.id.rename_ic);
        shareIc = rootView.findViewById(R.id.share_ic);
        moveIc = rootView.findViewById(R.id.move_ic);
        copyIc = rootView.findViewById(R.id.copy_ic);


        editIc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Editing needs exactly one selected image, so the toast also appears when several
                // are selected. The extension is everything from the last dot, for example
                // "/DCIM/trip/IMG_2.PNG" gives ".PNG". Any other extension, such as ".gif", does
                // nothing and shows no message.
                if (AllImageFragment.getSelected().size() == 1) {
                    String exntension = AllImageFragment.getSelected().get(0).path.substring(
                            AllImageFragment.getSelected().get(0).path.lastIndexOf("."));
                    if (exntension.endsWith(".jpg") || exntension.endsWith(".JPG") || exntension.endsWith(".jpeg") ||
                            exntension.endsWith(".JPEG") || exntension.endsWith(".png") || exntension.endsWith(".PNG")) {
                        Intent intent = new Intent(getActivity(), EditPhotoActivity.class);
                        intent.putExtra(INPUT_URL, AllImageFragment.getSelected().get(0).path);
                        startActivity(intent);
                    }
                } else {
                    Toast.makeText(getActivity(), "Select at least one Image.", Toast.LENGTH_SHORT).show();
                }

            }
        });

        deleteIc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete accepts any number of selected images and only opens the confirm dialog.
                // The files are removed later by DeleteImageBG.
                if (AllImageFragment.getSelected().size() >= 1) {
                    deleteImage();
                } else {
                    Toast.makeText(getActivity(), "Select at least one Image.", Toast.LENGTH_SHORT).show();
                }

            }
        });

        rename_ic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rename works on exactly one selected file, passing its path to renameFile.
                if (AllImageFragment.getSelected().size() == 1) {
                    renameFile(AllImageFragment.getSelected().get(0).path);
                } else {
                    Toast.makeText(getActivity(), "Select at least one Image.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        shareIc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Share takes the whole selection as getSelected() returns it, in images order.
                if (AllImageFragment.getSelected().size() >= 1) {
                    shareImage(AllImageFragment.getSelected());
                } else {
                    Toast.makeText(getActivity(), "Select at least one Image.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        moveIc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // true asks getAlbumDialog for a move, which MoveToAlbum carries out as copy then
                // delete.
                if (AllImageFragment.getSelected().size() >= 1) {
                    getAlbumDialog(true);
                } else {
                    Toast.makeText(getActivity(), "Select at least one Image..", Toast.LENGTH_SHORT).show();
                }
            }
        });

        copyIc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // false asks for a copy. MoveToAlbum then writes timestamp-prefixed duplicates and
                // leaves the source files in place.
                if (AllImageFragment.getSelected().size() >= 1) {
                    getAlbumDialog(false);
                } else {
                    Toast.makeText(getActivity(), "Select at least one Image..", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Sets the shared toolbar for this tab: the select-all, sort and unlock buttons are shown
        // and add-album is hidden.
        hideView();
        // Must run before the sort button can be clicked and before setAdapterDats, because both
        // pass photoSortingCallBack to SortingDialogue.
        intializeSortingCallBack();

        MainActivity.btnSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sorts the full images list, not the grid's sendImg. The sorted result comes back
                // through PhotoSortingCallBack.Sorting, which rebinds the grid.
                new SortingDialogue(getActivity(), images, photoSortingCallBack).ShowSortingDialogue();
            }
        });

        MainActivity.btnSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles between selecting all and clearing all, and keeps the shared button's
                // icon in step with isSelectAll.
                if (isSelectAll) {
                    deselectAll();
                    MainActivity.btnSelectAll.setImageDrawable(getResources().
                            getDrawable(R.drawable.ic_unselected));
                } else {
                    selectAll();
                    MainActivity.btnSelectAll.setImageDrawable(getResources().
                            getDrawable(R.drawable.ic_selected));
                }
            }
        });

        MainActivity.addAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addAlbum();
            }
        });

        return rootView;
    }


    /**
     * These dialog grids and adapters are fields, not locals, so the orientation helpers and
     * refreshAdapterCopyMove can reach them after the dialogs are built.
     */
    GridView albumGridView;
    private GridView albumImageGridView;
    DialogVideoAdapter dialogAlbumAdapter;
    private DialogAlbumVideoAdapter dialogAlbumImageAdapter;

    /**
     * First of two dialogs for moving or copying: it lists one tile per MediaStore bucket. Tapping
     * a tile opens moveFileInsideDialog for that bucket, and operation is passed along unchanged
     * until MoveToAlbum receives it.
     */
    public void getAlbumDialog(final boolean operation) {
        albumDialog = new Dialog(getActivity(), R.style.MyDialog);
        albumDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        albumDialog.setCancelable(false);
        albumDialog.setContentView(R.layout.album_dialog);
        LinearLayout linearLayout11 = albumDialog.findViewById(R.id.linearLayout11);
        // Uses MainActivity's shared ad helper. If none exists yet, one is created and its
        // fullscreen ad is loaded first. The native ad always goes into linearLayout11.
        if (MainActivity.adsClass != null) {
            MainActivity.adsClass.showFbInterstitial();
            MainActivity.adsClass.loadFacebookNativeAd(linearLayout11);
        } else {
            MainActivity.adsClass = new AdsClass(getActivity());
            MainActivity.adsClass.loadFacebookFullscreenAds();
            MainActivity.adsClass.loadFacebookNativeAd(linearLayout11);
        }
        ImageView btnBack = albumDialog.findViewById(R.id.btnBack);
        TextView toolbarTitle = albumDialog.findViewById(R.id.toolbarTitle);
        toolbarTitle.setText("Select Image Album");
        toolbarTitle.setVisibility(View.VISIBLE);
        albumGridView = albumDialog.findViewById(R.id.albumGridView);
        // No sort order is given, so the provider's row order decides which image's details
        // represent each bucket.
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id", "bucket_id", "bucket_display_name", "_data"}, null, null, null);

        final ArrayList<DialogAlbum> folderListArray = new ArrayList<>();
        ArrayList<String> ids = new ArrayList<>();
        Log.e("array size", ids.size() + "===" + cursor.getCount());
        if (cursor != null) {
            while (cursor.moveToNext()) {
                DialogAlbum dialogAlbum = new DialogAlbum();
                dialogAlbum.bucket_id = cursor.getString(cursor.getColumnIndex("bucket_id"));
                // Only the first row of each bucket_id makes an entry. For rows in buckets A, A, B
                // the list has two entries, and A's cover, name and folder path come from its
                // first row.
                if (!ids.contains(dialogAlbum.bucket_id)) {
                    dialogAlbum.foldername = cursor.getString(cursor.getColumnIndex("bucket_display_name"));
                    dialogAlbum.coverThumb = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    dialogAlbum.folderPath = GetParentPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
                    dialogAlbum.id = cursor.getString(cursor.getColumnIndex("_id"));
                    // getCameraCover runs a second query for each new bucket, so the dialog makes
                    // one query plus one per album.
                    dialogAlbum.pathlist = getCameraCover("" + dialogAlbum.bucket_id);
                    folderListArray.add(dialogAlbum);
                    ids.add(dialogAlbum.bucket_id);
                }
            }
            cursor.close();
        }
        dialogAlbumAdapter = new DialogVideoAdapter(getActivity(), folderListArray);
        albumGridView.setAdapter(dialogAlbumAdapter);

        // Uses the current orientation to set the column count and tile width of the album grid
        // before the dialog is shown.
        orientationBasedUIAlbum(getResources().getConfiguration().orientation);

        albumGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The destination directory is the parent folder of the bucket's first image, as
                // GetParentPath computed it while the list was built.
                File dir = new File(folderListArray.get(i).folderPath);
                String bucketId = folderListArray.get(i).bucket_id;
                String bucketNaeme = folderListArray.get(i).foldername;
                Log.e(TAG, "onItemClick: " + dir);
                moveFileInsideDialog(dir, operation, bucketId, bucketNaeme);
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                albumDialog.dismiss();
            }
        });

        setMyFont(albumDialog.findViewById(android.R.id.content));

        albumDialog.show();
    }

    /**
     * Second dialog: shows the images already in the chosen bucket. Its paste button runs the move
     * or copy into dir, and MoveToAlbum's completion refreshes this dialog's grid.
     */
    private void moveFileInsideDialog(final File dir, final boolean operation, final String bucID, final String bucketNaeme) {
        final Dialog insideFileDialog = new Dialog(getActivity(), R.style.MyDialog);
        insideFileDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        insideFileDialog.setCancelable(false);
        insideFileDialog.setContentView(R.layout.dialog_album_image);
        ImageView btnBack = insideFileDialog.findViewById(R.id.btnBack);
        TextView toolbarTitle = insideFileDialog.findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(bucketNaeme);
        toolbarTitle.setVisibility(View.VISIBLE);
        albumImageGridView = insideFileDialog.findViewById(R.id.albumGridView);
        // DATE_ADDED sorts oldest first, and the loop below walks it from the end, so the grid
        // shows the newest first. Rows added at times 1, 2 and 3 appear as 3, 2, 1.
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.Images.Media.BUCKET_ID + " =?", new String[]{bucID}, MediaStore.Images.Media.DATE_ADDED);

        ArrayList<Image> albumInsideImage = new ArrayList<Image>(cursor.getCount());

        if (cursor.moveToLast()) {
            do {
                if (Thread.interrupted()) {
                    return;
                }
                final long id = cursor.getLong(cursor.getColumnIndex(projection[0]));
                final String name = cursor.getString(cursor.getColumnIndex(projection[1]));
                final String path = cursor.getString(cursor.getColumnIndex(projection[2]));
                final String dateModified = cursor.getString(cursor.getColumnIndex(projection[3]));
                final Date modified_date = new Date(new File(path).lastModified());
                try {
                    File file = new File(path);
                    // Rows whose file no longer exists on disk are skipped. Each kept Image has
                    // only its path set, which is all the dialog adapter and the tap listener
                    // read.
                    if (file.exists()) {
                        Image dialogAlbumImage = new Image();
                        dialogAlbumImage.path = path;
                        albumInsideImage.add(dialogAlbumImage);
                    }
                } catch (Exception e) {
                    Log.e("Exception : ", e.toString());
                }
            }
            while (cursor.moveToPrevious());
        }
        cursor.close();

        // The tap listener reads myImage, so it must point at the list this dialog shows.
        myImage = albumInsideImage;
        dialogAlbumImageAdapter = new DialogAlbumVideoAdapter(getActivity(), albumInsideImage);
        albumImageGridView.setAdapter(dialogAlbumImageAdapter);
        orientationBasedUIAlbumImage(getResources().getConfiguration().orientation);
        dialogAlbumImageAdapter.notifyDataSetChanged();

        albumImageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Taps in the album dialog open images from myImage, the list the dialog grid
                // shows: set when the dialog is built and replaced by refreshAdapterCopyMove().
                // sendImg, the main grid's list, is left alone.
                lastPosition = position;
                Intent click = new Intent(getActivity(), ImageEditor.class);
                click.putExtra("imagePath", "" + myImage.get(position).path);
                click.putExtra("totalimage", myImage.size());
                click.putExtra("currenrtPosition", position);
                click.putExtra("arrayType", "open");
                click.putExtra("activityname", "InnerImageSelectActivity");
                startActivity(click);
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back closes both dialogs at once and clears the main grid's selection, so
                // leaving without pasting also drops the selection.
                deselectAll();
                albumDialog.dismiss();
                insideFileDialog.dismiss();
            }
        });

        final Button btnPaste = insideFileDialog.findViewById(R.id.btnPaste);
        btnPaste.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After one tap the paste button is hidden, so the same selection cannot be pasted
                // twice from this dialog. The dialog stays open and MoveToAlbum refreshes its grid
                // when it finishes.
                moveImageonAlbum(dir, operation, bucID);
                btnPaste.setVisibility(View.GONE);
            }
        });

        setMyFont(insideFileDialog.findViewById(android.R.id.content));

        insideFileDialog.show();

    }

    /**
     * Takes a snapshot of the selection at click time. If nothing is selected, for example after
     * deselectAll ran, only a toast is shown.
     */
    public void moveImageonAlbum(File dir, boolean operation, String bucketId) {
        if (getSelected().size() > 0) {
            new MoveToAlbum(getSelected(), dir, operation, bucketId).execute((Void[]) null);
        } else {
            Toast.makeText(getActivity(), "Select Image.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A progress dialog covers the work. onPreExecute and onPostExecute run on the main thread and
     * the file copies run in doInBackground. The task keeps a reference to the list it was given.
     */
    public class MoveToAlbum extends AsyncTask<Void, Void, Void> {

        ArrayList<Image> patharraylist = new ArrayList<>();
        /**
         * Created with getActivity() when the task is constructed, which happens in the paste
         * click handler on the main thread.
         */
        ProgressDialog progress = new ProgressDialog(getActivity());
        File albumDir;
        boolean operation;
        String bucketId = "";

        public MoveToAlbum(ArrayList<Image> pathlist, File file, boolean opra, String bucketId) {
            patharraylist = pathlist;
            albumDir = file;
            operation = opra;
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
        protected Void doInBackground(Void... strings) {
            File source, destination;
            // Move is implemented as copy-then-delete: each file is copied into albumDir under the
            // same name, then the source file is removed. A file of that name already in the album
            // is not replaced: the copy throws and the file stays at its source.
            if (operation) {
                for (int i = 0; i < patharraylist.size(); i++) {
                    source = new File(patharraylist.get(i).path);
                    destination = new File(albumDir + "/" + source.getName());
                    try {
                        // COPY_ATTRIBUTES carries the source's file attributes, such as its
                        // last-modified time, over to the moved copy.
                        org.apache.commons.io.FileUtils.copyFile(source, destination, StandardCopyOption.COPY_ATTRIBUTES);
                        // The result of delete is not checked. If the source stays, the final pass
                        // below keeps its MediaStore row, and both copies remain listed.
                        source.delete();
                        // Registers the new path with MediaStore using only the path, a mime type
                        // and the current time in milliseconds.
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, destination.getPath());
                        values.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
                        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis());
                        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                        getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        Log.e(TAG, "Move Image Count: " + i);
                    } catch (IOException e) {
                        Log.e(TAG, "Move Image IOException: " + e);
                        e.printStackTrace();
                    }
                    // The MediaStore rows of the source paths are deleted together, after the last
                    // item, and only for the files that are gone from their source.
                    if (patharraylist.size() - 1 == i) {
                        for (int j = 0; j < patharraylist.size(); j++) {
                            // An item whose copy threw still exists at its source, so its row is
                            // kept.
                            if (!new File(patharraylist.get(j).path).exists()) {
                                getActivity().getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        MediaStore.Images.Media.DATA + "=?",
                                        new String[]{patharraylist.get(j).path});
                                Log.e(TAG, "Remove TO MediaStore Count: " + j);
                            }
                        }
                    }
                }
            } else {
                // Copy branch: each duplicate's name starts with the current milliseconds, so it
                // does not collide with the original or an earlier copy. With a clock value of
                // 12345, "a.jpg" becomes "12345a.jpg".
                for (int i = 0; i < patharraylist.size(); i++) {
                    source = new File(patharraylist.get(i).path);
                    destination = new File(albumDir + "/" + System.currentTimeMillis() + source.getName());
                    // Creates the album folder if it is missing. On later iterations, or when the
                    // folder already exists, it has no effect.
                    albumDir.mkdirs();
                    try {
                        org.apache.commons.io.FileUtils.copyFile(source, destination);
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.TITLE, destination.getName());
                        values.put(MediaStore.Images.Media.DESCRIPTION, "Gallery");
                        values.put(MediaStore.Images.Media.DATA, destination.getPath());
                        values.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
                        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                        // The bucket id is the hash of the lowercased parent path.
                        // refreshAdapterCopyMove queries by the bucketId taken from the album
                        // list, so the new row appears there only if the two ids match.
                        values.put(MediaStore.Images.Media.BUCKET_ID, destination.getParent().toLowerCase(
                                Locale.US).hashCode());
                        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, destination.getParentFile().getName());
                        values.put("_data", destination.getPath());

                        getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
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
            // Refreshes the album-contents grid from MediaStore first, then removes the spinner.
            // Both steps run on the main thread.
            refreshAdapterCopyMove(bucketId);
            progress.dismiss();
        }
    }

    /**
     * Portrait uses 3 columns and landscape 5, and each tile is the screen width divided by that
     * count. A 1080-pixel portrait width gives 360-pixel tiles, and 1920 in landscape gives 384.
     */
    private void orientationBasedUIAlbumImage(int orientation) {
        final WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        final DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);

        final int width = orientation == Configuration.ORIENTATION_PORTRAIT ? metrics.widthPixels / 3 : metrics.widthPixels / 5;

        if (dialogAlbumImageAdapter != null) {
            dialogAlbumImageAdapter.setLayoutParams(width);
        }
        albumImageGridView.setNumColumns(orientation == Configuration.ORIENTATION_PORTRAIT ? 3 : 5);
    }

    /**
     * Same sizing rule as the album-contents grid, applied to the album list grid: a third of the
     * width in portrait, a fifth in landscape.
     */
    private void orientationBasedUIAlbum(int orientation) {
        final WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        final DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);

        final int width = orientation == Configuration.ORIENTATION_PORTRAIT ? metrics.widthPixels / 3 : metrics.widthPixels / 5;

        if (dialogAlbumAdapter != null) {
            dialogAlbumAdapter.setLayoutParams(width);
        }
        albumGridView.setNumColumns(orientation == Configuration.ORIENTATION_PORTRAIT ? 3 : 5);
    }


    /**
     * Returns an empty string for a null or missing file. Otherwise the regex strips only the last
     * dot and what follows it, so "a.b.jpg" gives "a.b" and ".nomedia" gives "".
     */
    private static String getFileNameWithoutExtension(final File file) {
        String fileNameWithOutExt = "";
        try {
            if (file != null && file.exists()) {
                fileNameWithOutExt = file.getName().replaceFirst("[.][^.]+$", "");
            }
        } catch (final Exception e) {
            e.printStackTrace();
            fileNameWithOutExt = "";
        }
        return fileNameWithOutExt;
    }


    /**
     * Shows a dialog with the name prefilled without its extension. On confirm the file is
     * rewritten under the new name in the same folder, and the original extension is kept.
     */
    public void renameFile(final String path) {
        final Dialog dialog = new Dialog(getActivity(), R.style.ThemeWithCorners);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rename_dialog);
        dialog.setCancelable(true);
        final File imageFile = new File(path);

        TextView txtaddAlbumTitle = dialog.findViewById(R.id.txtTitle);
        txtaddAlbumTitle.setTypeface(typeface);

        final EditText edt = dialog.findViewById(R.id.edit1);
        edt.setText(FilenameUtils.removeExtension(imageFile.getName()));
        edt.setTypeface(typeface);

        Button btnDoneAlbum = dialog.findViewById(R.id.btnDoneRename);
        btnDoneAlbum.setTypeface(typeface);
        btnDoneAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field makes the done button do nothing and leaves the dialog open.
                // Cancel or a tap outside closes it.
                if (edt.getText().toString().length() > 0) {
                    File source = new File(path);
                    String parentPath = source.getParent();
                    // The extension includes the dot and comes from the absolute path.
                    // "/x/IMG_1.jpeg" renamed to "trip" becomes "/x/trip.jpeg".
                    String extension = source.getAbsolutePath().substring(
                            source.getAbsolutePath().lastIndexOf("."));

                    if (extension != null) {
                        File rename = new File(parentPath + "/" + edt.getText().toString().trim() + extension);
                        try {
                            // The rename is done as a copy. The source file and its MediaStore row
                            // are removed only after the new file exists, and then a row is
                            // inserted for the new path. A file that has the new name already is
                            // not replaced: the copy throws and both files stay.
                            org.apache.commons.io.FileUtils.copyFile(source, rename, StandardCopyOption.COPY_ATTRIBUTES);
                            // The source and its row are touched only once the copy exists, so a
                            // failed copy leaves everything as it was.
                            if (rename.exists()) {
                                source.delete();
                                getActivity().getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        MediaStore.Images.Media.DATA + "=?",
                                        new String[]{source.getPath()});
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.Images.Media.DATA, rename.getPath());
                                values.put(MediaStore.Images.Media.MIME_TYPE, "image");
                                values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis());
                                values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                                getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                                // Clears the selection only after a successful rename, because the
                                // renamed Image still points at the old path.
                                deselectAll();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    // The dialog closes after any attempt with a non-empty name, including one
                    // where the copy threw. The exception is printed, not shown to the user.
                    dialog.dismiss();
                }
            }
        });

        Button btnCancelAlbum = dialog.findViewById(R.id.btnCancelRename);
        btnCancelAlbum.setTypeface(typeface);
        btnCancelAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Confirm dialog for deleting the selection. While the StoragePermission preference is 0,
     * confirming opens the system folder picker instead of deleting. Files are removed only on a
     * later confirm, after onActivityResult has stored the flag.
     */
    private void deleteImage() {
        final Dialog dialog = new Dialog(getActivity(), R.style.ThemeWithCorners);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.delete_image_dialog);
        dialog.setTitle("Delete Image");
        dialog.setCancelable(true);

        TextView txtaddAlbumTitle = dialog.findViewById(R.id.txtTitle);
        txtaddAlbumTitle.setTypeface(typeface);

        TextView hint = dialog.findViewById(R.id.exithint1);
        hint.setTypeface(typeface);

        Button btnDelete = dialog.findViewById(R.id.btndeleteimage);
        btnDelete.setTypeface(typeface);
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (preferenc.getInt("StoragePermission", 0) == 0) {
                    // Below Lollipop with the flag still 0, confirming only closes the dialog.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                        startActivityForResult(intent, REQUEST_CODE_SD_CARD_PERMISSIONS);
                    }
                } else {
                    // The selection is read here, at the moment of confirming, and handed to the
                    // background task.
                    new DeleteImageBG(getSelected()).execute((Void[]) null);
                }
                dialog.dismiss();
            }
        });

        Button btnCancelDelete = dialog.findViewById(R.id.btncanceldelete);
        btnCancelDelete.setTypeface(typeface);
        btnCancelDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void intializeSortingCallBack() {
        photoSortingCallBack = new PhotoSortingCallBack();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Builds a folder path under the external storage root from the typed name, with a trailing
     * separator, and opens AllImageActivity with it. "Trips" becomes the storage root followed by
     * "/Trips/". This method does not create the folder.
     */
    public void addAlbum() {
        final Dialog dialog = new Dialog(activity, R.style.ThemeWithCorners);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog);
        dialog.setCancelable(true);

        TextView txtaddAlbumTitle = dialog.findViewById(R.id.txtTitle);
        txtaddAlbumTitle.setText("Add Photo Album");
        txtaddAlbumTitle.setTypeface(typeface);

        final EditText edt = dialog.findViewById(R.id.edit1);
        edt.setTypeface(typeface);

        Button btnDoneAlbum = dialog.findViewById(R.id.btnDoneAlbum);
        btnDoneAlbum.setTypeface(typeface);
        btnDoneAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (edt.getText().toString().length() > 0) {
                    String path = Environment.getExternalStorageDirectory() + File.separator + edt.getText().toString() + "/";
                    Intent intent = new Intent(activity, AllImageActivity.class);
                    intent.putExtra("albumPath", path);
                    startActivity(intent);
                    dialog.dismiss();
                }
            }
        });

        Button btnCancelAlbum = dialog.findViewById(R.id.btnCancelAlbum);
        btnCancelAlbum.setTypeface(typeface);
        btnCancelAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    /**
     * The two request codes are checked one after the other, not as alternatives. A result with
     * any other code, such as from the settings screen, does nothing here.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CAMERA_PHOTO && resultCode == Activity.RESULT_OK) {
            // Registers the captured file's path with MediaStore through addImageToGallery, or
            // shows an error if no target Uri was recorded.
            if (imageToUploadUri != null) {
                Uri selectedImage = imageToUploadUri;
                Log.e(TAG, "onActivityResult: " + selectedImage.getPath());
                addImageToGallery(selectedImage.getPath());
            } else {
                Toast.makeText(activity, "Error while capturing Image", Toast.LENGTH_LONG).show();
            }

        }
        if (requestCode == REQUEST_CODE_SD_CARD_PERMISSIONS && resultCode == Activity.RESULT_OK) {
            Uri treeUri = data.getData();
            // Saves the chosen tree Uri, sets the flag that deleteImage checks, and takes a
            // persistable read/write grant so access survives a restart.
            Utills.saveSdCardInfo(activity, treeUri);
            preferenc.putInt("StoragePermission", 1);
            activity.getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            Toast.makeText(activity, R.string.got_permission_wr_sdcard, Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Adds a MediaStore row for an existing file, with only the path, a JPEG mime type and the
     * current time as date taken.
     */
    public void addImageToGallery(final String filePath) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
        values.put(MediaStore.MediaColumns.DATA, filePath);
        activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }


    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
                                           final int[] grantResults) {
        try {
            // Only the first result is checked, which is WRITE_EXTERNAL_STORAGE because
            // checkPermission lists it first. If the request is cancelled and grantResults is
            // empty, the index throws and the catch logs it.
            if (requestCode == STORAGE_PERMISSION && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getImageFile();
            } else {
                requestPermission();
            }


        } catch (Exception e) {
            Log.e(TAG, "onRequestPermissionsResult: " + e);
        }

    }

    /**
     * If the system says to show a rationale, a snackbar offers to ask again. Otherwise the
     * snackbar leads to the app's settings page.
     */
    private void requestPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Display a Snackbar with a button to request the missing permission.
            showRequestPermissionRationale();

        } else {
            // Display a Snackbar that leads to the app settings screen.
            showAppPermissionSettings();


        }
    }

    /**
     * The snackbar stays until acted on. Its action asks again through checkPermission, so the
     * result comes back to onRequestPermissionsResult.
     */
    private void showRequestPermissionRationale() {
        final Snackbar permissionInfo = Snackbar
                .make(view, getString(R.string.permission_info), Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(R.string.permission_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v1) {
                        checkPermission();
                    }
                });
        permissionInfo.show();
    }

    private final int APPLICATION_DETAILS_SETTINGS = 1000;

    private void showAppPermissionSettings() {
        final Snackbar permissionInfo = Snackbar
                .make(view, getString(R.string.permission_force), Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(R.string.permission_settings), new View.OnClickListener() {
                    @Override
                    public void onClick(View v1) {
                        // The Uri scheme comes from a string resource, and the package name is
                        // this app's own, so the settings screen opens on this app.
                        final Uri uri = Uri.fromParts(getString(R.string.permission_package), activity.getPackageName(), null);
                        final Intent appSettings = new Intent();
                        appSettings.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        appSettings.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        appSettings.setData(uri);
                        startActivityForResult(appSettings, APPLICATION_DETAILS_SETTINGS);
                    }
                });
        permissionInfo.show();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Asks each time the fragment starts. Loading begins only from the grant callback, which
        // pairs with the teardown in onStop.
        checkPermission();
    }

    /**
     * Requests the storage permissions.
     */
    public void checkPermission() {
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_PERMISSION);
    }


    /**
     * Sets up the loading pipeline after permission is granted. Messages go to the handler: 1001
     * starts a load, 2001 shows the spinner, 2002 binds the results and 2005 reports a failed
     * query. The observer reloads whenever the image collection changes.
     */
    private void getImageFile() {
        // new Handler() binds to the looper of the thread that calls getImageFile(). Here that
        // is the permission callback on the main thread, so the view updates below run
        // there.
        handler = new Handler() {


            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // load albums
                    case 1001:
                        loadImages();
                        break;
                    // show loader
                    case 2001:
                        loader.setVisibility(View.VISIBLE);
                        gridView.setVisibility(View.INVISIBLE);
                        break;
                    // show loaded images
                    case 2002:
                        setAdapterDats();
                        break;
                    // images could not be queried
                    case 2005:
                        loader.setVisibility(View.GONE);
                        errorDisplay.setVisibility(View.VISIBLE);
                        break;

                    default:
                        super.handleMessage(msg);
                }
            }
        };

        // The observer is given the handler, so onChange runs on the main thread. Each change
        // calls loadImages, which interrupts and waits for any load still running before starting
        // a new one.
        observer = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                loadImages();
            }
        };

        // notifyForDescendants is false, so only notifications for this exact collection Uri
        // trigger onChange.
        activity.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, observer);
        // The first load is queued as message 1001 and goes through the same loadImages() path as
        // observer-triggered reloads.
        Message message = handler.obtainMessage();
        message.what = 1001;
        message.sendToTarget();
    }


    /**
     * Runs on the main thread after message 2002. The hint layout replaces the grid when images is
     * empty. The saved sort name and type are read from LoginPreferenceManager and applied through
     * SortingDialogue with photoSortingCallBack.
     */
    private void setAdapterDats() {
        chekPhotoFound(images);


        new SortingDialogue(getActivity(), images, photoSortingCallBack).Sorting(
                LoginPreferenceManager.GetStringData(getActivity(), SortingDialogue.SortingName),
                LoginPreferenceManager.GetStringData(getActivity(), SortingDialogue.SortingType));

        // Guarantees the adapter gets a list even if no sort callback has assigned sendImg yet.
        if (sendImg == null) {
            sendImg = new ArrayList<>();
        }


        // The grid is built over sendImg, so what it shows follows the last sort or click
        // callback, not images directly.
        adapter = new InnerImageSelectAdapter(getActivity(), getActivity(), sendImg, false);
        gridView.setAdapter(adapter);
        loader.setVisibility(View.GONE);
        gridView.setVisibility(View.VISIBLE);


        orientationBasedUI(getResources().getConfiguration().orientation);


        adapter.setItemClickCallback(new OnClickCallback<ArrayList<Image>, Integer, View>() {
            @Override
            public void onClickCallBack(ArrayList<Image> list, Integer position) {
                // The adapter passes its list back, and sendImg is reassigned so selectAll,
                // deselectAll and the editor launch work on the list the grid holds.
                sendImg = list;

                if (isSingleSelection) {
                    selectSingleImage(sendImg, position);
                } else {
                    lastPosition = position;
                    Intent click = new Intent(getActivity(), ImageEditor.class);
                    click.putExtra("imagePath", "" + sendImg.get(position).path);
                    click.putExtra("totalimage", sendImg.size());
                    click.putExtra("currenrtPosition", position);
                    click.putExtra("arrayType", "open");
                    click.putExtra("activityname", "ImageSelectActivity");
                    startActivity(click);
                }
            }

            @Override
            public void onLongClickCallBack(ArrayList<Image> list, Integer position) {
                // A long press always toggles the item and turns on selection mode, even when it
                // was off.
                sendImg = list;
                selectSingleImage(sendImg, position);
            }

            @Override
            public void onClickMore(ArrayList<Image> arrayList, Integer position, View view) {
            }
        });

    }


    /**
     * Empty list: the grid is hidden and the hint is shown. One or more items: the reverse.
     */
    private void chekPhotoFound(ArrayList<Image> albums) {
        if (albums.size() >= 1) {
            hintMainPhotoLayout.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
        } else {
            gridView.setVisibility(View.GONE);
            hintMainPhotoLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // stopThread waits for the loader on the main thread before the observer goes away.
        // Removing pending messages and nulling the handler then drops any 2002 or 2005 queued
        // after the stop.
        if (observer != null) {
            stopThread();
            activity.getContentResolver().unregisterContentObserver(observer);
            observer = null;
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static albums list. The static adapter is asked to release its resources.
        albums = null;
        if (adapter != null) {
            adapter.releaseResources();
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        orientationBasedUI(newConfig.orientation);
    }

    /**
     * The main grid uses 3 columns in portrait and 6 in landscape, with tile width equal to the
     * screen width divided by the column count. A 2160-pixel landscape width gives 360-pixel
     * tiles.
     */
    private void orientationBasedUI(int orientation) {
        final WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        final DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);

        final int width = orientation == Configuration.ORIENTATION_PORTRAIT ? metrics.widthPixels / 3 : metrics.widthPixels / 6;
        if (adapter != null) {
            adapter.setLayoutParams(width);
        }

        gridView.setNumColumns(orientation == Configuration.ORIENTATION_PORTRAIT ? 3 : 6);


    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Only the toolbar's home item is handled, by passing it to the activity's back action.
        // Every other item reports false so another handler can take it.
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                activity.onBackPressed();
                handled = true;
                break;
            default:
                break;
        }
        return handled;
    }


    private void loadImages() {
        startThread(new ImageLoaderRunnable());
    }


    @Override
    public String GetParentPath(String path) {
        return new File(path).getAbsoluteFile().getParent();
    }


    @Override
    public ArrayList<String> getCameraCover(String id) {
        ArrayList<String> result = new ArrayList<>();
        Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME},
                MediaStore.Images.Media.BUCKET_ID + " = ?",
                new String[]{id},
                null);
        if (cursor.moveToFirst()) {
            int colData = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            int colName = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            do {
                String data = cursor.getString(colData);
                String extension = FilenameUtils.getExtension(new File(data).getName());
                result.add(data);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return result;

    }


    private void startThread(Runnable runnable) {
        // Stopping first means a new load never runs beside an older one. The join can make the
        // caller wait until the old loader reaches its next interrupt check, which happens once
        // per cursor row.
        stopThread();
        thread = new Thread(runnable);
        thread.start();
    }

    private void stopThread() {
        // Interrupts and then joins, so when this returns no loader thread is running. An
        // interrupt of the waiting thread itself is only printed.
        if (thread != null && thread.isAlive()) {
            thread.interrupt();
            try {
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void sendMessage(int what) {
        // Called from the loader thread. If onStop has already nulled the handler, nothing is
        // sent.
        if (handler != null) {
            Message message = handler.obtainMessage();
            message.what = what;
            message.sendToTarget();
        }
    }

    /**
     * Rebuilds images from MediaStore off the main thread. It keeps the selection of items that
     * still exist and reports back through the handler.
     */
    private class ImageLoaderRunnable implements Runnable {
        @Override
        public void run() {
            // Lowers this thread's priority so the query and file checks yield to the UI thread.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            //notify ui: now loading
            if (adapter == null) {
                // The spinner is shown only while no adapter exists, so later reloads keep the
                // current grid visible.
                sendMessage(2001);
            }

            //get current selection
            HashSet<Long> selectedIds = new HashSet<>();
            // Example: the old list has id 5 selected and id 7 selected but deleted from disk, so
            // the set becomes {5}. Only id 5 comes back selected after the reload.
            if (images != null) {
                int l = images.size();
                for (int i = 0; i < l; i++) {
                    Image image = images.get(i);
                    File file = new File(image.path);
                    if (file.exists() && image.isSelected) {
                        selectedIds.add(image.id);
                    }
                }
            }
            //query all photos
            Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                    null, null, MediaStore.Images.Media.DATE_ADDED);
            // A null cursor means the query could not run. Message 2005 hides the spinner and
            // shows the error text.
            if (cursor == null) {
                sendMessage(2005);
                return;
            }
            int tempCountSelected = 0;

            ArrayList<Image> temp = new ArrayList<>(cursor.getCount());
            if (cursor.moveToLast()) {
                do {
                    // An interrupted load closes its cursor and returns without posting, so images
                    // and the grid keep their previous contents.
                    if (Thread.interrupted()) {
                        cursor.close();
                        return;
                    }
                    final long id = cursor.getLong(cursor.getColumnIndex(projection[0]));
                    final String name = cursor.getString(cursor.getColumnIndex(projection[1]));
                    final String path = cursor.getString(cursor.getColumnIndex(projection[2]));
                    final File file = new File(path);
                    final Date modified_date = new Date(file.lastModified());
                    // The selection is matched by MediaStore id, not by path or position, so it
                    // survives reordering and insertions.
                    final boolean isSelected = selectedIds.contains(id);
                    if (isSelected) {
                        tempCountSelected++;
                    }
                    if (path.equals("")) {
                        Log.e(TAG, path);
                    } else if (file.exists()) {
                        String fullPath = file.getAbsolutePath();
                        // The extension is the text after the last dot and is compared case by
                        // case. "b.Jpg" gives "Jpg", which matches none of the listed forms, so
                        // that file is left out.
                        String ext = fullPath.substring(fullPath.lastIndexOf(".") + 1);
                        if (ext == null && ext.equals("")) {
                            Log.e(TAG, "no image found on sdcard");
                        } else {
                            if (ext.equals("JPG") || ext.equals("jpg") || ext.equals("PNG") || ext.equals("png")
                                    || ext.equals("jpeg") || ext.equals("JPEG")) {
                                temp.add(new Image(id, name, path, null, null, isSelected));
                            }
                        }
                    } else {
                        Log.e(TAG, "file not exist");
                        // Inside a do-while, continue jumps to the moveToPrevious condition, so
                        // the loop goes on with the previous row.
                        continue;
                    }

                }
                while (cursor.moveToPrevious());

            }
            cursor.close();

            // A new list replaces images rather than refilling it here, so the grid's adapter keeps
            // reading its own list until setAdapterDats() gives it the new one.
            images = temp;

            // Tells the main thread to bind the new list through setAdapterDats.
            sendMessage(2002);
        }
    }


    /**
     * Receives the sorted list from SortingDialogue, makes it the grid's sendImg, binds a new
     * adapter, and broadcasts the package name plus ".USER_ACTION" with update_array 0 so other
     * components can react.
     */
    class PhotoSortingCallBack implements SortingCallBack {
        PhotoSortingCallBack() {
            issort = true;
        }

        @Override
        public void Sorting(ArrayList<Image> list) {
            sendImg = list;
            Log.e(TAG, "Toatal image file in gridview: 197 " + sendImg.size());
            // A new adapter is created over the sorted list on every call, and the static adapter
            // field is replaced.
            adapter = new InnerImageSelectAdapter(getActivity(), getActivity(), sendImg, false);
            gridView.setAdapter(adapter);

            // The action string is built from the running package name, so only receivers
            // registered for that exact action receive it.
            Intent intnet = new Intent(getActivity().getPackageName() + ".USER_ACTION");
            intnet.putExtra("update_array", 0);
            getActivity().sendBroadcast(intnet);

            loader.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);

            orientationBasedUI(getResources().getConfiguration().orientation);


            // The same click rules as in setAdapterDats: a tap toggles selection in selection mode
            // and otherwise opens ImageEditor, and a long press always toggles.
            adapter.setItemClickCallback(new OnClickCallback<ArrayList<Image>, Integer, View>() {
                @Override
                public void onClickCallBack(ArrayList<Image> images, Integer position) {
                    sendImg = images;

                    if (isSingleSelection) {
                        selectSingleImage(sendImg, position);
                    } else {
                        lastPosition = position;
                        Intent click = new Intent(getActivity(), ImageEditor.class);
                        click.putExtra("imagePath", "" + sendImg.get(position).path);
                        click.putExtra("totalimage", sendImg.size());
                        click.putExtra("currenrtPosition", position);
                        click.putExtra("arrayType", "open");
                        click.putExtra("activityname", "ImageSelectActivity");
                        startActivity(click);
                    }
                }

                @Override
                public void onLongClickCallBack(ArrayList<Image> images, Integer position) {
                    sendImg = images;
                    selectSingleImage(sendImg, position);
                }

                @Override
                public void onClickMore(ArrayList<Image> arrayList, Integer integer, View view) {
                }
            });
        }
    }

    /**
     * Restores this tab's toolbar: add-album hidden, and select-all, sort and unlock shown.
     * deselectAll and selectSingleImage call it when selection ends.
     */
    private void hideView() {
        MainActivity.btnSelectAll.setVisibility(View.VISIBLE);
        MainActivity.addAlbum.setVisibility(View.GONE);
        MainActivity.btnSort.setVisibility(View.VISIBLE);
        MainActivity.btnUnLock.setVisibility(View.VISIBLE);

    }

    /**
     * Marks every item in sendImg, sets the count to its size, enters selection mode and shows the
     * action bar. sendImg and adapter must already be set by a finished load.
     */
    private void selectAll() {
        int l = sendImg.size();
        for (int i = 0; i < l; i++) {
            sendImg.get(i).isSelected = true;
        }
        countSelected = sendImg.size();
        isSingleSelection = true;
        isSelectAll = true;
        adapter.notifyDataSetChanged();
        linearLayout6.setVisibility(View.VISIBLE);
    }


    /**
     * Clears every selection flag and leaves selection mode. When sendImg is null the method does
     * nothing at all, and the flags keep their values.
     */
    private void deselectAll() {
        if (sendImg != null) {
            int l = sendImg.size();
            for (int i = 0; i < l; i++) {
                sendImg.get(i).isSelected = false;
            }
            countSelected = 0;
            isSingleSelection = false;
            isSelectAll = false;

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            if (linearLayout6 != null) {
                linearLayout6.setVisibility(View.GONE);
            }
            hideView();
        }

    }

    /**
     * Scans images, not sendImg, and returns the selected items in images order. If items 1 and 3
     * of four are selected, it returns those two. images must not be null.
     */
    public static ArrayList<Image> getSelected() {
        final ArrayList<Image> selected = new ArrayList<Image>();
        int l = images.size();
        for (int i = 0; i < l; i++) {
            if (images.get(i).isSelected) {
                selected.add(images.get(i));
            }
        }
        return selected;
    }


    /**
     * Toggles one item and adjusts the counter. With the counter at 1, unselecting that item
     * brings it to 0, which ends selection mode and restores the toolbar. The action bar's
     * visibility follows getSelected(), not the counter.
     */
    public void selectSingleImage(ArrayList<Image> sendHideImage, final int position) {
        isSingleSelection = true;
        sendHideImage.get(position).isSelected = !sendHideImage.get(position).isSelected;

        if (sendHideImage.get(position).isSelected) {
            countSelected++;
        } else {
            countSelected--;
        }

        if (countSelected <= 0) {
            isSingleSelection = false;
            isSelectAll = false;
            hideView();
        }

        if (getSelected().size() >= 1) {
            linearLayout6.setVisibility(View.VISIBLE);
        } else {
            linearLayout6.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);

    }

    /**
     * The support Fragment's onAttach(Context) calls onAttach(Activity) when the host is an
     * activity, so both fields are set before onCreateView.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * Deletes each path through Utills.deleteFile in the background. A failure on one file is
     * printed and the loop goes on. When it finishes, the selection is cleared and the spinner
     * closed on the main thread.
     */
    public class DeleteImageBG extends AsyncTask<Void, Void, Void> {

        ArrayList<Image> patharraylist = new ArrayList<>();
        ProgressDialog progress = new ProgressDialog(getActivity());

        public DeleteImageBG(ArrayList<Image> pathlist) {
            patharraylist = pathlist;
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
        protected Void doInBackground(Void... strings) {
            for (int i = 0; i < patharraylist.size(); i++) {
                try {
                    Utills.deleteFile(getActivity(), new File(patharraylist.get(i).path));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            deselectAll();
            progress.dismiss();
        }
    }

    /**
     * Runs the same bucket query as moveFileInsideDialog, newest first and existing files only. It
     * rebinds the album-contents grid over a fresh myImage, so albumImageGridView must already
     * come from that dialog.
     */
    public void refreshAdapterCopyMove(String bucketId) {

        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.Images.Media.BUCKET_ID + " =?", new String[]{bucketId}, MediaStore.Images.Media.DATE_ADDED);
        ArrayList<Image> albumInsideImage = new ArrayList<Image>(cursor.getCount());

        if (cursor.moveToLast()) {
            do {
                if (Thread.interrupted()) {
                    return;
                }
                final long id = cursor.getLong(cursor.getColumnIndex(projection[0]));
                final String name = cursor.getString(cursor.getColumnIndex(projection[1]));
                final String path = cursor.getString(cursor.getColumnIndex(projection[2]));
                final String dateModified = cursor.getString(cursor.getColumnIndex(projection[3]));
                final Date modified_date = new Date(new File(path).lastModified());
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
            }
            while (cursor.moveToPrevious());
        }
        cursor.close();
        myImage = new ArrayList<>();
        myImage.addAll(albumInsideImage);

        dialogAlbumImageAdapter = new DialogAlbumVideoAdapter(getActivity(), myImage);
        albumImageGridView.setAdapter(dialogAlbumImageAdapter);
        orientationBasedUIAlbumImage(getResources().getConfiguration().orientation);
        dialogAlbumImageAdapter.notifyDataSetChanged();
    }

    /**
     * Orders images by modification date, earliest first. Each date is turned into its string form
     * and parsed back with the Date(String) constructor before comparing.
     */
    public class CustomComparator implements Comparator<Image> {
        @Override
        public int compare(Image o1, Image o2) {
            Date firstDate = new Date(String.valueOf(o1.getModified_date()));
            Date secondDate = new Date(String.valueOf(o2.getModified_date()));


            return firstDate.compareTo(secondDate);
        }
    }

    /**
     * Each broadcast it receives replaces photoSortingCallBack with a new PhotoSortingCallBack,
     * which also sets issort to true.
     */
    public class MyReceiverSecond extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int update = intent.getIntExtra("update array", 0);
            intializeSortingCallBack();
        }
    }


}
