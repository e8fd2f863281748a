/*
 * Shows the device's photo and video folders as a grid of albums in one tab of MainActivity, with
 * a details, rename and delete menu on each album. Each onStart asks for storage permission; a
 * granted read permission leads to getImageFile, which builds a UI-thread Handler and a MediaStore
 * observer and posts message 1001. That message and each observed change call loadAlbums, whose
 * single worker thread fills the albums field from image buckets and then video buckets and posts
 * 2002, so the Handler can drop repeated folders and install a new adapter. onAttach must have set
 * activity and context before onCreateView runs, and onStop stops the worker and removes the
 * observer and Handler.
 */
package com.belrotor.gallery.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.SearchView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrotor.gallery.R;
import com.belrotor.gallery.activity.AllImageActivity;
import com.belrotor.gallery.activity.InnerImageSelectActivity;
import com.belrotor.gallery.activity.MainActivity;
import com.belrotor.gallery.adapter.AllAlbumAdapter;
import com.belrotor.gallery.callback.AlbumSortingCallBack;
import com.belrotor.gallery.callback.OnClickCallback;
import com.belrotor.gallery.model.Album;
import com.belrotor.gallery.model.Image;
import com.belrotor.gallery.utils.FileUtils;
import com.belrotor.gallery.utils.LoginPreferenceManager;
import com.belrotor.gallery.utils.Preferenc;
import com.belrotor.gallery.view.AlbumSortingDialogue;
import com.belrotor.gallery.view.SortingDialogue;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

import org.apache.commons.io.FilenameUtils;

public class AllAlbumFragment extends BaseFragment {

    // The log tag
    private static final String TAG = "FragmentPhoto";

