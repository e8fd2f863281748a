/*
 * Shows a grid of Image thumbnails that can be filtered by name. getView binds each reused row
 * with a size, a selection overlay, an optional video badge and a Glide-loaded image, and forwards
 * clicks and long clicks to the callback. getFilter supplies a ValueFilter that matches names
 * against mStringFilterList, inherited from InnerAlbumGenericAdapter, then swaps arrayList for the
 * matches and redraws. Callbacks get the current arrayList, so after filtering their positions
 * index the filtered list, not the full one.
 */
package com.belrotor.gallery.adapter;

import android.app.Activity;
import android.content.Context;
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
import com.belrotor.gallery.model.Image;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class InnerImageSelectAdapter extends InnerAlbumGenericAdapter<Image> implements Filterable {

    /**
     * Null until setItemClickCallback runs. Calls through it are wrapped in try, so an unset
     * callback only prints a stack trace.
     */
    private OnClickCallback<ArrayList<Image>, Integer, View> mSingleCallback;
    /**
     * Fixed at construction. When true, each video row shows the play badge and the oldpath text.
     */
    Boolean is_video = false;
    /**
     * Created lazily by getFilter and then reused for every later filter request.
     */
    ValueFilter valueFilter;

    /**
     * isVideo is unboxed in getView, so passing null throws there.
     */
    public InnerImageSelectAdapter(Activity a, Context c, ArrayList<Image> imageList, Boolean isVideo) {
        super(a, c, imageList);
        is_video = isVideo;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.image_grid_row, null);
            viewHolder = new ViewHolder();
            viewHolder.imageView = convertView.findViewById(R.id.image_view_image_select);
            viewHolder.video_duration = convertView.findViewById(R.id.video_duration);
            viewHolder.video_thumb = convertView.findViewById(R.id.video_thumb);
            viewHolder.view = convertView.findViewById(R.id.view_alpha);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Both the image and the overlay follow size, so the overlay covers exactly the thumbnail.
        viewHolder.imageView.getLayoutParams().width = size;
        viewHolder.imageView.getLayoutParams().height = size;
        viewHolder.view.getLayoutParams().width = size;
        viewHolder.view.getLayoutParams().height = size;
        try {
            if (arrayList.get(position).isSelected) {
                viewHolder.view.setVisibility(View.VISIBLE);
            } else {
                viewHolder.view.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.e("InnerAlbumGenericAdapte", "getView: " + e);
        }

        // Both the constructor flag and the item's directory must match. Writing "Video".equals
        // keeps a null directory from throwing. The else branch hides the badge again on recycled
        // rows.
        if (is_video && "Video".equals(arrayList.get(position).directory)) {
            viewHolder.video_thumb.setVisibility(View.VISIBLE);
            viewHolder.video_duration.setVisibility(View.VISIBLE);
            viewHolder.video_duration.setText(arrayList.get(position).oldpath);
        } else {
            viewHolder.video_thumb.setVisibility(View.GONE);
            viewHolder.video_duration.setVisibility(View.GONE);
        }

        try {
            // The path goes to Glide as a string, and the image is decoded at a fixed 150 by 150
            // with the placeholder drawable shown until it loads.
            Glide.with(context).load(arrayList.get(position).path).placeholder(R.drawable.image_place_holder).override(150,150).crossFade().centerCrop().into(viewHolder.imageView);
        } catch (Exception e) {
            Log.e("InnerAlbumGenericAdapte", "getView Size: " + e);
        }

        viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    mSingleCallback.onClickCallBack(arrayList, position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Returning true consumes the long press, so no click is fired as well.
        viewHolder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    mSingleCallback.onLongClickCallBack(arrayList, position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });

        return convertView;
    }

    /**
     * Each call returns the same filter instance, so repeated searches share it.
     */
    public Filter getFilter() {
        if (valueFilter == null) {
            valueFilter = new ValueFilter();
        }
        return valueFilter;
    }

    public void setItemClickCallback(OnClickCallback singleCallback) {
        this.mSingleCallback = singleCallback;
    }

    private static class ViewHolder {

        public ImageView imageView;
        public RelativeLayout view;
        TextView video_duration;
        public ImageView video_thumb;
    }

    private class ValueFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            if (constraint != null && constraint.length() > 0) {
                ArrayList<Image> filterList = new ArrayList<Image>();
                for (int i = 0; i < mStringFilterList.size(); i++) {
                    if (mStringFilterList.get(i).name.toUpperCase().contains(constraint.toString().toUpperCase())) {

                        // Matches are the items of mStringFilterList themselves, so selecting a
                        // filtered row selects the item in the full list.
                        filterList.add(mStringFilterList.get(i));

                    }
                }
                results.count = filterList.size();
                results.values = filterList;
            } else {
                // A null or empty query returns mStringFilterList itself, so arrayList becomes
                // that same list object again.
                results.count = mStringFilterList.size();
                results.values = mStringFilterList;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces the shown list with the result list, unchecked, and asks the grid to redraw
            // so positions now follow the new list.
            arrayList = (ArrayList<Image>) results.values;
            notifyDataSetChanged();
        }


    }
}
