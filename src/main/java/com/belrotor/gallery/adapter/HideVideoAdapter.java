/*
 * Shows a grid of Image items as square thumbnails that Glide loads from each item's file path.
 * Each cell also carries a video badge with text and a selection overlay, and directory items get
 * an album caption with a child count. getView reuses rows through a ViewHolder kept in the view
 * tag and sizes the image and overlay to the side given to setLayoutParams. It routes clicks, long
 * clicks and the more-details button to the callback from setItemClickCallback, which must be set
 * before the user can tap. After releaseResources the adapter must not be asked for rows, because
 * its list is gone.
 */
package com.belrotor.gallery.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrotor.gallery.R;
import com.belrotor.gallery.callback.OnClickHideCallback;
import com.belrotor.gallery.model.Image;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

public class HideVideoAdapter extends android.widget.BaseAdapter {
    protected Activity activity;
    protected Context context;
    protected ArrayList<Image> arrayList;
    /**
     * Side length in pixels for the image and the overlay. It stays 0 until setLayoutParams is
     * called.
     */
    protected int size;
    protected Typeface typeface;
    protected LayoutInflater layoutInflater;
    /**
     * Null until setItemClickCallback runs. The generic slots carry the list, the position, a
     * directory flag and the tapped view.
     */
    private OnClickHideCallback<ArrayList<Image>, Integer, Boolean, View> mSingleCallback;


    /**
     * Keeps the caller's list by reference, so edits the caller makes show up after
     * notifyDataSetChanged.
     */
    public HideVideoAdapter(Activity a, Context c, ArrayList<Image> imageList) {
        arrayList = imageList;
        context = c;
        activity = a;
        layoutInflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return arrayList.size();
    }

    public Object getItem(int position) {
        return arrayList.get(position);
    }

    /**
     * The id is the position itself, so an id follows the slot and not the item when the list
     * changes.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * getView reapplies this value on each bind, so a new size reaches rows as they are next
     * drawn.
     */
    public void setLayoutParams(int s) {
        size = s;
    }

    /**
     * Drops the list and both contexts. getCount and getView dereference the list and context, so
     * no row may be requested afterwards.
     */
    public void releaseResources() {
        arrayList = null;
        context = null;
        activity = null;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means no row is free to recycle. The layout is inflated, and its
        // child lookups are done once and cached in the tag.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.hide_photo_grid_row, null);
            viewHolder = new ViewHolder();
            viewHolder.video_duration = convertView.findViewById(R.id.video_duration);
            viewHolder.video_thumb = convertView.findViewById(R.id.video_thumb);
            viewHolder.hide_photo_row_image = convertView.findViewById(R.id.hide_photo_row_image);
            viewHolder.hide_photo_row_image_view = convertView.findViewById(R.id.view_alpha);
            viewHolder.albumViewLayout = convertView.findViewById(R.id.albumViewLayout);
            viewHolder.text_view_album_name = convertView.findViewById(R.id.text_view_album_name);
            viewHolder.text_view_album_size = convertView.findViewById(R.id.text_view_album_size);
            viewHolder.btnMoreDetail = convertView.findViewById(R.id.btnMoreDetails);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The size is set on every bind because a recycled row may have been laid out before the
        // last setLayoutParams call.
        viewHolder.hide_photo_row_image.getLayoutParams().width = size;
        viewHolder.hide_photo_row_image.getLayoutParams().height = size;
        viewHolder.hide_photo_row_image_view.getLayoutParams().width = size;
        viewHolder.hide_photo_row_image_view.getLayoutParams().height = size;

        // Both branches set visibility explicitly, so a recycled row does not keep the previous
        // item's selection overlay.
        if (arrayList.get(position).isSelected) {
            viewHolder.hide_photo_row_image_view.setVisibility(View.VISIBLE);
        } else {
            viewHolder.hide_photo_row_image_view.setVisibility(View.GONE);
        }

        // The badge and text are shown for every item here, and the text comes from oldpath.
        viewHolder.video_thumb.setVisibility(View.VISIBLE);
        viewHolder.video_duration.setVisibility(View.VISIBLE);
        viewHolder.video_duration.setText(arrayList.get(position).oldpath);

        // new File throws on a null path, so every item needs a path.
        Uri uri = Uri.fromFile(new File(arrayList.get(position).path));
        // Decodes at a fixed 200 by 200, whatever the cell size, and shows white until the load
        // completes.
        Glide.with(context).load(uri).placeholder(R.color.white).override(200, 200).crossFade().centerCrop().into(viewHolder.hide_photo_row_image);

        if (arrayList.get(position).isDirectory) {
            viewHolder.albumViewLayout.setVisibility(View.VISIBLE);
            // The count is the size of the sub-file list. For example, three children show "(3)".
            viewHolder.text_view_album_size.setText("(" + arrayList.get(position).getSubFile().size() + ")");
            viewHolder.text_view_album_name.setText(arrayList.get(position).name);
        } else {
            viewHolder.albumViewLayout.setVisibility(View.GONE);
        }

        // A new listener is attached on each bind, so a recycled row reports the position it
        // currently shows.
        viewHolder.hide_photo_row_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A directory click hands over the directory's sub-file list with the flag
                    // true. A file click hands over the whole list with false. Any exception,
                    // including one from an unset callback, is caught and printed.
                    if (arrayList.get(position).isDirectory) {
                        mSingleCallback.onClickCallBack(arrayList.get(position).getSubFile(), position, true, v);
                    } else {
                        mSingleCallback.onClickCallBack(arrayList, position, false, v);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // A long click always passes the whole list, whether or not the item is a directory, and
        // only the flag differs.
        viewHolder.hide_photo_row_image.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    if (arrayList.get(position).isDirectory) {
                        mSingleCallback.onLongClickCallBack(arrayList, position, true, v);
                    } else {
                        mSingleCallback.onLongClickCallBack(arrayList, position, false, v);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Returning true consumes the long press, so no click follows when the finger is
                // lifted.
                return true;
            }
        });

        // Unlike the two listeners above, this call has no try, so the callback must already be
        // set when the button is tapped.
        viewHolder.btnMoreDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSingleCallback.onClickMore(arrayList, position, v, false);
            }
        });

        return convertView;
    }

    /**
     * Takes a raw type and stores it unchecked into the generic field.
     */
    public void setItemClickCallback(OnClickHideCallback onClickHideCallback) {
        this.mSingleCallback = onClickHideCallback;
    }

    private static class ViewHolder {
        public ImageView hide_photo_row_image;
        public RelativeLayout hide_photo_row_image_view;
        public RelativeLayout albumViewLayout;
        TextView video_duration;
        public ImageView video_thumb;
        public TextView text_view_album_size;
        public TextView text_view_album_name;
        ImageView btnMoreDetail;
    }


}
