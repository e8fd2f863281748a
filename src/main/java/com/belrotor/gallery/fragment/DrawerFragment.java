/*
 * Builds the navigation drawer's three text entries and routes their taps. The hidden-photo and
 * hidden-video entries start PinLock with an "activityname" extra that names the screen to open.
 * Every tap, Gallery included, then closes the drawer. The DrawerLayout to close arrives through
 * setUpDrawer, so the hosting screen must call setUpDrawer before any entry can be tapped; until
 * then mDrawerLayout is null.
 */
package com.belrotor.gallery.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrotor.gallery.R;
import com.belrotor.gallery.activity.PinLock;

/**
 * The navigation drawer's entries: the gallery home and, through PinLock, the hidden photos and
 * hidden videos.
 */
public class DrawerFragment extends Fragment implements View.OnClickListener {

    /**
     * Set only by setUpDrawer and used by onClick to close the drawer after each tap.
     */
    private DrawerLayout mDrawerLayout;
    private TextView txtGallery, txtHiddenPhotos, txtHiddenVideos;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_drawer, container, false);
        txtGallery = rootView.findViewById(R.id.txtDrawerGallery);
        txtHiddenPhotos = rootView.findViewById(R.id.txtDrawerHiddenPhotos);
        txtHiddenVideos = rootView.findViewById(R.id.txtDrawerHiddenVideos);
        txtGallery.setOnClickListener(this);
        txtHiddenPhotos.setOnClickListener(this);
        txtHiddenVideos.setOnClickListener(this);
        return rootView;
    }

    public void setUpDrawer(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        mDrawerLayout = drawerLayout;
    }

    @Override
    public void onClick(View view) {
        // Gallery has no case of its own, so it falls through to the close below like the other
        // two entries.
        switch (view.getId()) {
            case R.id.txtDrawerHiddenPhotos:
                openPinLock("HiddenPhotos");
                break;
            case R.id.txtDrawerHiddenVideos:
                openPinLock("HiddenVideos");
                break;
        }
        /* "Gallery" only closes the drawer: the home is already shown */
        mDrawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * The screen name travels as the "activityname" extra, either "HiddenPhotos" or
     * "HiddenVideos". onClick closes the drawer as soon as this call returns.
     */
    private void openPinLock(String activityName) {
        Intent intent = new Intent(getActivity(), PinLock.class);
        intent.putExtra("activityname", activityName);
        startActivity(intent);
    }
}
