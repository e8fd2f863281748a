/*
 * Shows a grid of albums, each cell with a cover image, a folder name, an item count and a
 * selection overlay. The list, context, inflater, size and typeface fields come from
 * ImageAlbumGenericAdapter. An album named "Take Photo" has its cover loaded as an uncached GIF,
 * and every other cover is loaded from a file path. Clicks, long clicks and the more-details
 * button forward the full list and the position to the callback, and only a log line is written
 * when none is set.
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.ArrayList;

public class ImageAlbumAdapter extends ImageAlbumGenericAdapter<Album> {

    private static final String TAG = "ImageAlbumAdapter";
    /**
     * Null until setItemClickCallback runs. Each listener below checks for null before calling it.
     */
    private OnClickCallback<ArrayList<Album>, Integer, View> mSingleCallback;

    public ImageAlbumAdapter(Activity a, Context c, ArrayList<Album> albums) {
        super(a, c, albums);
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        // The font is read from assets on every bind and stored in the inherited typeface field,
        // which both text views use below.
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

        // Only the cover is resized here. The overlay keeps the size from its layout.
        viewHolder.imageView.getLayoutParams().width = size;
        viewHolder.imageView.getLayoutParams().height = size;

        // Each part of the row sits in its own try, so a failure in one, such as a null folder
        // name, is logged and the rest of the row is still drawn.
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
            // The count comes from the album's pathlist. For example, five paths show "(5)".
            viewHolder.txtCount.setText("(" + arrayList.get(position).pathlist.size() + ")");
            viewHolder.txtCount.setTypeface(typeface);
        } catch (Exception e) {
            Log.e(TAG, "getView: " + e);
        }

        try {
            // This album's cover is passed straight to Glide as given rather than wrapped as a
            // file Uri. It is decoded as a GIF with disk and memory caching off, so it is fetched
            // fresh on each bind.
            if (arrayList.get(position).getFoldername().equals("Take Photo")) {
                Glide.with(context)
                        .load(arrayList.get(position).getCoverThumb())
                        .asGif()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .placeholder(R.drawable.image_place_holder)
                        .into(viewHolder.imageView);
            } else {
                // Other covers are treated as file paths and center-cropped at a fixed 200 by 200,
                // with white showing until the load completes.
                Uri uri = Uri.fromFile(new File(arrayList.get(position).getCoverThumb()));
                Glide.with(context).load(uri).placeholder(R.color.white).override(200, 200).crossFade().centerCrop().into(viewHolder.imageView);
            }
        } catch (Exception e) {
            Log.e(TAG, "getView: " + e);
        }
        // The listeners are rebuilt on each bind so that a recycled row reports the position it
        // now shows.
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

        // Unlike a plain click, a long click is always reported as handled, even when no callback
        // is set.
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
