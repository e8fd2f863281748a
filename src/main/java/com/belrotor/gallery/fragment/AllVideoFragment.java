/*
 * Video tab of MainActivity. onCreateView sets up MainActivity's shared toolbar buttons, and
 * onStart asks for storage permission. A grant loads the list and registers a MediaStore observer
 * that reloads it on each change until onStop removes it. loadVideos refills the static videos
 * list in place, resets the selection state and attaches a new adapter whose callbacks either play
 * a video or toggle its selection. Selection lives in each Image's isSelected flag, and
 * getSelected is static, so it can be called without a fragment instance.
 */
package com.belrotor.gallery.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.belrotor.gallery.R;
import com.belrotor.gallery.activity.MainActivity;
import com.belrotor.gallery.activity.VideoEditor;
import com.belrotor.gallery.adapter.InnerImageSelectAdapter;
import com.belrotor.gallery.callback.OnClickCallback;
import com.belrotor.gallery.model.Image;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists every mp4, 3gp and mkv video in the device's external MediaStore, newest first, with its
 * duration. Videos can be selected, searched, played and hidden (MainActivity.LockVideo reads
 * getSelected()).
 */
public class AllVideoFragment extends BaseFragment {

    private static final String TAG = "AllVideoFragment";
    /**
     * Request code checked in onRequestPermissionsResult to recognise this fragment's own request.
     */
    private static final int STORAGE_PERMISSION = 222;
    public static InnerImageSelectAdapter adapter;
    /**
     * Static, so it outlives the fragment's view; loadVideos clears and refills it rather than
     * replacing it, so references held to it stay current.
     */
    public static ArrayList<Image> videos = new ArrayList<>();
    /**
     * True while at least one video is selected; a tap then toggles selection instead of opening
     * the player.
     */
    private boolean isSingleSelection = false;
    /**
     * Remembers the Select All button's state between presses.
     */
    private boolean isSelectAll = false;
    private GridView gridView;
    private RelativeLayout hintMainPhotoLayout;
    /**
     * Non-null only between a granted permission result and onStop; the null check prevents
     * registering twice.
     */
    private ContentObserver observer;

