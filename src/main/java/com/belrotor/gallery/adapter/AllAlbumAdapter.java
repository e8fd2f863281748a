/*
 * Binds Album entries to square grid cells showing a cover thumbnail, folder name, item count and
 * a selection overlay, and sends cover taps, long presses and more-details taps to one
 * OnClickCallback. getView reads arrayList by position. The ValueFilter replaces arrayList with a
 * filtered list and calls notifyDataSetChanged, so it changes which albums every later getView
 * call shows. Until setItemClickCallback is called, taps only log an error.
 */
package com.belrotor.gallery.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrotor.gallery.R;
import com.belrotor.gallery.callback.OnClickCallback;
import com.belrotor.gallery.model.Album;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class AllAlbumAdapter extends ImageAlbumGenericAdapter<Album> implements Filterable {
    private static final String TAG = "AllAlbumAdapter";

    /**
     * Created lazily by getFilter and reused, so repeated filter calls share one ValueFilter
     * instance.
     */
    ValueFilter valueFilter;
    private OnClickCallback<ArrayList<Album>, Integer, View> mSingleCallback;

    public AllAlbumAdapter(Activity activity, Context context, ArrayList<Album> arrayList) {
        super(activity, context, arrayList);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The font is loaded from assets on every getView call and applied to both text views
        // below.
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Exo2-Medium.otf");

        ViewHolder viewHolder;
        // A null convertView means no recycled row is available, so the layout is inflated and its
        // child views are cached in a ViewHolder stored as the tag. Recycled rows reuse that
        // holder instead of searching the view hierarchy again.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.image_album_grid_row, null);
            viewHolder = new ViewHolder();
            viewHolder.imageView = convertView.findViewById(R.id.image_view_album_image);
            viewHolder.relativeLayout1 = convertView.findViewById(R.id.relativeLayout1);
            viewHolder.textView = convertView.findViewById(R.id.text_view_album_name);
            viewHolder.txtCount = convertView.findViewById(R.id.text_view_album_size);
            viewHolder.view = convertView.findViewById(R.id.view_alpha);
            viewHolder.btnMoreDetail = convertView.findViewById(R.id.btnMoreDetails);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The cell container is set to size by size pixels on every bind, so recycled rows also
        // pick up the current size.
        viewHolder.relativeLayout1.getLayoutParams().width = size;
        viewHolder.relativeLayout1.getLayoutParams().height = size;

        // Both branches are needed because rows are recycled: a row that showed the overlay for a
        // selected album must hide it when it is rebound to an unselected one.
        try {
            if (arrayList.get(position).isSelected) {
                viewHolder.view.setVisibility(View.VISIBLE);
            } else {
                viewHolder.view.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.e(TAG, "getView: " + e);
        }
        try {
            viewHolder.textView.setText(arrayList.get(position).getFoldername());
            viewHolder.textView.setTypeface(typeface);
        } catch (Exception e) {
            Log.e(TAG, "getView: " + e);
        }
        try {
            // Shows the number of paths in brackets; for example, an album with 12 entries in
            // pathlist displays "(12)".
            viewHolder.txtCount.setText("(" + arrayList.get(position).pathlist.size() + ")");
            viewHolder.txtCount.setTypeface(typeface);
        } catch (Exception e) {
            Log.e(TAG, "getView: " + e);
        }

        try {
            Glide
                    .with(context)
                    .load(arrayList.get(position).getCoverThumb()).placeholder(R.color.white).crossFade().centerCrop()
                    .into(viewHolder.imageView);
        } catch (Exception e) {
            Log.e(TAG, "getView: " + e);
        }

        // Listeners are attached again on each bind, so the position captured in the anonymous
        // class matches the album that a recycled row now shows.
        viewHolder.btnMoreDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSingleCallback != null)
                    mSingleCallback.onClickMore(arrayList, position, v);
                else
                    Log.e(TAG, "onClick: ");
            }
        });

        viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSingleCallback != null)
                    mSingleCallback.onClickCallBack(arrayList, position);
                else
                    Log.e(TAG, "onClick: ");
            }
        });

        viewHolder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mSingleCallback != null)
                    mSingleCallback.onLongClickCallBack(arrayList, position);
                else
                    Log.e(TAG, "onLongClick: ");
                // Returning true consumes the long press, so onClick does not also fire when the
                // finger lifts.
                return true;
            }
        });

        return convertView;
    }


    private static class ViewHolder {
        ImageView imageView, bucket_icon, view;
        ImageView btnMoreDetail;
        TextView textView, txtCount;
        RelativeLayout relativeLayout1;
    }

    public void setItemClickCallback(final OnClickCallback listener) {
        this.mSingleCallback = listener;
    }


    @Override
    public Filter getFilter() {
        if (valueFilter == null) {
            valueFilter = new ValueFilter();
        }
        return valueFilter;
    }

    /**
     * Matching is a case-insensitive substring search on folder names. With constraint "cam",
     * "Camera" becomes "CAMERA", which contains "CAM", so it matches, while "Downloads" does not.
     * Android's Filter runs performFiltering off the UI thread and publishResults on it.
     */
    private class ValueFilter extends android.widget.Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            if (constraint != null && constraint.length() > 0) {
                ArrayList<Album> filterList = new ArrayList<>();
                for (int i = 0; i < mStringFilterList.size(); i++) {

                    if ((mStringFilterList.get(i).foldername.toUpperCase()).contains(constraint.toString().toUpperCase())) {
                        // Each match is added as a new Album built from the source entry's fields,
                        // including its pathlist and isSelected values.
                        Album album = new Album(mStringFilterList.get(i).id, mStringFilterList.get(i).foldername, mStringFilterList.get(i).folderPath, mStringFilterList.get(i).coverThumb, mStringFilterList.get(i).bucket_id, mStringFilterList.get(i).pathlist, mStringFilterList.get(i).isSelected);
                        filterList.add(album);
                    }
                }
                results.count = filterList.size();
                results.values = filterList;
            } else {
                results.count = mStringFilterList.size();
                results.values = mStringFilterList;
            }
            return results;

        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // Replacing arrayList is what makes the grid show the filtered albums;
            // notifyDataSetChanged then makes the view request its rows again.
            arrayList = (ArrayList<Album>) results.values;
            notifyDataSetChanged();

        }
    }

}
