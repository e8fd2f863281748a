/*
 * Hands a sorted list of Image objects to a listener through Sorting.
 */
package com.belrotor.gallery.callback;

import com.belrotor.gallery.model.Image;

import java.util.ArrayList;

public interface SortingCallBack {
    void Sorting(ArrayList<Image> list);
}
