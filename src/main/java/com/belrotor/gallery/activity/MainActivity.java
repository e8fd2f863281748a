package com.belrotor.gallery.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrotor.gallery.R;
import com.belrotor.gallery.fragment.AllAlbumFragment;
import com.belrotor.gallery.fragment.AllImageFragment;
import com.belrotor.gallery.fragment.AllVideoFragment;
import com.belrotor.gallery.fragment.DrawerFragment;
import com.belrotor.gallery.fragment.FragmentHome;
import com.belrotor.gallery.helpers.StorageHelper;
import com.belrotor.gallery.model.Image;
import com.belrotor.gallery.network.AdsClass;
import com.belrotor.gallery.utils.CustomTypefaceSpan;
import com.belrotor.gallery.utils.Preferenc;
import com.belrotor.gallery.utils.Utills;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "MainActivity";
    public static int OpenTabnumber = 0;
    public static Toolbar toolbar;
    public static Context context;
    public static Activity activity;
    public static TextView tootbatTitle;
    public static ImageView btnUnLock, addAlbum, btnSelectAll, btnSort;
    DrawerLayout drawer;
    ImageView opendrawer;
    DrawerFragment drawerFragment;
    public static Boolean is_searching = false;
    private ProgressDialog progressDialog;
    private Typeface typeface;
    private Preferenc preferenc;



    public static com.belrotor.gallery.network.AdsClass adsClass;

    @SuppressLint("RestrictedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        /* Hide Below Statusbar */
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN    , 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        /* Screen Layout Visible */
        setContentView(R.layout.test_activity_main);


        adsClass = new AdsClass(this);
        adsClass.loadFacebookFullscreenAds();



        drawer = findViewById(R.id.drawer_layout);

        /* Setup Progress Dialog for Recovery */
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Recover file..");
        progressDialog.setCancelable(false);

        /* Text View TypeFace  [START]*/
        typeface = Typeface.createFromAsset(getAssets(), "fonts/Exo2-Medium.otf");

        /* Static Variable Context [START]*/
        context = getApplicationContext();

        /* Static Variable Activity [START]*/
        activity = MainActivity.this;

        /* Preferenc Class Object for saving data [START] @see com.belrotor.gallery.utils.Preferenc */
        preferenc = new Preferenc(getApplicationContext());

        /* Tool Bar Object [START]*/
        toolbar = findViewById(R.id.drawerToolbar);

        /* Setup The ToolBar [START]*/
        setSupportActionBar(toolbar);

        /* NavigationDrawer Object [START]*/
        drawerFragment = (DrawerFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);

        /* Function in DrawerFragment For Set Up which Icons Visible  [START]*/
        drawerFragment.setUpDrawer(R.id.fragment_navigation_drawer, findViewById(R.id.drawer_layout), toolbar);


        /*    Show Log of SharedPreferences, without the PIN itself   */
        Log.e(TAG, "onCreate: PIN set: " + !preferenc.getString("currentPassword").isEmpty());

        /* Read the stored lock status */
        int check = preferenc.getInt("isLockStatus", 0);
        if (check != 0) {
            /* Reset a set lock status to 1 */
            preferenc.putInt("isLockStatus", 1);
        }


        /* Tool Bar Title Text View  */
        tootbatTitle = toolbar.findViewById(R.id.tootbatTitle);

        /* set Title Gallery in Toolbar */
        tootbatTitle.setText("Gallery");
        tootbatTitle.setTypeface(typeface);

        opendrawer = toolbar.findViewById(R.id.opendrawer);
        btnUnLock = toolbar.findViewById(R.id.btnUnLock);
        addAlbum = toolbar.findViewById(R.id.btnAddAlbum);
        btnSort = toolbar.findViewById(R.id.btnSortAlbum);
        btnSelectAll = toolbar.findViewById(R.id.btnSelectAll);


        /* Unlock Button       */
        btnUnLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (OpenTabnumber == 0) {
                    /*Photo*/
                    if (AllImageFragment.getSelected().size() > 0) {
                        if (StorageHelper.isExternalStorageReadableAndWritable()) {
                            /* Pass Selected image arraylist to For Execution  @see LockImage */
                            new LockImage(AllImageFragment.getSelected()).execute();

                        } else {
                            Toast.makeText(getApplicationContext(), "not able to Read or Write file", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Please select atleast one media file for hide", Toast.LENGTH_SHORT).show();

                    }

                } else if (OpenTabnumber == 1) {
                    /*Video*/

                    if (AllVideoFragment.getSelected().size() > 0) {
                        if (StorageHelper.isExternalStorageReadableAndWritable()) {
                            /* Pass Selected video arraylist to For Execution  @see LockVideo */
                            new LockVideo(AllVideoFragment.getSelected()).execute();
                        } else {
                            Toast.makeText(getApplicationContext(), "not able to Read or Write file", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Please select atleast one media file for hide", Toast.LENGTH_SHORT).show();
                    }
                }


            }
        });

        if (savedInstanceState == null) {
            /* Come From First opened application  */

            Fragment fragment = null;
            Class fragmentClass;
            fragmentClass = FragmentHome.class;
            try {
                fragment = (Fragment) fragmentClass.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }

            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.flContent, fragment).commit();
        }


        /* Open Drawer on Click Drawer Icon    */
        opendrawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.openDrawer(Gravity.START);
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {


        }
    }


    /* ******** Lock Photo or video Class [START] ********/


    /* Hides the selected images  */
    public class LockImage extends AsyncTask<Void, Void, Void> {

        ArrayList<Image> patharraylist = new ArrayList<Image>();
        ProgressDialog progress = new ProgressDialog(MainActivity.this, R.style.MyAlertDialogStyle);

        /* Constructor For Get Array of Selected File's Path. */
        public LockImage(ArrayList<Image> pathlist) {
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


            /*  Information about the hidden files. */
            ArrayList<Image> hidePhotoArray = new ArrayList<>();

            /* Preference key "oldPath", which has Information about UnHide or Deleted image. */
            ArrayList<String> oldPath = preferenc.getListString("oldPath");

            /* Hidden Folder CreationStart@see com.belrotor.gallery.utils.Utills*/
            File hideDir = new File(Utills.SDCARD_PATH_IMAGE);
            hideDir.mkdirs();

            for (int i = 0; i < patharraylist.size(); i++) {

                /* Old Path of Locked file */
                File source = new File(patharraylist.get(i).path);

                /* Destination of Locked file @see Hidden Folder */
                File destination = new File(Utills.SDCARD_PATH_IMAGE + source.getName());
                Log.e("new path", "" + destination.getAbsolutePath());
                String dir = destination.getParent();
                try {
                    /* Copy File with the Apache Library Commons IO; a hidden file of the same name is kept and this one is left in place */
                    FileUtils.copyFile(source, destination, StandardCopyOption.COPY_ATTRIBUTES);

                    long id = patharraylist.get(i).id;
                    String name = patharraylist.get(i).name;
                    String path = patharraylist.get(i).path;

                    /* Save UnLocked or deleted information into oldPathArrayList  @see Preferenc*/
                    oldPath.add(path);

                    /* Add Hide Files Information into hidePhotoArray */
                    hidePhotoArray.add(new Image(id, name, path, destination.getPath(), dir, false));
                    Log.e(TAG, "Lock Image Count: " + i);

                } catch (IOException e) {
                    /* if Any problem Captured Into Exception*/
                    e.printStackTrace();
                }
                /* Check if File Execution is Completed; only the copied originals are removed */
                if (patharraylist.size() - 1 == i) {
                    for (int index = 0; index < hidePhotoArray.size(); index++) {
                        File sPath = new File(hidePhotoArray.get(index).path);
                        sPath.delete();
                        getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "=?", new String[]{sPath.getPath()});
                        Log.e(TAG, "Remove TO MediaStore Count: " + index);
                    }

                    /* Now Save Final oldPathList Array List @see Preferenc */
                    preferenc.putListString("oldPath", oldPath);
                    Log.e(TAG, "OldPath Size: " + oldPath.size());
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            /* Selection mode of the Photos tab ends with the hide */
            AllImageFragment.isSingleSelection = false;
            AllImageFragment.isSelectAll = false;
            AllImageFragment.countSelected = 0;
            progress.dismiss();

        }
    }


    /* Hides the selected videos  */
    public class LockVideo extends AsyncTask<Void, Void, Void> {

        ArrayList<Image> patharraylist = new ArrayList<Image>();
        ProgressDialog progress = new ProgressDialog(MainActivity.this, R.style.MyAlertDialogStyle);
        String duration = null;

        /* Constructor For Get Array of Selected File's Path. */
        public LockVideo(ArrayList<Image> pathlist) {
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

            /*  Information about the hidden files. */
            ArrayList<Image> hiddenVideos = new ArrayList<>();

            /* Preference key "oldPath", which has Information about UnHide or Deleted image. */
            ArrayList<String> oldPath = preferenc.getListString("oldPath");

            /* Hidden Folder CreationStart@see com.belrotor.gallery.utils.Utills*/
            File hideDir = new File(Utills.SDCARD_PATH_VIDEO);
            hideDir.mkdirs();

            for (int i = 0; i < patharraylist.size(); i++) {
                /* Old Path of Locked file */

                File source = new File(patharraylist.get(i).path);

                /* Destination of Locked file @see Hidden Folder */
                File destination = new File(Utills.SDCARD_PATH_VIDEO + source.getName());
                Log.e("new path", "" + destination.getAbsolutePath());
                String dir = destination.getParent();
                try {
                    /* Copy File with the Apache Library Commons IO; a hidden file of the same name is kept and this one is left in place */
                    FileUtils.copyFile(source, destination, StandardCopyOption.COPY_ATTRIBUTES);

                    long id = patharraylist.get(i).id;
                    String name = patharraylist.get(i).name;
                    String path = patharraylist.get(i).path;

                    /* Save UnLocked or deleted information into oldPathArrayList  @see Preferenc*/
                    oldPath.add(path);

                    /* Add Hide Files Information into hiddenVideos */
                    hiddenVideos.add(new Image(id, name, path, destination.getPath(), null, false));
                    Log.e(TAG, "Lock Image Count: " + i);

                } catch (IOException e) {
                    /* if Any problem Captured Into Exception*/
                    e.printStackTrace();
                }
                /* Check if File Execution is Completed; only the copied originals are removed */
                if (patharraylist.size() - 1 == i) {
                    for (int index = 0; index < hiddenVideos.size(); index++) {
                        File sPath = new File(hiddenVideos.get(index).path);
                        sPath.delete();
                        getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DATA + "=?", new String[]{sPath.getPath()});
                        Log.e(TAG, "Remove TO MediaStore Count: " + index);
                    }

                    /* Now Save Final oldPathList Array List @see Preferenc */
                    preferenc.putListString("oldPath", oldPath);
                    Log.e(TAG, "OldPath Size: " + oldPath.size());
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progress.dismiss();

        }
    }
    /* ******** Lock Photo or video Class [END] ********/

    private void applyFontToMenuItem(Menu m) {
        for (int i = 0; i < m.size(); i++) {
            MenuItem mi = m.getItem(i);

            //for applying a font to subMenu ...
            Typeface font = Typeface.createFromAsset(this.getAssets(), "fonts/Exo2-Medium.otf");
            SpannableString mNewTitle = new SpannableString(mi.getTitle());
            mNewTitle.setSpan(new CustomTypefaceSpan("", font), 0, mNewTitle.length(), 12);
            mi.setTitle(mNewTitle);

        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            exitAppDialog();
        }
    }

    private void exitAppDialog()

    {

        final Dialog dialog = new Dialog(MainActivity.this, R.style.ThemeWithCorners);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.exit_app_dialog);
        dialog.setCancelable(true);
        TextView txtaddAlbumTitle = dialog.findViewById(R.id.txtTitle);
        txtaddAlbumTitle.setTypeface(typeface);

        TextView hint = dialog.findViewById(R.id.exithint1);
        hint.setTypeface(typeface);

        Button btnExitApp = dialog.findViewById(R.id.btnexitapp);
        btnExitApp.setTypeface(typeface);
        btnExitApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                /* Read the stored lock status */
                int check = preferenc.getInt("isLockStatus", 0);
                if (check != 0) {
                    /* Reset a set lock status to 1 */
                    preferenc.putInt("isLockStatus", 1);
                }

                finish();
                dialog.dismiss();
            }
        });
        Button btnCancelexit = dialog.findViewById(R.id.btncancelexit);
        btnCancelexit.setTypeface(typeface);
        btnCancelexit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main2, menu);

        MenuItem search = menu.findItem(R.id.action_search);


        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(search);

        final EditText searchEditText = searchView.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(getResources().getColor(R.color.black));
        searchEditText.setHintTextColor(getResources().getColor(R.color.black));

        search(searchView);

        forceMenuIcons(menu);

        return true;
    }


    @SuppressLint("PrivateApi")
    public static void forceMenuIcons(Menu menu) {
        try {
            @SuppressLint("PrivateApi")
            Class<?> menuBuilder = menu.getClass();
            @SuppressLint("PrivateApi")
            Method m = menuBuilder.getDeclaredMethod("setOptionalIconsVisible", boolean.class);
            if (!m.isAccessible()) {
                m.setAccessible(true);
            }
            m.invoke(menu, true);
        } catch (Exception ignored) {
        }
    }

    private void search(SearchView searchView) {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {


                if (!TextUtils.isEmpty(newText)) {
                    is_searching = true;

                } else {
                    is_searching = false;

                }
                int tabnumber = OpenTabnumber;
                Log.e(TAG, "onQueryTextChange: " + tabnumber);
                if (tabnumber == 0) {
                    /*Photo*/
                    AllImageFragment.adapter.getFilter().filter(newText);
                } else if (tabnumber == 1) {
                    /*Video*/
                    AllVideoFragment.adapter.getFilter().filter(newText);

                } else if (tabnumber == 2) {
                    /*Album*/
                    AllAlbumFragment.adapter.getFilter().filter(newText);
                }


                return true;
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.


        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_sort) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
