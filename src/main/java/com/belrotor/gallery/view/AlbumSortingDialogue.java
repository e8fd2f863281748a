package com.belrotor.gallery.view;

import android.app.Activity;

import com.belrotor.gallery.callback.AlbumSortingCallBack;
import com.belrotor.gallery.model.Album;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;

/**
 * SortingDialogue for albums: by folder name, folder date or number of items, with the same
 * dialog and the same saved keys.
 */
public class AlbumSortingDialogue implements SortingDialogue.Sortable {
    private static final Comparator<Album> BY_NAME = new Comparator<Album>() {
        @Override
        public int compare(Album a, Album b) {
            return a.foldername.compareToIgnoreCase(b.foldername);
        }
    };
    private static final Comparator<Album> BY_DATE = new Comparator<Album>() {
        @Override
        public int compare(Album a, Album b) {
            return Long.compare(new File(a.folderPath).lastModified(), new File(b.folderPath).lastModified());
        }
    };
    private static final Comparator<Album> BY_SIZE = new Comparator<Album>() {
        @Override
        public int compare(Album a, Album b) {
            return a.pathlist.size() - b.pathlist.size();
        }
    };

    private Activity activity;
    private ArrayList<Album> albums;
    private AlbumSortingCallBack callBack;

    public AlbumSortingDialogue(Activity activity, ArrayList<Album> albums, AlbumSortingCallBack callBack) {
        this.activity = activity;
        this.albums = albums;
        this.callBack = callBack;
    }

    public void ShowSortingDialogue() {
        SortingDialogue.showDialogue(activity, this);
    }

    /** Sorts the list in place (left as it is for an empty or unknown key), then hands it to the callback. */
    @Override
    public void Sorting(String name, String type) {
        SortingDialogue.sortList(albums, name, type, BY_NAME, BY_DATE, BY_SIZE);
        callBack.Sorting(albums);
    }
}
