/*
 * Shows Image entries as a grid of square thumbnails that Glide loads from each entry's path, with
 * the cell side set through setLayoutParams. Every getView call inflates a fresh row instead of
 * reusing convertView.
 */
package com.belrotor.gallery.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belrotor.gallery.R;
import com.belrotor.gallery.model.Image;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class DialogAlbumVideoAdapter extends BaseAdapter {
    ArrayList<Image> albumArrayList;
    Activity activity;
    /**
     * Cell side in pixels; it stays 0 until setLayoutParams is called.
     */
    protected int size;
    public class Holder {
        ImageView imgAlbumCover;
    }

    /**
     * Each instance has its own inflater, from the activity that created it.
     */
    private LayoutInflater inflater = null;

    public DialogAlbumVideoAdapter(Activity mainActivity, ArrayList<Image> temp) {
        this.albumArrayList = temp;
        this.activity = mainActivity;
        inflater = (LayoutInflater) mainActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return albumArrayList.size();
    }

    /**
     * Returns the position boxed as an Integer, not the Image, so callers must index
     * albumArrayList themselves.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public void setLayoutParams( int size) {
        this.size = size;
    }
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = new Holder();
        View rowView;
        rowView = inflater.inflate(R.layout.album_video_grid_row, null);
        holder.imgAlbumCover = rowView.findViewById(R.id.image_view_image_select);

        // Clears any pending Glide request on the view before the new load starts; the image is
        // decoded at 200 by 200 pixels and center-cropped into the cell.
        Glide.clear(holder.imgAlbumCover);
        Glide.with(activity)
                .load(albumArrayList.get(position).path)
                .placeholder(R.color.white)
                .override(200, 200)
                .crossFade()
                .centerCrop()
                .into(holder.imgAlbumCover);

        // Width and height are both set to size, so each thumbnail stays square.
        holder.imgAlbumCover.getLayoutParams().width=size;
        holder.imgAlbumCover.getLayoutParams().height=size;

        return rowView;
    }
}
