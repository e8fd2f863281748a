/*
 * Base class for the app's fragments that loads a font asset and a preferences helper when the
 * view is created and gives subclasses shared helpers. The helpers apply the font across a view
 * tree, show or hide a banner ad by connectivity, and launch share and set-as choosers for files.
 * Other helpers query MediaStore images by bucket and scan the folders named by Utills into Image
 * lists. In those scans a subfolder becomes a folder entry with its children and a cover path, an
 * empty subfolder is deleted, and a loose file is kept only by its extension. setMyFont depends on
 * onCreateView having run first, because that is where the font field is filled.
 */
package com.belrotor.gallery.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrotor.gallery.R;
import com.belrotor.gallery.model.Image;
import com.belrotor.gallery.network.ConnectivityReceiver;
import com.belrotor.gallery.utils.Preferenc;
import com.belrotor.gallery.utils.Utills;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class BaseFragment extends Fragment {
    private static final String TAG = "BaseFragment";
    /**
     * Cached font from onCreateView, used by setMyFont; it stays null until onCreateView has run.
     */
    private Typeface typeface;
    /**
     * Set in onCreateView and replaced again whenever getHideVideoFiles or getHideImageFiles is
     * called with the activity they are given.
     */
    Preferenc preferenc;

    /**
     * Request code sent with the set-as chooser, so the result returning to this fragment carries
     * 111.
     */
    private int REQUEST_ID_SET_AS_WALLPAPER = 111;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Both fields need an attached activity here; getActivity() returns null before attach or
        // after detach, and the calls on it would then throw.
        preferenc = new Preferenc(getActivity());
        typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Exo2-Medium.otf");
        return super.onCreateView(inflater, container, savedInstanceState);
    }
    /**
     * Walks the tree depth first. Each nested ViewGroup is recursed into and each TextView,
     * including its subclasses such as Button and EditText, gets the cached font. Call it only
     * after onCreateView, or the cached font is still null.
     */
    public void setMyFont(ViewGroup viewTree) {

        View view;
        for (int i = 0; i < viewTree.getChildCount(); ++i) {
            view = viewTree.getChildAt(i);
            if (view instanceof ViewGroup) {
                setMyFont((ViewGroup) view);
            } else if (view instanceof TextView)
                ((TextView) view).setTypeface(typeface);
        }
    }
    /**
     * Loads a fresh Typeface from the same asset on every call and does not touch the cached
     * field.
     */
    public Typeface setFont() {
        return Typeface.createFromAsset(getActivity().getAssets(), "fonts/Exo2-Medium.otf");
    }
    /**
     * With a connection the ad view is made visible and a request is loaded. Without one it is set
     * to GONE, so it also gives up its layout space.
     */
    public void showBannerAds(AdView mAdView) {

            if (ConnectivityReceiver.isConnected()) {

                mAdView.setVisibility(View.VISIBLE);

                // Each addTestDevice id comes from a string resource, and getActivity() must be
                // non-null for these lookups.
                AdRequest adRequest = new AdRequest.Builder()
                        .addTestDevice(getActivity().getResources().getString(R.string.samsung1))
                        .addTestDevice(getActivity().getResources().getString(R.string.samsung2))
                        .addTestDevice(getActivity().getResources().getString(R.string.mi))
                        .addTestDevice(getActivity().getResources().getString(R.string.lenovo))
                        .addTestDevice(getActivity().getResources().getString(R.string.oppo))
                        .build();
                mAdView.loadAd(adRequest);
            } else {
                mAdView.setVisibility(View.GONE);
            }

    }
    /**
     * Offers every app that accepts ACTION_ATTACH_DATA for an image through a chooser titled with
     * the set_as string. Any exception, such as a failed launch, is printed and the call returns
     * without effect.
     */
    public void setImageWallpaper(String imagePath) {

            try {
                Uri uri = Uri.fromFile(new File(imagePath));
                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.setDataAndType(uri, "image/*");
                intent.putExtra("jpg","image/*");
                startActivityForResult(Intent.createChooser(intent, getString(R.string.set_as)), REQUEST_ID_SET_AS_WALLPAPER);
            } catch (Exception e) {
                e.printStackTrace();
            }

    }

    /**
     * Resolves the path to an absolute one before taking its parent. For example, "/a/b/c.jpg"
     * gives "/a/b", and a path with no parent such as "/" gives null.
     */
    public String GetParentPath(String path) {
        File file = new File(path);
        return file.getAbsoluteFile().getParent();
    }

    /**
     * Returns the DATA column, the file path, of each external image whose BUCKET_ID equals the
     * argument. The result is an empty list when no row matches.
     */
    public ArrayList<String> getCameraCover(String strCoverName){

        ArrayList<String> images = new ArrayList<>();
        Cursor imagecursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media.DATA,
                        MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME},
                MediaStore.Images.ImageColumns.BUCKET_ID + " = ?", new String[]{strCoverName}, null);
        // moveToFirst is false on an empty cursor, so the do-while only runs when there is at
        // least one row and never reads past the end.
        if (imagecursor.moveToFirst()) {
            int dataColumnIndex = imagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            int columnIndex = imagecursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);

            do {
                String data = imagecursor.getString(dataColumnIndex);
                String abumName=imagecursor.getString(columnIndex);
                // The bucket display name is read only for this log line and is not returned.
                Log.e("data", data+"=="+abumName);
                images.add(data);
            } while (imagecursor.moveToNext());
        }
        // Closed after the loop on both the empty and non-empty paths, so the cursor does not stay
        // open.
        imagecursor.close();
        return images;
    }
    public void shareImage(ArrayList<Image> imagePath){
        ArrayList<Uri> files = new ArrayList<Uri>();


        for(int i = 0; i < imagePath.size(); i++){
            File file = new File(imagePath.get(i).path);
            Uri uri = Uri.fromFile(file);
            files.add(uri);
        }
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            // Replaces the ACTION_SEND given to the constructor, so the intent goes out as
            // ACTION_SEND_MULTIPLE with the Uri list under EXTRA_STREAM.
            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
            startActivity(Intent.createChooser(shareIntent, "Share Image"));

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Scans only the direct children of Utills.SDCARD_PATH_VIDEO, and a missing folder gives an
     * empty list. Each subfolder becomes one folder entry, and a loose file is kept only if it
     * ends in .mp4, .3gp or .mkv in all-lower or all-upper case, so "clip.Mp4" is skipped.
     */
    public ArrayList<Image> getHideVideoFiles(FragmentActivity fragmentActivity){
        preferenc= new Preferenc(fragmentActivity);
        ArrayList<Image> filecontent = new ArrayList<>();
        File file = new File(Utills.SDCARD_PATH_VIDEO);
        File[] listFile = file.listFiles();

        if (listFile != null) {
            for (File files : listFile) {
                if (files != null) {
                    if (files.isDirectory()) {
                        Image modal = new Image();
                        String image_directory = files.getParent();
                        // The part after the last slash is the folder's own name, so
                        // "/x/Videos/Trip" gives "Trip".
                        String folderName = files.getPath().substring(files.getPath().lastIndexOf("/") + 1);
                        ArrayList<Image> lstFile = new ArrayList<>();
                        File[] listFile1 = files.listFiles();

                        // Every entry in the subfolder becomes a child, whatever its type or
                        // extension, and nested folders are not opened further.
                        for (File file1 : listFile1) {
                            String sub_folderName = file1.getParent();
                            String sub_childName = file1.getPath().substring(file1.getPath().lastIndexOf("/") + 1);
                            Image subImage = new Image();
                            subImage.isDirectory=false;
                            subImage.directory = sub_folderName;
                            subImage.id = 0;
                            subImage.name = sub_childName;
                            subImage.folderName = folderName;
                            subImage.folderPath = sub_folderName;
                            subImage.path = file1.getPath();
                            subImage.oldpath = "";
                            subImage.isSelected = false;
                            lstFile.add(subImage);
                        }

                        // File.listFiles has no fixed order, so the cover path taken from the
                        // first child is whichever entry the listing returned first.
                        if (lstFile.size() > 0) {
                            modal.setSubFile(lstFile);
                            modal.directory = image_directory;
                            modal.isDirectory = true;
                            modal.id = 0;
                            modal.name = folderName;
                            modal.folderName = folderName;
                            modal.folderPath = files.getPath();
                            modal.path = lstFile.get(0).path;
                            // for videos, oldpath carries the duration text
                            modal.oldpath = getDuration(modal.path);
                            modal.isSelected = false;
                            filecontent.add(modal);
                        } else {
                            // Reached only when listFiles gave no entries, so the folder is empty
                            // and delete can remove it; the boolean result is not checked.
                            files.delete();
                            Log.e(TAG, "Delete Empty Directory: "+image_directory);
                        }
                    } else {
                        // For a loose file, folderName is the name of the scanned root itself,
                        // taken from its parent path.
                        String childName = files.getPath().substring(files.getPath().lastIndexOf("/") + 1);
                        File file2 = new File(files.getParent());
                        String folderName = file2.getPath().substring(file2.getPath().lastIndexOf("/") + 1);
                        if (childName.endsWith(".mp4") || childName.endsWith(".MP4") ||
                                childName.endsWith(".3gp") || childName.endsWith(".3GP") ||
                                childName.endsWith(".mkv") || childName.endsWith(".MKV")) {
                            Image image = new Image();
                            image.id = 0;
                            image.name = childName;
                            image.path = files.getPath();
                            image.folderName=folderName;
                            image.folderPath=file2.getPath();
                            image.oldpath = getDuration(files.getPath());
                            image.directory="";
                            image.isDirectory=false;
                            image.isSelected = false;
                            filecontent.add(image);
                        }

                    }
                }
            }
        }
        return filecontent;
    }

    /**
     * Same one-level scan as getHideVideoFiles, but over Utills.SDCARD_PATH_IMAGE, and loose files
     * are kept for .jpg, .jpeg, .png and .gif.
     */
    public ArrayList<Image> getHideImageFiles(FragmentActivity fragmentActivity){
        preferenc= new Preferenc(fragmentActivity);
        ArrayList<Image> filecontent = new ArrayList<>();
        File f = new File(Utills.SDCARD_PATH_IMAGE);
        File[] childrenFile = f.listFiles();
        if (childrenFile != null) {
            for (File files : childrenFile) {
                if (files != null) {
                    if (files.isDirectory()) {
                        Image modal = new Image();
                        String image_directory = files.getParent();
                        String folderName = files.getPath().substring(files.getPath().lastIndexOf("/") + 1);
                        ArrayList<Image> lstFile = new ArrayList<>();
                        File[] listFile1 = files.listFiles();
                        for (File file1 : listFile1) {
                            String sub_folderName = file1.getParent();
                            String sub_childName = file1.getPath().substring(file1.getPath().lastIndexOf("/") + 1);
                            Image subImage = new Image();
                            subImage.isDirectory=false;
                            subImage.directory = sub_folderName;
                            subImage.id = 0;
                            subImage.name = sub_childName;
                            subImage.folderName = folderName;
                            subImage.folderPath = sub_folderName;
                            subImage.path = file1.getPath();
                            subImage.oldpath = "";
                            subImage.isSelected = false;
                            lstFile.add(subImage);
                        }

                        if (lstFile.size() > 0) {
                            modal.setSubFile(lstFile);
                            modal.directory = image_directory;
                            modal.isDirectory = true;
                            modal.id = 0;
                            modal.name = folderName;
                            modal.folderName = folderName;
                            modal.folderPath = files.getPath();
                            modal.path = lstFile.get(0).path;
                            // Unlike the video scan, a folder entry here stores its own folder
                            // path in oldpath rather than a duration.
                            modal.oldpath = files.getPath();
                            modal.isSelected = false;
                            filecontent.add(modal);
                        } else {
                            files.delete();
                            Log.e(TAG, "Delete Empty Directory: "+image_directory);
                        }
                    } else {
                        String childName = files.getPath().substring(files.getPath().lastIndexOf("/") + 1);
                        File file2 = new File(files.getParent());
                        String folderName = file2.getPath().substring(file2.getPath().lastIndexOf("/") + 1);
                        // Matching is case-sensitive per suffix, so only all-lower and all-upper
                        // forms pass; "a.Jpg" is dropped.
                        if (childName.endsWith(".jpg") || childName.endsWith(".JPG") ||
                                childName.endsWith(".jpeg") || childName.endsWith(".JPEG") ||
                                childName.endsWith(".png") || childName.endsWith(".PNG")||
                                childName.endsWith(".gif") || childName.endsWith(".GIF")) {
                            Image image = new Image();
                            image.id = 0;
                            image.name = childName;
                            image.path = files.getPath();
                            image.folderName=folderName;
                            image.folderPath=file2.getPath();
                            image.oldpath = "";
                            image.directory="";
                            image.isDirectory=false;
                            image.isSelected = false;
                            filecontent.add(image);
                        }

                    }
                }
            }
        }
        return filecontent;
    }

    /**
     * Flattens folder_path into one list with no folder entries. Children of each subfolder are
     * added, and children of their subfolders are added too, without any extension filter. Loose
     * files at the top level pass an image or video extension check that omits .gif.
     */
    public ArrayList<Image> recoverImage(Activity fragmentActivity, String folder_path) {
        ArrayList<Image> filecontent = new ArrayList<>();
        File file = new File(folder_path);
        File[] listFile = file.listFiles();
        if (listFile != null) {
            for (File files : listFile) {
                if (files != null) {
                    // Every entry found under this subfolder, at any of the two depths, gets this
                    // top-level name as folderName. For example, "/x/H/Trip/Day1/b.mp4" has
                    // folderName "Trip" and folderPath "/x/H/Trip/Day1".
                    if (files.isDirectory()) {
                        String folderName = files.getPath().substring(files.getPath().lastIndexOf("/") + 1);
                        File[] listFile2 = files.listFiles();
                        for (File file3 : listFile2) {
                            if (file3.isDirectory()) {
                                File[] listFile3 = file3.listFiles();
                                // Entries at this depth are added as they are, even if they are
                                // folders themselves, and are marked isDirectory false.
                                for (File file4 : listFile3) {
                                    Image subImage = new Image();
                                    String sub_folderName = file4.getParent();
                                    String sub_childName = file4.getPath().substring(file4.getPath().lastIndexOf("/") + 1);
                                    subImage.isDirectory=false;
                                    subImage.directory = sub_folderName;
                                    subImage.id = 0;
                                    subImage.name = sub_childName;
                                    subImage.folderName = folderName;
                                    subImage.folderPath = sub_folderName;
                                    subImage.path = file4.getPath();
                                    subImage.oldpath = "";
                                    subImage.isSelected = false;
                                    filecontent.add(subImage);
                                }
                            } else {
                                // A plain file directly in the subfolder, so folderPath and
                                // directory are that subfolder, for example "/x/H/Trip".
                                Image subImage = new Image();
                                String sub_folderName = file3.getParent();
                                String sub_childName = file3.getPath().substring(file3.getPath().lastIndexOf("/") + 1);
                                subImage.isDirectory=false;
                                subImage.directory = sub_folderName;
                                subImage.id = 0;
                                subImage.name = sub_childName;
                                subImage.folderName = folderName;
                                subImage.folderPath = sub_folderName;
                                subImage.path = file3.getPath();
                                subImage.oldpath = "";
                                subImage.isSelected = false;
                                filecontent.add(subImage);
                            }
                        }
                    } else {
                        String childName = files.getPath().substring(files.getPath().lastIndexOf("/") + 1);
                        File file2 = new File(files.getParent());
                        String folderName = file2.getPath().substring(file2.getPath().lastIndexOf("/") + 1);
                        if (childName.endsWith(".jpg") || childName.endsWith(".JPG") ||
                                childName.endsWith(".jpeg") || childName.endsWith(".JPEG") ||
                                childName.endsWith(".png") || childName.endsWith(".PNG") ||
                                childName.endsWith(".mp4") || childName.endsWith(".MP4") ||
                                childName.endsWith(".3gp") || childName.endsWith(".3GP") ||
                                childName.endsWith(".mkv") || childName.endsWith(".MKV")) {
                            Image image = new Image();
                            image.id = 0;
                            image.name = childName;
                            image.path = files.getPath();
                            image.folderName=folderName;
                            image.folderPath=file2.getPath();
                            image.oldpath = "";
                            image.directory="";
                            image.isDirectory=false;
                            image.isSelected = false;
                            filecontent.add(image);
                        }

                    }
                }

            }
        }
        return filecontent;
    }

    /**
     * A video's length as minutes:seconds, with the hours in front from one hour on: 125000 ms
     * gives "02:05", 3725000 ms "01:02:05". It is "" when the file is no playable video or has
     * no duration.
     */
    protected String getDuration(String path) {
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(getActivity(), Uri.fromFile(new File(path)));
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Released before parsing, so a parse failure below does not leave the retriever open.
            retriever.release();
            // A missing duration comes back as null and a null or non-numeric value makes
            // parseLong throw, which the catch turns into "".
            long millis = Long.parseLong(time);
            long hours = TimeUnit.MILLISECONDS.toHours(millis);
            // Each unit is truncated, not rounded: 59999 ms gives 0 hours, 0 minutes and 59
            // seconds, so "00:59".
            return hours > 0 ? String.format("%02d:%02d:%02d", hours, TimeUnit.MILLISECONDS.toMinutes(millis) % 60, TimeUnit.MILLISECONDS.toSeconds(millis) % 60)
                    : String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millis) % 60, TimeUnit.MILLISECONDS.toSeconds(millis) % 60);
        } catch (Exception e) {
            Log.e(TAG, "getDuration: " + e);
            return "";
        }
    }
}
