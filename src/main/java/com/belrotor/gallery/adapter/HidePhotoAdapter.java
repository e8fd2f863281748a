/*
 * Lists Image entries in a grid where each cell is either a single item or a directory, which is
 * shown with an overlay holding its name and sub-file count. Taps, long presses and more-details
 * taps go to an OnClickHideCallback, with a Boolean flag that tells the callback whether the entry
 * is a directory. Cell size comes from setLayoutParams and selection state from each Image's
 * isSelected flag. releaseResources drops the list, so the adapter must not be asked for rows
 * after that call.
 */
package com.belrotor.gallery.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrotor.gallery.R;
import com.belrotor.gallery.callback.OnClickHideCallback;
import com.belrotor.gallery.model.Image;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class HidePhotoAdapter extends BaseAdapter {
    private static final String TAG = "HidePhotoAdapter";
    private OnClickHideCallback<ArrayList<Image>,Integer,Boolean, View> mSingleCallback;
    protected ArrayList<Image> arrayList;
    protected Activity activity;
    protected Context context;
    /**
     * Side length in pixels for both the image and its selection overlay; it is 0 until
     * setLayoutParams is called.
     */
    protected int size;
    protected LayoutInflater layoutInflater;
    protected Typeface typeface;

    private static class ViewHolder {
        public RelativeLayout albumViewLayout;
        public TextView text_view_album_name;
        public ImageView hide_photo_row_image;
        public RelativeLayout hide_photo_row_image_view;
        ImageView btnMoreDetail;
        public TextView video_duration;
        public ImageView video_thumb;
        public TextView text_view_album_size;
    }

    public HidePhotoAdapter(Activity activity,Context context, ArrayList<Image> arrayList) {
        this.arrayList = arrayList;
        this.context = context;
        this.activity = activity;
        layoutInflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public void setLayoutParams( int size) {
        this.size = size;
    }

    /**
     * Sets the list, context and activity references to null. getCount and getView read arrayList,
     * so this call must come after the grid stops using the adapter.
     */
    public void releaseResources() {
        this.arrayList = null;
        this.context = null;
        this.activity=null;
    }

    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        final ViewHolder viewHolder;
        // New rows are inflated and their child views cached in a ViewHolder tag; recycled rows
        // fetch the cached holder instead.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.hide_photo_grid_row, null);
            viewHolder = new ViewHolder();
            viewHolder.hide_photo_row_image = convertView.findViewById(R.id.hide_photo_row_image);
            viewHolder.hide_photo_row_image_view = convertView.findViewById(R.id.view_alpha);
            viewHolder.albumViewLayout=convertView.findViewById(R.id.albumViewLayout);
            viewHolder.text_view_album_name=convertView.findViewById(R.id.text_view_album_name);
            viewHolder.text_view_album_size=convertView.findViewById(R.id.text_view_album_size);
            viewHolder.btnMoreDetail = convertView.findViewById(R.id.btnMoreDetails);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The image and its overlay get the same square size, so the overlay covers the whole
        // image.
        viewHolder.hide_photo_row_image.getLayoutParams().width = size;
        viewHolder.hide_photo_row_image.getLayoutParams().height = size;
        viewHolder.hide_photo_row_image_view.getLayoutParams().width = size;
        viewHolder.hide_photo_row_image_view.getLayoutParams().height = size;

        // Both branches are needed because a recycled row may still show the overlay from a
        // selected entry.
        if (arrayList.get(position).isSelected) {
            viewHolder.hide_photo_row_image_view.setVisibility(View.VISIBLE);
        } else {
            viewHolder.hide_photo_row_image_view.setVisibility(View.GONE);
        }

        Glide.with(context)
                .load(arrayList.get(position).path)
                .placeholder(R.color.white)
                .into(viewHolder.hide_photo_row_image);

        viewHolder.hide_photo_row_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Log.e(TAG, "onClick: " );
                    // For a directory, the callback receives the directory's sub-file list with
                    // the flag true; other entries pass the whole adapter list with false. Any
                    // exception thrown here is printed and swallowed, including one from a
                    // callback that was never set, so the tap then does nothing.
                    if(arrayList.get(position).isDirectory){
                        mSingleCallback.onClickCallBack(arrayList.get(position).getSubFile(),position,true,v);
                    }else {
                        mSingleCallback.onClickCallBack(arrayList, position,false,v);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The else branch hides the directory overlay, so a recycled row that showed a folder does
        // not keep that folder's name and count on a single item.
        if(arrayList.get(position).isDirectory){
            viewHolder.albumViewLayout.setVisibility(View.VISIBLE);
            viewHolder.text_view_album_size.setText("("+arrayList.get(position).getSubFile().size()+")");
            viewHolder.text_view_album_name.setText(arrayList.get(position).name);
        }else{
            viewHolder.albumViewLayout.setVisibility(View.GONE);
        }


        viewHolder.hide_photo_row_image.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    Log.e(TAG, "onLongClick: ");
                    // Unlike the tap handler, the long press always passes the full adapter list;
                    // only the flag differs between directories and single items.
                    if(arrayList.get(position).isDirectory){
                        mSingleCallback.onLongClickCallBack(arrayList,position,true,v);
                    }else {
                        mSingleCallback.onLongClickCallBack(arrayList, position,false,v);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Returning true consumes the long press, so a tap is not also delivered.
                return true;
            }
        });

        viewHolder.btnMoreDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes false as the last argument for every entry, whether or not it is a
                // directory.
                mSingleCallback.onClickMore(arrayList,position,v,false);
            }
        });
        return convertView;
    }


    public void setItemClickCallback(final OnClickHideCallback listener){
        this.mSingleCallback = listener;
    }

}