    private final String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_MODIFIED};
    /**
     * albums is replaced by the image loader on the worker thread, appended to by the video
     * loader, then read on the UI thread after message 2002; callBackAlbums holds whichever list
     * the adapter passed back with the last album click.
     */
    private ArrayList<Album> albums, callBackAlbums;
    private GridView gridView;
    private ProgressBar loader;
    private Activity activity;
    private Typeface typeface;
    /**
     * Static so that code outside this fragment can reach the current grid adapter; it is rebuilt
     * on every load and every sorting result, and both AsyncTasks call notifyDataSetChanged on it.
     */
    public static AllAlbumAdapter adapter;
    /**
     * The single worker started by startThread; stopThread interrupts it and waits for it, so at
     * most one load writes albums at a time.
     */
    private Thread thread;
    /**
     * Created in getImageFile and tied to the UI thread; onStop sets it to null, which makes
     * sendMessage do nothing for any later worker.
     */
    private Handler handler;
    private ContentObserver observer;
    private ProgressDialog progressDialog;
    private Dialog dialog, detailAlbumDialog, deletAlbumDialog;
    private final static int CAMERA_PHOTO = 111;
    private Uri imageToUploadUri;
    private TextView errorDisplay;
    private Context context;
    private RelativeLayout hintMainPhotoLayout;
    private int lastPosition = 0, countSelected = 0;

    private ArrayList<Image> images;
    public static ArrayList<Image> sendImg;

    private AlbumSortingCallBack albumSortingCallBack;
    /**
     * Request code for the storage permission request, matched in onRequestPermissionsResult.
     */
    private static final int STORAGE_PERMISSION = 222;
    /**
     * The album grid layout, used as the anchor view for the permission Snackbars.
     */
    protected View view;
    /**
     * isSelectAll decides whether the select-all button next selects or clears every album.
     */
    private boolean isSingleSelection = false, isSelectAll = false;

    private SearchView searchView = null;
    private SearchView.OnQueryTextListener queryTextListener;
    private MyReceiverSecond receiverSecond;

    public AllAlbumFragment() {

    }

    public static AllAlbumFragment newInstance() {
        AllAlbumFragment fragment = new AllAlbumFragment();
        return fragment;
    }

    /**
     * Registered in onResume for the "<package>.USER_ACTION" action, the same action the sorting
     * result broadcasts, so each sorting result also reaches this receiver while the fragment is
     * resumed and gives it a fresh sorting callback.
     */
    public class MyReceiverSecond extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getIntExtra("update array", 0);
            intializeSortingCallBack();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_photo, container, false);
        preferenc = new Preferenc(getActivity());

        view = rootView.findViewById(R.id.layout_album_select);
        // The font is loaded once per view creation and then applied to the widgets of every
        // dialog this fragment opens.
        typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Exo2-Medium.otf");
        // The select-all button belongs to MainActivity and is shared by the tabs, so its icon is
        // reset to unselected whenever this tab builds its view.
        MainActivity.btnSelectAll.setImageDrawable(getResources().getDrawable(R.drawable.ic_unselected));
        // Tells MainActivity that tab 2 is the one now showing.
        MainActivity.OpenTabnumber = 2;

        hintMainPhotoLayout = rootView.findViewById(R.id.hintMainPhotoLayout);
        errorDisplay = rootView.findViewById(R.id.text_view_error);
        errorDisplay.setVisibility(View.INVISIBLE);
        loader = rootView.findViewById(R.id.loader);
        gridView = rootView.findViewById(R.id.grid_view_album_select);
        // Shows the sort and add buttons and hides select-all and unlock for this tab.
        hideView();
        // The sort button below hands this callback to the dialogue, so it is created before the
        // button can be pressed.
        intializeSortingCallBack();
        MainActivity.btnSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialogue gets whatever list the last finished load stored in albums.
                new AlbumSortingDialogue(activity, albums, albumSortingCallBack).ShowSortingDialogue();
            }
        });

        MainActivity.btnSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag set by selectAll and cleared by deselectAll picks the direction of the
                // toggle, and the icon is changed to match.
                if (isSelectAll) {
                    deselectAll();
                    MainActivity.btnSelectAll.setImageDrawable(getResources().getDrawable(R.drawable.ic_unselected));

                } else {
                    selectAll();
                    MainActivity.btnSelectAll.setImageDrawable(getResources().getDrawable(R.drawable.ic_selected));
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

    private void intializeSortingCallBack() {

        albumSortingCallBack = new AlbumSortingResultCallBack();
    }

    /**
     * Receives a sorted album list from AlbumSortingDialogue and shows it: the hint or grid is
     * chosen, a new adapter is built over that list, and a USER_ACTION broadcast goes out before
     * the grid is sized for the current orientation.
     */
    class AlbumSortingResultCallBack implements AlbumSortingCallBack {

        @Override
        public void Sorting(ArrayList<Album> list) {
            chekPhotoFound(list);
            adapter = new AllAlbumAdapter(activity, getContext(), list);
            gridView.setAdapter(adapter);
            // The broadcast uses the same action MyReceiverSecond is registered for in onResume.
            Intent intnet = new Intent(getActivity().getPackageName() + ".USER_ACTION");
            intnet.putExtra("update_array", 0);
            getActivity().sendBroadcast(intnet);
            loader.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            // Cell width is set through the adapter, so sizing must follow setAdapter.
            orientationBasedUI(getResources().getConfiguration().orientation);
            adapter.setItemClickCallback(new OnClickCallback<ArrayList<Album>, Integer, View>() {
                @Override
                public void onClickCallBack(final ArrayList<Album> alb, final Integer position) {
                    callBackAlbums = alb;
                    Intent intent = new Intent(activity, InnerImageSelectActivity.class);
                    intent.putExtra("bucketid", callBackAlbums.get(position).bucket_id);
                    intent.putExtra("album", callBackAlbums.get(position).foldername);
                    // Request code 2000 is not one onActivityResult acts on; it handles
                    // CAMERA_PHOTO only.
                    startActivityForResult(intent, 2000);
                }

                @Override
                public void onLongClickCallBack(ArrayList<Album> alb, final Integer position) {

                }

                @Override
                public void onClickMore(final ArrayList<Album> arrayList, final Integer postion, View view) {

                    morepopupWindow(arrayList, postion, view, getActivity());
                }
            });
        }
    }

    // Ask for a new album name and open the image picker for that folder
    public void addAlbum() {

        // The album path is the external storage root, a separator, the typed name and a trailing
        // slash: for the name "Trips" it becomes "<external root>/Trips/". No folder is made here;
        // AllImageActivity receives the path.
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

                // An empty name leaves the dialog open; the text is not trimmed here, so a name of
                // spaces passes the check.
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
     * Only a successful CAMERA_PHOTO result is handled: the captured file is registered with
     * MediaStore, or a toast reports that no image Uri was kept.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CAMERA_PHOTO) {
            if (resultCode == Activity.RESULT_OK) {
                if (imageToUploadUri != null) {
                    Uri selectedImage = imageToUploadUri;
                    Log.e(TAG, "onActivityResult: " + selectedImage.getPath());
                    addImageToGallery(selectedImage.getPath());
                } else {
                    Toast.makeText(activity, "Error while capturing Image", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Inserts a MediaStore image row for the given path with the current time as DATE_TAKEN, so
     * the file is listed by the image queries of later loads.
     */
    public void addImageToGallery(final String filePath) {

        final ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
        values.put(MediaStore.MediaColumns.DATA, filePath);
        activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Permission is requested on every start, so returning from the settings screen or another
     * activity runs the request, and then a load or a new prompt, again.
     */
    @Override
    public void onStart() {
        super.onStart();
        checkPermission();
    }

    /**
     * Both storage permissions go in one request; the result arrives in onRequestPermissionsResult
     * under STORAGE_PERMISSION.
     */
    public void checkPermission() {
        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only the first result, the read permission, decides whether the albums load. An
        // interrupted request delivers no results and is treated as a refusal.
        if (requestCode == STORAGE_PERMISSION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            getImageFile();
        } else {

            requestPermission();
        }
    }

    // Call to put Storage Permissions
    private void requestPermission() {

        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            showRequestPermissionRationale();
        } else {
            showAppPermissionSettings();
        }
    }

    // === Method to show rationale for Storage Permission ===
    private void showRequestPermissionRationale() {
        // The Snackbar stays until acted on, and its action runs the permission request again.
        Snackbar
                .make(view, getString(R.string.permission_info), Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(R.string.permission_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkPermission();
                    }
                })
                .show();
    }

    // === Method to show Permission Settings ===
    private void showAppPermissionSettings() {

        Snackbar snackbar = Snackbar.make(view, getString(R.string.permission_force), Snackbar.LENGTH_INDEFINITE).setAction(getString(R.string.permission_settings), new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The settings screen is opened for this app's package, with the Uri scheme taken
                // from R.string.permission_package; request code 1000 is not handled in
                // onActivityResult, and on return onStart asks for permission anew.
                Uri uriResult = Uri.fromParts(getString(R.string.permission_package), getActivity().getPackageName(), null);
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.setData(uriResult);
                startActivityForResult(intent, 1000);
            }
        });
        snackbar.show();
    }

    /**
     * Handler() binds to the looper of the calling thread; this runs from
     * onRequestPermissionsResult on the UI thread, so all the cases below may touch views. The
     * worker thread reaches them only through sendMessage with these codes.
     */
    private void getImageFile() {
        handler = new Handler() {

            public void handleMessage(Message msg) {

                switch (msg.what) {
                    // start loading the albums
                    case 1001:
                        loadAlbums();
                        break;
                    // show the progress bar
                    case 2001:
                        loader.setVisibility(View.VISIBLE);
                        gridView.setVisibility(View.INVISIBLE);
                        break;
                    // albums loaded, fill the grid
                    case 2002:
                        // Folders holding both photos and videos appear once from each loader, so
                        // the repeats are removed before the adapter is built.
                        RemoveMultiupleFolder();
                        setAdapterDats();
                        break;
                    // no media could be queried
                    case 2005:
                        loader.setVisibility(View.GONE);
                        errorDisplay.setVisibility(View.VISIBLE);
                        break;
                    default:
                        super.handleMessage(msg);
                }
            }
        };

        // Passing the handler makes onChange run on the UI thread, where loadAlbums first waits
        // for any running load to end. With notifyForDescendants false, only notifications on the
        // image collection Uri itself arrive, not those for a single item's Uri.
        observer = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                loadAlbums();
            }
        };
        activity.getContentResolver()
                .registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, observer);

        // The first load is started through message 1001 instead of a direct call to loadAlbums.
        Message msgmanage = handler.obtainMessage();
        msgmanage.what = 1001;
        msgmanage.sendToTarget();
    }

    /**
     * Removes later entries that share a bucket_id with an earlier one. Each loader keeps one
     * entry per bucket and image entries come first, so for a folder with both, the video entry is
     * dropped: [A(image, b1), B(image, b2), C(video, b1)] meets i=0, j=2 and becomes [A, B].
     */
    private void RemoveMultiupleFolder() {
        for (int i = 0; i < albums.size(); i++) {
            for (int j = 0; j < albums.size(); j++) {
                if (albums.get(i).bucket_id.equals(albums.get(j).bucket_id) && i != j) {
                    albums.remove(j);
                }
            }
        }
    }

    /**
     * Shows the hint or the grid for the loaded list, passes that list with the sorting name and
     * type saved in LoginPreferenceManager to AlbumSortingDialogue.Sorting, then builds the grid
     * adapter over albums itself.
     */
    private void setAdapterDats() {
        chekPhotoFound(albums);
        new AlbumSortingDialogue(activity, albums, albumSortingCallBack).Sorting(LoginPreferenceManager.GetStringData(getActivity(), SortingDialogue.SortingName)
                , LoginPreferenceManager.GetStringData(getActivity(), SortingDialogue.SortingType));
        adapter = new AllAlbumAdapter(activity, getContext(), albums);
        gridView.setAdapter(adapter);
        loader.setVisibility(View.GONE);
        gridView.setVisibility(View.VISIBLE);
        orientationBasedUI(getResources().getConfiguration().orientation);
        adapter.setItemClickCallback(new OnClickCallback<ArrayList<Album>, Integer, View>() {
            @Override
            public void onClickCallBack(final ArrayList<Album> alb, final Integer position) {
                callBackAlbums = alb;
                callBackAlbums.get(position).getType();
                Intent intent = new Intent(activity, InnerImageSelectActivity.class);
                intent.putExtra("bucketid", callBackAlbums.get(position).bucket_id);
                intent.putExtra("album", callBackAlbums.get(position).foldername);
                // Unlike the sorting callback's click, this opens the album with startActivity, so
                // no result comes back.
                startActivity(intent);
            }

            @Override
            public void onLongClickCallBack(ArrayList<Album> alb, final Integer position) {

            }

            @Override
            public void onClickMore(final ArrayList<Album> arrayList, final Integer postion, View view) {

                morepopupWindow(arrayList, postion, view, getActivity());
            }
        });
    }

    /**
     * MenuPopupHelper is a restricted support-library class, hence the lint suppression; it is
     * used instead of popup.show() so the menu can be given START gravity.
     */
    @SuppressLint("RestrictedApi")
    private void morepopupWindow(final ArrayList<Album> arrayList, final Integer postion, View view, FragmentActivity activity) {
        Context wrapper = new ContextThemeWrapper(getActivity(), R.style.MyPopupMenu);
        final PopupMenu popup = new PopupMenu(wrapper, view);

        popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menu_item) {

                switch (menu_item.getItemId()) {
                    case R.id.menu_details:
                        getAlbumDetailDialog(arrayList, postion);
                        break;
                    case R.id.menu_rename:
                        renameAlbum(arrayList, postion);
                        break;
                    case R.id.menu_delete:
                        deleteImageAlbum(arrayList, postion);
                        break;
                }
                // Returning true marks every item click as handled, including ids outside the
                // three cases.
                return true;
            }
        });

        MenuPopupHelper menuHelper = new MenuPopupHelper(getContext(), (MenuBuilder) popup.getMenu(), view);
        menuHelper.setGravity(Gravity.START);
        menuHelper.show();
    }

    /**
     * The field starts with the current folder name; the trimmed text is passed to
     * RenamePhotoAlbum, which moves the files on a background thread.
     */
    private void renameAlbum(final ArrayList<Album> arrayList, final Integer postion) {

        final Dialog dialog = new Dialog(activity, R.style.ThemeWithCorners);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rename_dialog);
        dialog.setCancelable(true);
        TextView txtaddAlbumTitle = dialog.findViewById(R.id.txtTitle);
        txtaddAlbumTitle.setTypeface(typeface);
        final EditText edt = dialog.findViewById(R.id.edit1);
        edt.setText(arrayList.get(postion).foldername);
        edt.setTypeface(typeface);

        Button btnDoneAlbum = dialog.findViewById(R.id.btnDoneRename);
        btnDoneAlbum.setTypeface(typeface);
        btnDoneAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (edt.getText().toString().length() > 0) {
                    String newAlbumName = edt.getText().toString().trim();
                    new RenamePhotoAlbum(arrayList, postion, newAlbumName).execute();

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
     * Moves the image files of one album folder into a sibling folder with the new name and
     * rewrites their MediaStore rows. For the folder "/sdcard/DCIM/Trip" and the name "Italy",
     * "/sdcard/DCIM/Trip/a.jpg" becomes "/sdcard/DCIM/Italy/a.jpg"; files with other extensions
     * stay in place.
     */
    public class RenamePhotoAlbum extends AsyncTask<Void, Void, Void> {

        /**
         * Built from the context field when the task is created, so the task must be created while
         * the fragment is attached.
         */
        private ProgressDialog progressDialog = new ProgressDialog(context, R.style.MyAlertDialogStyle);
        ArrayList<Album> arrayList = new ArrayList<>();
        int pos;
        String newAlbumFolder;

        public RenamePhotoAlbum(ArrayList<Album> arrayList, final Integer postion, String newAlbumName) {
            this.arrayList = arrayList;
            this.pos = postion;
            this.newAlbumFolder = newAlbumName;
        }

        @Override
        protected void onPreExecute() {
            // onPreExecute already runs on the UI thread, so runOnUiThread runs this block at
            // once.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.setMessage("Loading...");
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setIndeterminate(false);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
            });
        }

        @Override
        protected Void doInBackground(Void... params) {

            // The destination is the source's parent joined with the new name, so the album keeps
            // its place in the folder tree.
            File sourceFolder = new File(arrayList.get(pos).folderPath);
            String parentPath = sourceFolder.getParent();
            File destination = new File(parentPath + "/" + newAlbumFolder);
            String[] fileNames = sourceFolder.list();
            if (fileNames != null) {
                for (String fileName : fileNames) {

                    File sourcePath = new File(sourceFolder + "/" + fileName);
                    File destinationPath = new File(destination + "/" + fileName);

                    if (sourcePath.exists()) {

                        // The name is the text after the last slash, used only for the extension
                        // test.
                        String name = sourcePath.getPath().substring(sourcePath.getPath().lastIndexOf("/") + 1);

                        // Only these all-lowercase or all-uppercase endings match, so "a.jpg" and
                        // "a.JPG" move but "a.Jpg" and any video stay behind.
                        if (name.endsWith(".jpg") || name.endsWith(".JPG") || name.endsWith(".jpeg") || name.endsWith(".JPEG")
                                || name.endsWith(".png") || name.endsWith(".PNG") || name.endsWith(".gif") || name.endsWith(".GIF")) {

                            // The destination folder is made only once an image is found; on later
                            // files mkdirs returns false and changes nothing.
                            destination.mkdirs();
                            boolean success = !destinationPath.exists() && sourcePath.renameTo(destinationPath);
                            // File.renameTo returns false, for example across mount points, and it
                            // is not tried over a file of that name, such as the file itself when
                            // the name is unchanged. In that case the file and its MediaStore row
                            // are left unchanged.
                            if (success) {

                                // The new path gets a MediaStore row, with the dates of the old
                                // row, before the row for the old path is removed by its _data value.
                                final ContentValues values = new ContentValues();
                                Cursor row = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media.DATE_TAKEN,
                                        MediaStore.Images.Media.DATE_ADDED}, "_data=?", new String[]{sourcePath.getPath()}, null);
                                if (row.moveToFirst()) {
                                    // When the old row exists, its DATE_TAKEN and DATE_ADDED are
                                    // copied into the new row; otherwise the new row has only the
                                    // type and path below.
                                    DatabaseUtils.cursorRowToContentValues(row, values);
                                }
                                row.close();
                                values.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
                                values.put(MediaStore.MediaColumns.DATA, destinationPath.getPath());
                                activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                                activity.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{sourcePath.getPath()});
                            }
                        }
                    }
                }
            }
            // The source folder is deleted only when nothing is left in it.
            String[] checkFolder = sourceFolder.list();
            if (checkFolder == null || checkFolder.length == 0) {
                sourceFolder.delete();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The album list is not reloaded here; notifyDataSetChanged only redraws what the
            // static adapter already holds.
            adapter.notifyDataSetChanged();
            progressDialog.dismiss();
        }
    }

    /**
     * Counts the image files directly inside the album folder, with the same extension test as
     * rename, and adds up their sizes. A folder with a.jpg (2000 bytes), b.PNG (3000 bytes) and
     * c.mp4 shows 2 files and 5000 bytes; subfolders are not entered.
     */
    private void getAlbumDetailDialog(ArrayList<Album> arrayList, final Integer postion) {

        detailAlbumDialog = new Dialog(activity, R.style.ThemeWithCorners);
        detailAlbumDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        detailAlbumDialog.setContentView(R.layout.album_detail_dialog);
        detailAlbumDialog.setTitle("Details");
        detailAlbumDialog.setCancelable(true);

        TextView txtTitle = detailAlbumDialog.findViewById(R.id.txtTitle);
        TextView hintName = detailAlbumDialog.findViewById(R.id.hintname);
        TextView txtAlbumName = detailAlbumDialog.findViewById(R.id.txtAlbumName);
        TextView hintPath = detailAlbumDialog.findViewById(R.id.hintpath);
        TextView txtAlbumPath = detailAlbumDialog.findViewById(R.id.txtAlbumPath);
        TextView hintSize = detailAlbumDialog.findViewById(R.id.hintsize);
        TextView txtAlbumSize = detailAlbumDialog.findViewById(R.id.txtAlbumSize);
        TextView hintItem = detailAlbumDialog.findViewById(R.id.hintitem);
        TextView txtAlbumItem = detailAlbumDialog.findViewById(R.id.txtAlbumItem);
        TextView hintDate = detailAlbumDialog.findViewById(R.id.hintdate);
        TextView txtAlbumCreatedOn = detailAlbumDialog.findViewById(R.id.txtAlbumCreatedOn);
        TextView btnCloseDialog = detailAlbumDialog.findViewById(R.id.btnCloseDialog);

        File file = new File(arrayList.get(postion).folderPath);
        String[] fileNames = file.list();
        int totalFile = 0;
        long totlaSize = 0;
        if (fileNames != null) {
            for (String fileName : fileNames) {

                File sourcePath = new File(file + "/" + fileName);
                if (sourcePath.exists()) {

                    String name = sourcePath.getPath().substring(sourcePath.getPath().lastIndexOf("/") + 1);
                    if (name.endsWith(".jpg") || name.endsWith(".JPG") || name.endsWith(".jpeg") || name.endsWith(".JPEG")
                            || name.endsWith(".png") || name.endsWith(".PNG") || name.endsWith(".gif") || name.endsWith(".GIF")) {

                        long fileSize = sourcePath.length();
                        totlaSize += fileSize;
                        totalFile++;
                    }
                }
            }
        }

        // The date shown as the creation date is the folder's last-modified time, printed with
        // Date.toString.
        long date = new File(arrayList.get(postion).folderPath).lastModified();
        Date fileDate = new Date(date);

        txtAlbumName.setText(arrayList.get(postion).foldername + "");
        txtAlbumPath.setText(arrayList.get(postion).folderPath);
        txtAlbumSize.setText(FileUtils.convertToHumanReadableSize(activity, totlaSize));
        txtAlbumItem.setText(totalFile + " Files.");
        txtAlbumCreatedOn.setText(fileDate + "");

        btnCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                detailAlbumDialog.dismiss();
            }
        });

        ViewGroup contentView = detailAlbumDialog.findViewById(android.R.id.content);
        setMyFont(contentView);
        detailAlbumDialog.show();
    }

    /**
     * Asks for confirmation and, on delete, runs DeleteAlbumAndImage on the chosen album; the
     * dialog is kept in a field so the task can dismiss it as well.
     */
    private void deleteImageAlbum(final ArrayList<Album> arrayList, final Integer postion) {

        deletAlbumDialog = new Dialog(activity, R.style.ThemeWithCorners);
        deletAlbumDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        deletAlbumDialog.setContentView(R.layout.delete_image_album_dialog);
        deletAlbumDialog.setTitle("Delete Image");
        deletAlbumDialog.setCancelable(true);

        TextView txtaddAlbumTitle = deletAlbumDialog.findViewById(R.id.txtTitle);
        txtaddAlbumTitle.setTypeface(typeface);

        TextView hint = deletAlbumDialog.findViewById(R.id.exithint1);
        hint.setTypeface(typeface);

        Button btnDelete = deletAlbumDialog.findViewById(R.id.btndeleteimage);
        btnDelete.setTypeface(typeface);
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DeleteAlbumAndImage(arrayList, postion).execute();

                deletAlbumDialog.dismiss();
            }
        });

        Button btnCancelDelete = deletAlbumDialog.findViewById(R.id.btncanceldelete);
        btnCancelDelete.setTypeface(typeface);
        btnCancelDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deletAlbumDialog.dismiss();
            }
        });

        deletAlbumDialog.show();
    }

    /**
     * Deletes each entry listed in the album folder, whatever its type, with its MediaStore video
     * and image rows, then the folder itself once it is empty, and clears the selection state.
     */
    public class DeleteAlbumAndImage extends AsyncTask<Void, Void, Void> {

        ArrayList<Album> arrayList = new ArrayList<>();
        ProgressDialog progressDialog;
        int pos;

        public DeleteAlbumAndImage(ArrayList<Album> arrayList, final Integer postion) {
            progressDialog = new ProgressDialog(context, R.style.MyAlertDialogStyle);
            this.arrayList = arrayList;
            this.pos = postion;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.setMessage("Loading...");
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setIndeterminate(false);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
            });
        }

        @Override
        protected Void doInBackground(Void... params) {

            String folderPath = arrayList.get(pos).folderPath;
            File f = new File(folderPath);
            try {
                String[] fileList = f.list();
                if (fileList != null) {
                    for (String fileName : fileList) {

                        // The same path string built for the File is used as the _data value, so
                        // the MediaStore rows are matched by the exact path of the deleted file.
                        String path = f.getPath() + "/" + fileName;
                        File file = new File(f.getPath() + "/" + fileName);
                        if (file.exists()) {

                            Log.e(TAG, "Delete Album Inside Image : " + file.getPath());
                            file.delete();
                            // An album folder may hold photos and videos, so both tables are
                            // asked; a delete that matches no row removes nothing.
                            activity.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{path});
                            activity.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{path});
                        }
                    }
                    String[] fileNames = f.list();
                    // The folder is removed only when the listing after the loop is empty;
                    // File.delete cannot remove a folder that still has files.
                    if (fileNames.length <= 0) {
                        f.delete();
                    }
                }
            } catch (NullPointerException ne) {
                ne.printStackTrace();
            }
            // A deleted album can no longer be part of a selection, so the count and both flags go
            // back to their empty state.
            countSelected = 0;
            isSingleSelection = false;
            isSelectAll = false;
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            hideView();
            adapter.notifyDataSetChanged();
            progressDialog.dismiss();
            // The confirmation dialog was dismissed when delete was pressed; calling dismiss again
            // on it has no effect.
            deletAlbumDialog.dismiss();
        }
    }

    /**
     * With at least one album the grid is shown and the hint hidden; with an empty list the hint
     * shows in place of the grid.
     */
    private void chekPhotoFound(ArrayList<Album> albums) {

        if (albums.size() >= 1) {
            hintMainPhotoLayout.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
        } else {
            gridView.setVisibility(View.GONE);
            hintMainPhotoLayout.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // A new receiver instance is registered on every resume and unregistered on pause.
        receiverSecond = new MyReceiverSecond();
        getActivity().registerReceiver(receiverSecond, new IntentFilter(getActivity().getPackageName() + ".USER_ACTION"));
    }

    @Override
    public void onPause() {
        super.onPause();
        // The instance registered in onResume is the one unregistered here, so registrations stay
        // paired across resume and pause.
        getActivity().unregisterReceiver(receiverSecond);
    }

    @Override
    public void onStop() {
        super.onStop();
        // observer is null when permission was never granted, and then there is nothing to stop.
        // The loaders do not check the interrupt flag, so stopThread waits for a running load to
        // end; any message it posts lands before removeCallbacksAndMessages clears the queue.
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
        albums = null;
        if (adapter != null) {
            adapter.releaseResources();
        }
        // Clears the grid's click listener as the fragment is destroyed, after the adapter has
        // released its resources.
        gridView.setOnItemClickListener(null);
    }

    /**
     * Called only when the host activity handles configuration changes itself; otherwise the
     * fragment is recreated and the next load sizes the grid.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        orientationBasedUI(newConfig.orientation);
    }

    /**
     * Portrait gets 3 columns and every other orientation 5, each cell a whole share of the screen
     * width: a 1080 px portrait width gives 360 px cells, a 1920 px landscape width gives 384 px.
     * The cell width is set only when an adapter exists; the column count always is.
     */
    private void orientationBasedUI(int orientation) {
        final WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        final DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);

        if (adapter != null) {
            final int width;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                width = metrics.widthPixels / 3;
            } else {
                width = metrics.widthPixels / 5;
            }
            adapter.setLayoutParams(width);
        }
        gridView.setNumColumns(orientation == Configuration.ORIENTATION_PORTRAIT ? 3 : 5);
    }

    /**
     * Only the home button is handled, as a back press; false lets other handlers see every other
     * item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                activity.onBackPressed();
                break;
            default:
                handled = false;
        }
        return handled;
    }

    private void loadAlbums() {
        // The two loaders run one after the other on one worker, so the video loader appends to
        // the list the image loader has just made, and the calling thread waits only through
        // stopThread, for a load that is still running.
        startThread(new Runnable() {
            @Override
            public void run() {
                new AlbumLoaderRunnable().run();
                new VideoAlbumLoaderRunnable().run();
            }
        });
    }

    /**
     * Returns the absolute parent folder of a file path, used as an album's folder:
     * "/storage/emulated/0/DCIM/Camera/a.jpg" gives "/storage/emulated/0/DCIM/Camera". A relative
     * path is first resolved against the working directory.
     */
    @Override
    public String GetParentPath(String path) {
        return new File(path).getAbsoluteFile().getParent();
    }

    /**
     * Lists every image path in the bucket and then every video path, in the provider's order; the
     * image loader calls it once per bucket, so each album costs two extra queries on the worker
     * thread.
     */
    @Override
    public ArrayList<String> getCameraCover(String id) {

        ArrayList<String> result = new ArrayList<>();
        Cursor imagecursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME}, MediaStore.Images.Media.BUCKET_ID + " = ?",
                new String[]{id}, null);
        if (imagecursor.moveToFirst()) {

            final int dataColumn = imagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            imagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            do {
                String path = imagecursor.getString(dataColumn);

                FilenameUtils.getExtension(new File(path).getName());
                result.add(path);
            } while (imagecursor.moveToNext());

        }
        imagecursor.close();

        Cursor videocursor = getActivity().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.BUCKET_DISPLAY_NAME}, MediaStore.Video.Media.BUCKET_ID + " = ?",
                new String[]{id}, null);
        if (videocursor.moveToFirst()) {

            final int dataColumn = videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
            do {
                String path = videocursor.getString(dataColumn);
                result.add(path);
            } while (videocursor.moveToNext());
        }
        videocursor.close();
        imagecursor.close();
        return result;
    }

    /**
     * Makes one photo album per distinct BUCKET_ID in the image collection; the first row met for
     * a bucket gives its name, cover, folder and id. The query passes no sort order, so which file
     * becomes the cover is left to the provider.
     */
    private class AlbumLoaderRunnable implements Runnable {

        @Override
        public void run() {
            // Lowers the priority of the worker thread, which runs this and then the video loader.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

            if (adapter == null) {
            }

            Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID, MediaStore.Images.ImageColumns.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA,},
                    null,
                    null,
                    null);
            // When the query returns null, the albums field keeps the list it already had.
            if (cursor != null) {

                ArrayList<Album> folderListArray = new ArrayList<>();
                ArrayList<String> ids = new ArrayList<>();

                if (cursor != null) {

                    while (cursor.moveToNext()) {
                        Album album = new Album();
                        album.bucket_id = (cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID)));
                        // The ids list holds each bucket already added, so later rows from the
                        // same bucket are skipped.
                        if (!ids.contains(album.bucket_id)) {
                            album.foldername = (cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)));
                            album.coverThumb = (cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
                            album.folderPath = (GetParentPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))));
                            // 0 marks a photo album
                            album.setType(0);
                            String folderPath = ((GetParentPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)))));
                            File file = new File(folderPath);
                            new Date(file.lastModified());
                            album.id = (cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media._ID)));
                            // The bucket's image paths come first in pathlist, then its video
                            // paths.
                            album.pathlist = getCameraCover("" + album.bucket_id);
                            folderListArray.add(album);
                            ids.add(album.bucket_id);
                        }
                    }
                    cursor.close();
                }
                // Each load makes a new albums list, so the grid's adapter keeps reading its own
                // list until 2002 gives it the new one on the UI thread. The video loader appends
                // to it without a null check, so this runnable must finish first, which loadAlbums
                // ensures.
                albums = folderListArray;
            }
        }
    }

    /**
     * Makes one video album per distinct bucket in the video collection, appends them to the list
     * the image loader stored, and tells the UI thread to show the result. The Images column
     * constants name the same columns in the video table: _id, bucket_id, bucket_display_name and
     * _data.
     */
    private class VideoAlbumLoaderRunnable implements Runnable {

        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);


            // Until a first adapter exists, message 2001 shows the progress bar in place of the
            // grid.
            if (adapter == null) {
                sendMessage(2001);
            }

            Cursor cursor = getActivity().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID, MediaStore.Images.ImageColumns.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA},
                    null,
                    null,
                    null);
            if (cursor == null) {
                // A null cursor means no video data could be read; 2005 hides the progress bar and
                // shows the error text, and no 2002 follows.
                sendMessage(2005);
            } else {

                ArrayList<Album> folderListArray = new ArrayList<>();

                ArrayList<String> ids = new ArrayList<>();
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        Album album = new Album();
                        album.bucket_id = (cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID)));
                        if (!ids.contains(album.bucket_id)) {
                            album.foldername = (cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)));
                            album.coverThumb = (cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
                            album.folderPath = (GetParentPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))));
                            album.id = (cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media._ID)));
                            // 1 marks a video album
                            album.setType(1);
                            // Unlike photo albums, a video album's pathlist holds only that
                            // bucket's video paths.
                            album.pathlist = getCameraVideoCover("" + album.bucket_id);
                            folderListArray.add(album);
                            ids.add(album.bucket_id);
                        }
                    }
                    cursor.close();
                }
                albums.addAll(folderListArray);
                // albums is complete once the append is done, so 2002 can hand it to the UI thread
                // through the Handler's queue.
                sendMessage(2002);
            }
        }
    }

    /**
     * Orders images by their modified date in ascending order, each value turned into a string and
     * parsed by the Date(String) constructor, which throws IllegalArgumentException for text it
     * cannot parse.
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
     * Lists every video path in the given bucket in the provider's order; an empty bucket gives an
     * empty list.
     */
    public ArrayList<String> getCameraVideoCover(String id) {

        ArrayList<String> result = new ArrayList<>();
        Cursor videocursor = getActivity().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.BUCKET_DISPLAY_NAME}, MediaStore.Video.Media.BUCKET_ID + " = ?",
                new String[]{id}, null);

        if (videocursor.moveToFirst()) {
            final int dataColumn = videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
            do {
                String path = videocursor.getString(dataColumn);
                result.add(path);
            } while (videocursor.moveToNext());
        }
        videocursor.close();
        return result;
    }


    /**
     * Waiting on the previous worker before starting a new one means two loads never fill albums
     * at the same time.
     */
    private void startThread(Runnable runnable) {
        stopThread();
        thread = new Thread(runnable);
        thread.start();
    }

    /**
     * Does nothing when no worker is running; if the calling thread is itself interrupted while
     * waiting, the stack trace is printed and the wait ends early.
     */
    private void stopThread() {
        if (thread != null && thread.isAlive()) {
            thread.interrupt();
            try {
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
    }

    /**
     * The support Fragment's onAttach(Context) calls onAttach(Activity) when the host is an
     * activity, so activity is set before context here and both are ready before onCreateView.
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
     * Does nothing once onStop has set handler to null, so a load finishing afterwards posts no
     * message.
     */
    private void sendMessage(int msgId) {
        if (handler != null) {
            Message msg = handler.obtainMessage();
            msg.what = msgId;
            msg.sendToTarget();
        }
    }

    /**
     * The toolbar buttons are static views of MainActivity shared by the tabs; this tab shows sort
     * and add and hides select-all and unlock.
     */
    private void hideView() {
        MainActivity.btnSelectAll.setVisibility(View.GONE);
        MainActivity.btnSort.setVisibility(View.VISIBLE);

        MainActivity.addAlbum.setVisibility(View.VISIBLE);
        MainActivity.btnUnLock.setVisibility(View.GONE);

    }

    /**
     * Marks every album in the current list as selected, sets the count to the list size and both
     * flags, then redraws the grid.
     */
    private void selectAll() {

        int count = albums.size();
        for (int i = 0; i < count; i++) {
            albums.get(i).isSelected = true;
        }
        countSelected = albums.size();
        isSingleSelection = true;
        isSelectAll = true;
        adapter.notifyDataSetChanged();

    }

    /**
     * Clears every album's selection, the count and both flags, redraws the grid and puts the
     * toolbar back in this tab's default state.
     */
    private void deselectAll() {
        int count = albums.size();
        for (int i = 0; i < count; i++) {
            albums.get(i).isSelected = false;
        }
        countSelected = 0;
        isSingleSelection = false;
        isSelectAll = false;
        adapter.notifyDataSetChanged();
        hideView();
    }
}
