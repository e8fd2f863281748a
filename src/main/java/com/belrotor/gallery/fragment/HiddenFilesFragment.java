/*
 * Lists the hidden photos or videos, lets the user step into a folder, opens a file, or moves a
 * file back out. loadFiles fetches the top list for the type given in the arguments. showList
 * builds a fresh adapter for whatever list is shown and wires hideCallback as its click handler.
 * topList and currentList together record whether a folder is open, which onBackPressed relies on.
 * Unhide looks the file up in the saved "oldPath" list, moves it, adds a MediaStore row and
 * reloads from the top.
 */
package com.belrotor.gallery.fragment;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrotor.gallery.R;
import com.belrotor.gallery.activity.ImageEditor;
import com.belrotor.gallery.activity.VideoEditor;
import com.belrotor.gallery.adapter.HidePhotoAdapter;
import com.belrotor.gallery.adapter.HideVideoAdapter;
import com.belrotor.gallery.callback.OnClickHideCallback;
import com.belrotor.gallery.model.Image;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;

/**
 * The hidden photos or hidden videos (argument "type": "photo" or "video"): a folder opens its
 * files, a file opens in ImageEditor / VideoEditor, and "Unhide" moves a file back to its old path.
 */
public class HiddenFilesFragment extends BaseFragment {

    private static final String TAG = "HiddenFilesFragment";
    /**
     * Read once from the arguments; any value other than "video" is treated as photos.
     */
    private String type;
    private GridView gridView;
    private TextView txtEmptyHint;
    private BaseAdapter adapter;
    /**
     * currentList is the list now in the grid. It differs from topList, by reference, only while a
     * folder's files are shown.
     */
    private ArrayList<Image> topList, currentList;

    public static HiddenFilesFragment newInstance(String type) {
        HiddenFilesFragment fragment = new HiddenFilesFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.hidden_files_fragment, container, false);
        type = getArguments().getString("type");
        gridView = rootView.findViewById(R.id.gridHiddenFiles);
        txtEmptyHint = rootView.findViewById(R.id.txtHiddenEmpty);
        setMyFont((ViewGroup) rootView);
        loadFiles();
        return rootView;
    }

    private void loadFiles() {
        if ("video".equals(type)) {
            topList = getHideVideoFiles(getActivity());
        } else {
            topList = getHideImageFiles(getActivity());
        }
        showList(topList);
    }

    private void showList(ArrayList<Image> list) {
        currentList = list;
        // Each cell is a third of the screen width; for example, 1080 px gives 360 px cells.
        int size = getResources().getDisplayMetrics().widthPixels / 3;
        if ("video".equals(type)) {
            HideVideoAdapter videoAdapter = new HideVideoAdapter(getActivity(), getContext(), list);
            videoAdapter.setLayoutParams(size);
            videoAdapter.setItemClickCallback(hideCallback);
            adapter = videoAdapter;
        } else {
            HidePhotoAdapter photoAdapter = new HidePhotoAdapter(getActivity(), getContext(), list);
            photoAdapter.setLayoutParams(size);
            photoAdapter.setItemClickCallback(hideCallback);
            adapter = photoAdapter;
        }
        gridView.setAdapter(adapter);
        // The hint shows only for an empty list, so an empty folder shows it too.
        txtEmptyHint.setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Returns true when a folder's files were shown and the top list is shown again.
     */
    public boolean onBackPressed() {
        // Compares references, not contents. showList stores the very list passed in, and
        // loadFiles shows topList itself, so right after a reload this returns false.
        if (currentList != topList) {
            showList(topList);
            return true;
        }
        return false;
    }

    private OnClickHideCallback<ArrayList<Image>, Integer, Boolean, View> hideCallback = new OnClickHideCallback<ArrayList<Image>, Integer, Boolean, View>() {
        @Override
        public void onClickCallBack(ArrayList<Image> list, Integer position, Boolean isDirectory, View view) {
            if (isDirectory) {
                /* list holds the folder's files */
                showList(list);
            } else {
                Intent intent = new Intent(getActivity(), "video".equals(type) ? VideoEditor.class : ImageEditor.class);
                intent.putExtra("imagePath", list.get(position).path);
                intent.putExtra("totalimage", list.size());
                // position indexes the list that was clicked, which may be a folder's files rather
                // than topList.
                intent.putExtra("currenrtPosition", position);
                startActivity(intent);
            }
        }

        @Override
        public void onLongClickCallBack(ArrayList<Image> list, Integer position, Boolean isDirectory, View view) {
            // Only the flag on the Image changes; notifyDataSetChanged then redraws the grid.
            list.get(position).isSelected = !list.get(position).isSelected;
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onClickMore(final ArrayList<Image> list, final Integer position, View view, Boolean flag) {
            PopupMenu popup = new PopupMenu(getActivity(), view);
            popup.getMenu().add("Unhide");
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // The menu holds only the "Unhide" item, so any item tap unhides.
                    unhide(list.get(position));
                    return true;
                }
            });
            popup.show();
        }
    };

    /* Moves the file back to the "oldPath" entry that ends with its name and registers it in MediaStore */
    private void unhide(Image image) {
        // Each entry is a full original path, such as ".../DCIM/Trip/e.jpg". The "/" in the match
        // keeps ".../be.jpg" from matching a file named "e.jpg". When two folders held the same
        // name, the first matching entry wins.
        ArrayList<String> oldPath = preferenc.getListString("oldPath");
        for (int i = 0; i < oldPath.size(); i++) {
            if (oldPath.get(i).endsWith("/" + image.name)) {
                File destination = new File(oldPath.get(i));
                // Recreates the original folder in case it was removed after the file was hidden,
                // so the move has somewhere to land.
                destination.getParentFile().mkdirs();
                try {
                    FileUtils.moveFile(new File(image.path), destination);
                } catch (IOException e) {
                    Log.e(TAG, "unhide: " + e);
                    Toast.makeText(getActivity(), "Could not unhide " + image.name, Toast.LENGTH_SHORT).show();
                    // On failure the entry stays in oldPath, so a later unhide can try again.
                    return;
                }
                boolean isVideo = "video".equals(type);
                Uri uri = isVideo ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DATA, destination.getPath());
                values.put(MediaStore.MediaColumns.MIME_TYPE, isVideo ? "video/*" : "image/*");
                values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis());
                // The new row lets MediaStore-based lists see the file again at its restored path.
                getActivity().getContentResolver().insert(uri, values);

                // The entry is removed only after the move succeeded, which keeps oldPath in step
                // with the files still hidden.
                oldPath.remove(i);
                preferenc.putListString("oldPath", oldPath);
                // Reloading shows the top list again, even when the file was unhidden from inside
                // a folder.
                loadFiles();
                return;
            }
        }
        // Reached when no saved path ends in the file's name; the file stays hidden.
        Toast.makeText(getActivity(), "Original path not found", Toast.LENGTH_SHORT).show();
    }
}