    private final String[] projection = new String[]{
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.DATA};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_photo, container, false);
        MainActivity.OpenTabnumber = 1;
        hintMainPhotoLayout = rootView.findViewById(R.id.hintMainPhotoLayout);
        gridView = rootView.findViewById(R.id.grid_view_album_select);
        // The shared photo layout's loader and error text are hidden because loadVideos runs
        // synchronously.
        rootView.findViewById(R.id.loader).setVisibility(View.GONE);
        rootView.findViewById(R.id.text_view_error).setVisibility(View.INVISIBLE);

        // Reconfigures MainActivity's shared toolbar for this tab: Select All and unlock buttons
        // on, add-album and sort off, and Select All starting unselected.
        MainActivity.btnSelectAll.setVisibility(View.VISIBLE);
        MainActivity.btnSelectAll.setImageDrawable(getResources().getDrawable(R.drawable.ic_unselected));
        MainActivity.addAlbum.setVisibility(View.GONE);
        MainActivity.btnSort.setVisibility(View.GONE);
        MainActivity.btnUnLock.setVisibility(View.VISIBLE);
        MainActivity.btnSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Select All flips between all and none; isSingleSelection follows it, so taps
                // toggle selection while everything is selected and play videos again once all are
                // cleared.
                isSelectAll = !isSelectAll;
                isSingleSelection = isSelectAll;
                for (Image video : videos) {
                    video.isSelected = isSelectAll;
                }
                MainActivity.btnSelectAll.setImageDrawable(getResources().getDrawable(
                        isSelectAll ? R.drawable.ic_selected : R.drawable.ic_unselected));
                adapter.notifyDataSetChanged();
            }
        });
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Asked on every start; the system answers through onRequestPermissionsResult, which does
        // the loading, so the grid stays empty until a grant arrives.
        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only grantResults[0] is checked, the read permission as listed in the request; a denial
        // leaves the grid unchanged.
        if (requestCode == STORAGE_PERMISSION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (observer == null) {
                // Hiding deletes the rows of the video table, which reloads the grid.
                observer = new ContentObserver(new Handler()) {
                    @Override
                    public void onChange(boolean selfChange) {
                        loadVideos();
                    }
                };
                // With notifyForDescendants false, only changes reported on the video table URI
                // itself reach onChange.
                getActivity().getContentResolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, false, observer);
            }
            // Loads once directly, because the observer fires only on later changes.
            loadVideos();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Changes made while the fragment is stopped are not tracked; the next onStart requests
        // permission again and reloads.
        if (observer != null) {
            getActivity().getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
    }

    /**
     * Queries on the calling thread, which is the main thread both from the permission result and
     * from the observer's Handler, created on that thread.
     */
    private void loadVideos() {
        // Rows are gathered into temp first, so videos is cleared only after the whole query has
        // been read.
        ArrayList<Image> temp = new ArrayList<>();
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
                null, null, MediaStore.Video.Media.DATE_ADDED);
        // Sorted by DATE_ADDED ascending and read backwards, so the newest video comes first.
        if (cursor != null && cursor.moveToLast()) {
            do {
                String path = cursor.getString(cursor.getColumnIndex(projection[2]));
                // The extension is not lower-cased, so only all-lower or all-upper spellings
                // match: "clip.mp4" and "clip.MP4" pass, "clip.Mp4" does not.
                String ext = path.substring(path.lastIndexOf(".") + 1);
                if (new File(path).exists() && (ext.equals("mp4") || ext.equals("MP4") || ext.equals("3gp")
                        || ext.equals("3GP") || ext.equals("mkv") || ext.equals("MKV"))) {
                    // Id and name are read only for rows that pass; each is built with
                    // getDuration(path), the tag "Video" and isSelected false.
                    temp.add(new Image(cursor.getLong(cursor.getColumnIndex(projection[0])),
                            cursor.getString(cursor.getColumnIndex(projection[1])), path, getDuration(path), "Video", false));
                }
            } while (cursor.moveToPrevious());
        }
        if (cursor != null) {
            cursor.close();
        }
        // Clearing and refilling keeps the same list object, which the new adapter below also
        // receives.
        videos.clear();
        videos.addAll(temp);
        // A reload ends selection mode and resets Select All, since every Image is rebuilt
        // unselected.
        isSingleSelection = false;
        isSelectAll = false;

        // An empty result shows the hint layout in place of the grid.
        hintMainPhotoLayout.setVisibility(videos.isEmpty() ? View.VISIBLE : View.GONE);
        gridView.setVisibility(videos.isEmpty() ? View.GONE : View.VISIBLE);
        // A new adapter on every load, including each observer callback; the fourth argument is
        // true here, where AllImageActivity passes false.
        adapter = new InnerImageSelectAdapter(getActivity(), getActivity(), videos, true);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        boolean portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // A 1080-pixel portrait width gives 360-pixel cells in 3 columns; a 1920-pixel landscape
        // width gives 320-pixel cells in 6.
        adapter.setLayoutParams(metrics.widthPixels / (portrait ? 3 : 6));
        gridView.setNumColumns(portrait ? 3 : 6);
        gridView.setAdapter(adapter);
        adapter.setItemClickCallback(new OnClickCallback<ArrayList<Image>, Integer, View>() {
            @Override
            public void onClickCallBack(ArrayList<Image> list, Integer position) {
                // While any video is selected, a tap grows or shrinks the selection; otherwise it
                // plays the tapped video.
                if (isSingleSelection) {
                    selectSingleVideo(list, position);
                } else {
                    Intent click = new Intent(getActivity(), VideoEditor.class);
                    click.putExtra("imagePath", list.get(position).path);
                    // VideoEditor reads only "imagePath"; the count and position extras are the
                    // ones ImageEditor uses for its title.
                    click.putExtra("totalimage", list.size());
                    click.putExtra("currenrtPosition", position);
                    startActivity(click);
                }
            }

            @Override
            public void onLongClickCallBack(ArrayList<Image> list, Integer position) {
                // A long tap always toggles, which is how selection mode starts.
                selectSingleVideo(list, position);
            }

            @Override
            public void onClickMore(ArrayList<Image> list, Integer position, View view) {
            }
        });
    }

    private void selectSingleVideo(ArrayList<Image> list, int position) {
        list.get(position).isSelected = !list.get(position).isSelected;
        // Selection mode ends by itself when the last selected video is cleared.
        isSingleSelection = getSelected().size() > 0;
        adapter.notifyDataSetChanged();
    }

    /**
     * Scans the static videos list, so it needs no instance; an empty result means nothing is
     * selected.
     */
    public static ArrayList<Image> getSelected() {
        ArrayList<Image> selected = new ArrayList<>();
        for (Image video : videos) {
            if (video.isSelected) {
                selected.add(video);
            }
        }
        return selected;
    }
}
