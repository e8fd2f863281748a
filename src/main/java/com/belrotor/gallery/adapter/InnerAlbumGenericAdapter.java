/*
 * Adds nothing to ImageAlbumGenericAdapter: a separate abstract base whose constructor forwards
 * all three arguments.
 */
package com.belrotor.gallery.adapter;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;

public abstract class InnerAlbumGenericAdapter<T> extends ImageAlbumGenericAdapter<T> {
    public InnerAlbumGenericAdapter(Activity activity, Context context, ArrayList<T> arrayList) {
        super(activity, context, arrayList);
    }
}
