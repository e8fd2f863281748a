/*
 * Full-screen host for the hidden-files list. onCreate titles the toolbar from the "type" extra
 * and adds HiddenFilesFragment for that type on first creation only. Back presses from the toolbar
 * button or the system go to the fragment first, and it may consume them.
 */
package com.belrotor.gallery.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.belrotor.gallery.R;
import com.belrotor.gallery.fragment.HiddenFilesFragment;

/**
 * Hosts HiddenFilesFragment for the extra "type" ("photo" or "video").
 */
public class HiddenFilesActivity extends BaseActivity {

    private Toolbar toolbar;
    private TextView btnHiddenBack, txtHiddenTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        /* Hide Below Statusbar */
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The fullscreen flag is set before super.onCreate and setContentView, so the window is
        // full screen from its first layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hidden_files_activity);

        String type = getIntent().getStringExtra("type");

        toolbar = findViewById(R.id.hidden_toolbar);
        btnHiddenBack = toolbar.findViewById(R.id.btnHiddenBack);
        txtHiddenTitle = toolbar.findViewById(R.id.txtHiddenTitle);
        // Only "video" gives the video title; any other value, including a missing extra, shows
        // the photo title.
        txtHiddenTitle.setText("video".equals(type) ? "Hidden Videos" : "Hidden Photos");
        btnHiddenBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        setSupportActionBar(toolbar);

        // On recreation the fragment manager restores the existing fragment, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.hiddenContent, HiddenFilesFragment.newInstance(type)).commit();
        }

        setMyFont(findViewById(android.R.id.content));
    }

    @Override
    public void onBackPressed() {
        /* Inside a hidden folder, back returns to the top list */
        HiddenFilesFragment fragment = (HiddenFilesFragment) getSupportFragmentManager().findFragmentById(R.id.hiddenContent);
        // A false from the fragment, or no fragment at all, falls through to the default back
        // handling, which closes this activity.
        if (fragment == null || !fragment.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
