/*
 * Hands a sorted list of Album objects to a listener through Sorting.
 */
package com.belrotor.gallery.callback;

import com.belrotor.gallery.model.Album;

import java.util.ArrayList;

public interface AlbumSortingCallBack {
    void Sorting(ArrayList<Album> list);
}
