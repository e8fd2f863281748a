/*
 * Shows the home screen's three tabs and puts the matching list fragment into R.id.tabContent
 * whenever a tab is selected. Each selection builds a fresh fragment and replaces the previous one
 * through the child fragment manager, so going back to a tab rebuilds its list. Reselecting the
 * current tab does nothing.
 */
package com.belrotor.gallery.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrotor.gallery.R;

/**
 * The home screen: tabs Photos, Videos and Albums. The chosen tab's fragment is created when the
 * tab is selected, so its onCreateView sets MainActivity.OpenTabnumber.
 */
public class FragmentHome extends Fragment {

    private TabLayout tabLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        tabLayout = rootView.findViewById(R.id.tabs);
        tabLayout.addTab(tabLayout.newTab().setText("Photos"));
        tabLayout.addTab(tabLayout.newTab().setText("Videos"));
        tabLayout.addTab(tabLayout.newTab().setText("Albums"));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // On recreation the child fragment manager restores the fragment that was in tabContent,
        // so only a first start shows Photos here.
        if (savedInstanceState == null) {
            showTab(0);
        }
        return rootView;
    }

    /**
     * Position 0 is Photos and 1 is Videos; any other value, which in practice is 2, is Albums.
     */
    private void showTab(int position) {
        Fragment fragment;
        if (position == 0) {
            fragment = AllImageFragment.newInstance();
        } else if (position == 1) {
            fragment = new AllVideoFragment();
        } else {
            fragment = AllAlbumFragment.newInstance();
        }
        getChildFragmentManager().beginTransaction().replace(R.id.tabContent, fragment).commit();
    }
}
