/*
 * Common BaseAdapter for the gallery grids. Subclasses inherit count, item and id lookups over
 * arrayList, the cell size stored by setLayoutParams, and an inflater built from the context. Both
 * list fields start as the same list object.
 */
package com.belrotor.gallery.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Base of the grid adapters: arrayList holds the rows shown, mStringFilterList the full list that
 * a filter searches.
 */
public abstract class ImageAlbumGenericAdapter<T> extends BaseAdapter {
    protected ArrayList<T> arrayList;
    protected ArrayList<T> mStringFilterList;
    protected Activity activity;
    protected Context context;
    protected int size;
    protected LayoutInflater layoutInflater;
    protected Typeface typeface;

    public ImageAlbumGenericAdapter(Activity activity, Context context, ArrayList<T> arrayList) {
        this.arrayList = arrayList;
        // The same reference, not a copy: until a subclass assigns arrayList a new list, changes
        // made through one field are seen through the other.
        this.mStringFilterList = arrayList;
        this.activity = activity;
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public T getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so ids shift whenever rows are added or removed.
        return position;
    }

    public void setLayoutParams(int size) {
        // Only stored here; a cell size in pixels, such as 360 from AllImageActivity's 1080 / 3.
        this.size = size;
    }

    public void releaseResources() {
        // After this, getCount and getItem would throw, so call it only once no view uses this
        // adapter.
        arrayList = null;
        context = null;
        activity = null;
    }
}
