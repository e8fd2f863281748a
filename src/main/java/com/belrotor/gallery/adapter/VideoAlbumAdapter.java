/*
 * Shows a grid of video albums, each cell with a cover, folder name, item count and selection
 * overlay, on a list and view fields inherited from VideoAlbumGenericAdapter. Rows are reused
 * through a ViewHolder in the view tag. Each bind loads the cover from a file path through Glide
 * and attaches click, long-click and more-details listeners. The listeners pass the whole album
 * list and the position to the callback, and only log when none is set.
 */
package com.belrotor.gallery.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrotor.gallery.R;
import com.belrotor.gallery.callback.OnClickCallback;
import com.belrotor.gallery.model.Album;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

public class VideoAlbumAdapter extends VideoAlbumGenericAdapter<Album> {

    private static final String TAG = "VideoAlbumAdapter";
    /**
     * Null until setItemClickCallback runs. Each listener checks for null before calling it.
     */
    private OnClickCallback<ArrayList<Album>, Integer, View> mSingleCallback;

    public VideoAlbumAdapter(Activity a, Context c, ArrayList<Album> albums) {
        super(a, c, albums);
    }


    public View getView(final int position, View convertView, ViewGroup parent) {
        // The font is read from assets on each bind into the inherited typeface field, which both
        // text views use.
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Exo2-Medium.otf");

        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.image_album_grid_row, null);
            viewHolder = new ViewHolder();
            viewHolder.imageView = convertView.findViewById(R.id.image_view_album_image);
            viewHolder.textView = convertView.findViewById(R.id.text_view_album_name);
            viewHolder.txtCount = convertView.findViewById(R.id.text_view_album_size);
            viewHolder.view = convertView.findViewById(R.id.view_alpha);
            viewHolder.btnMoreDetail = convertView.findViewById(R.id.btnMoreDetails);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Only the cover follows size. The overlay keeps its layout size.
        viewHolder.imageView.getLayoutParams().width = size;
        viewHolder.imageView.getLayoutParams().height = size;

        // Each part is guarded separately, so a bad album field is logged while the rest of the
        // row still binds. The count is the pathlist size. For example, two paths show "(2)".
        try {
            viewHolder.txtCount.setText("(" + arrayList.get(position).pathlist.size() + ")");
            viewHolder.txtCount.setTypeface(typeface);
        } catch (Exception e) {
            Log.e(TAG, "getView: " + e);
        }

        try {
            viewHolder.textView.setText(arrayList.get(position).getFoldername());
            viewHolder.textView.setTypeface(typeface);

        } catch (Exception e) {
            Log.e(TAG, "getView: " + e);
        }

        // Visibility is set in both branches because a recycled row may still show another album's
        // selection.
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
            // The cover path is wrapped as a file Uri, so a null cover path throws and the error
            // is logged and printed. Decoding uses a fixed 200 by 200.
            Uri uri = Uri.fromFile(new File(arrayList.get(position).getCoverThumb()));
            Glide.with(context).load(uri).placeholder(R.color.white).override(200, 200).crossFade().centerCrop().into(viewHolder.imageView);
        } catch (Exception e) {
            Log.e(TAG, "getView: " + e);
            e.printStackTrace();
        }


        // The listeners are rebuilt on each bind so that recycled rows report their current
        // position.
        viewHolder.btnMoreDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSingleCallback != null) {
                    mSingleCallback.onClickMore(arrayList, position, v);
                } else {
                    Log.e(TAG, "onClick: ");
                }
            }
        });

        viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSingleCallback != null) {
                    mSingleCallback.onClickCallBack(arrayList, position);
                } else {
                    Log.e(TAG, "onClick: ");
                }
            }
        });

        viewHolder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mSingleCallback != null) {
                    mSingleCallback.onLongClickCallBack(arrayList, position);
                } else {
                    Log.e(TAG, "onLongClick: ");
                }
                // true consumes the long press, so no click follows it.
                return true;
            }
        });

        return convertView;
    }


    /**
     * Takes a raw type and stores it unchecked into the generic field.
     */
    public void setItemClickCallback(OnClickCallback singleCallback) {
        this.mSingleCallback = singleCallback;
    }

    private static class ViewHolder {

        ImageView imageView;
        TextView textView;
        TextView txtCount;
        ImageView view;
        ImageView btnMoreDetail;
    }

}
