/*
 * Read-only full-screen viewer. onCreate takes the path, the zero-based position and the total
 * count from the intent, shows "position + 1 / total" in the toolbar, and lets Glide load the
 * picture into the ImageView.
 */
package com.belrotor.gallery.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrotor.gallery.R;
import com.bumptech.glide.Glide;

/**
 * Shows the picture at "imagePath" full screen, titled with its place ("currenrtPosition" + 1)
 * among "totalimage".
 */
public class ImageEditor extends BaseActivity {

    private Toolbar toolbar;
    private Button btnBack;
    private TextView toolbarTitle;
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_editor);

        String imagePath = getIntent().getStringExtra("imagePath");
        // Both counts default to 0 when their extra is missing, giving the title "1 / 0"; position
        // 4 of 12 shows "5 / 12".
        int currenrtPosition = getIntent().getIntExtra("currenrtPosition", 0);
        int totalimage = getIntent().getIntExtra("totalimage", 0);

        toolbar = findViewById(R.id.image_editor_toolbar);
        btnBack = toolbar.findViewById(R.id.image_editor_back);
        toolbarTitle = toolbar.findViewById(R.id.image_editor_title);
        toolbarTitle.setText((currenrtPosition + 1) + " / " + totalimage);
        setSupportActionBar(toolbar);
        // Hides the default title so only the custom toolbar text shows.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        imageView = findViewById(R.id.image_editor_image);
        // Glide loads and scales the picture off the main thread and ties the request to this
        // activity's lifecycle.
        Glide.with(this).load(imagePath).into(imageView);

        setMyFont(findViewById(android.R.id.content));
    }
}
