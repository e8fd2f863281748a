/*
 * Shows DialogAlbum entries as grid cells with a cover thumbnail, folder name and bracketed item
 * count, using the album grid row layout. Each getView call loads the font and inflates a new row,
 * so no row state carries over between positions. The cell size comes from setLayoutParams.
 */
package com.belrotor.gallery.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrotor.gallery.R;
import com.belrotor.gallery.model.DialogAlbum;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class DialogVideoAdapter extends BaseAdapter {
    ArrayList<DialogAlbum> albumArrayList;
    Activity activity;
    /**
     * Side of the cover image in pixels; it is 0 until setLayoutParams is called.
     */
    protected int size;
    public class Holder {
        TextView txtAlbumName;
        TextView txtCount;
        ImageView imgAlbumCover;
    }

    /**
     * Each instance has its own inflater, from the activity that created it.
     */
    private LayoutInflater inflater = null;
    private Typeface typeface;

    public DialogVideoAdapter(Activity mainActivity, ArrayList<DialogAlbum> temp) {
        this.albumArrayList = temp;
        this.activity = mainActivity;
        inflater = (LayoutInflater) mainActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return albumArrayList.size();
    }

    /**
     * Returns the position itself rather than the DialogAlbum at that position.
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
        // Loaded on every getView call and shared by the name and count text views.
        typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Exo2-Medium.otf");
        rowView = inflater.inflate(R.layout.image_album_grid_row, null);
        holder.txtAlbumName = rowView.findViewById(R.id.text_view_album_name);
        holder.imgAlbumCover = rowView.findViewById(R.id.image_view_album_image);
        holder.txtCount = rowView.findViewById(R.id.text_view_album_size);


        holder.txtAlbumName.setText(albumArrayList.get(position).foldername);
        holder.txtAlbumName.setTypeface(typeface);
        // For a folder whose pathlist holds 5 paths, this shows "(5)".
        holder.txtCount.setText("("+albumArrayList.get(position).pathlist.size()+")");
        holder.txtCount.setTypeface(typeface);

        // Cancels any pending load on the view, then fetches the cover thumbnail decoded at 200 by
        // 200 pixels and center-cropped.
        Glide.clear(holder.imgAlbumCover);
        Glide.with(activity)
                .load(albumArrayList.get(position).coverThumb)
                .placeholder(R.color.white)
                .override(200, 200)
                .crossFade()
                .centerCrop()
                .into(holder.imgAlbumCover);

        // Only the cover image is resized here; no other view in the row has its size changed.
        holder.imgAlbumCover.getLayoutParams().width=size;
        holder.imgAlbumCover.getLayoutParams().height=size;

        return rowView;
    }
}
