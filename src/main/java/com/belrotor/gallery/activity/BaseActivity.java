/*
 * Shared base for the gallery's activities. onCreate loads the Exo2 font from assets into
 * typeface, which setMyFont applies later, so a subclass must call super.onCreate before
 * setMyFont. shareImage turns a list of Image paths into file URIs for the system chooser, and
 * rateDialog opens the store listing for this package.
 */
package com.belrotor.gallery.activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrotor.gallery.R;
import com.belrotor.gallery.model.Image;

import java.io.File;
import java.util.ArrayList;

/**
 * Shared helpers for the gallery's activities: the app font, sharing pictures and the rate dialog.
 */
public class BaseActivity extends AppCompatActivity {
    private static final String TAG = "BaseActivity";
    /**
     * Set once in onCreate and read by every setMyFont call.
     */
    private Typeface typeface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        typeface = Typeface.createFromAsset(getAssets(), "fonts/Exo2-Medium.otf");
    }

    /** Applies the app font to every TextView in the tree. */
    public void setMyFont(ViewGroup viewTree) {
        View view;
        for (int i = 0; i < viewTree.getChildCount(); ++i) {
            view = viewTree.getChildAt(i);
            // ViewGroups are checked first and recursed into, so nested layouts are covered;
            // Buttons and EditTexts are TextView subclasses and get the font too.
            if (view instanceof ViewGroup) {
                setMyFont((ViewGroup) view);
            } else if (view instanceof TextView)
                ((TextView) view).setTypeface(typeface);
        }
    }

    /**
     * Builds one file URI per Image path, in list order; an empty list still launches the chooser,
     * with no streams.
     */
    public void shareImage(ArrayList<Image> imagePath) {
        ArrayList<Uri> files = new ArrayList<Uri>();
        for (int i = 0; i < imagePath.size(); i++) {
            files.add(Uri.fromFile(new File(imagePath.get(i).path)));
        }
        // Any failure while launching, such as no app handling the intent, is printed and
        // swallowed, so the caller is never interrupted.
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.setType("image/*");
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
            startActivity(Intent.createChooser(shareIntent, "Share Image"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Asks the user to rate the app; yes opens its store page, no closes the dialog. */
    public void rateDialog() {
        new AlertDialog.Builder(this, R.style.MyAlertDialogStyle)
                .setTitle("Rate this app")
                .setMessage("Enjoying the gallery? Please take a moment to rate it.")
                .setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // The market scheme needs an installed store app; when none handles
                            // it, the catch logs the error instead of crashing.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                        } catch (ActivityNotFoundException e) {
                            Log.e(TAG, "rateDialog: no store app: " + e);
                        }
                    }
                })
                .setNegativeButton("No, thanks", null)
                .show();
    }
}
