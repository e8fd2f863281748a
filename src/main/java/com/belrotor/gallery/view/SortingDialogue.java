package com.belrotor.gallery.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;

import com.belrotor.gallery.R;
import com.belrotor.gallery.callback.SortingCallBack;
import com.belrotor.gallery.model.Image;
import com.belrotor.gallery.utils.LoginPreferenceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Sorts pictures by name, date or size, ascending or descending. The choice made in the dialog is
 * saved under SortingName ("name", "date", "size") and SortingType ("asc", "desc").
 */
public class SortingDialogue {
    public static final String SortingName = "SortingName";
    public static final String SortingType = "SortingType";

    private static final Comparator<Image> BY_NAME = new Comparator<Image>() {
        @Override
        public int compare(Image a, Image b) {
            return a.name.compareToIgnoreCase(b.name);
        }
    };
    private static final Comparator<Image> BY_DATE = new Comparator<Image>() {
        @Override
        public int compare(Image a, Image b) {
            return a.getModified_date().compareTo(b.getModified_date());
        }
    };
    private static final Comparator<Image> BY_SIZE = new Comparator<Image>() {
        @Override
        public int compare(Image a, Image b) {
            return Long.compare(new File(a.path).length(), new File(b.path).length());
        }
    };

    private Activity activity;
    private ArrayList<Image> images;
    private SortingCallBack callBack;

    public SortingDialogue(Activity activity, ArrayList<Image> images, SortingCallBack callBack) {
        this.activity = activity;
        this.images = images;
        this.callBack = callBack;
    }

    public void ShowSortingDialogue() {
        showDialogue(activity, new Sortable() {
            @Override
            public void Sorting(String name, String type) {
                SortingDialogue.this.Sorting(name, type);
            }
        });
    }

    /** Sorts the list in place (left as it is for an empty or unknown key), then hands it to the callback. */
    public void Sorting(String name, String type) {
        sortList(images, name, type, BY_NAME, BY_DATE, BY_SIZE);
        callBack.Sorting(images);
    }

    /** A list sorted by the key and order chosen in the sort dialog. */
    interface Sortable {
        void Sorting(String name, String type);
    }

    /** Sorts list in place with the comparator of key name, reversed for "desc"; any other key leaves it as it is. */
    static <T> void sortList(ArrayList<T> list, String name, String type,
                             Comparator<T> byName, Comparator<T> byDate, Comparator<T> bySize) {
        Comparator<T> comparator = name.equals("name") ? byName : name.equals("date") ? byDate : name.equals("size") ? bySize : null;
        if (comparator != null) {
            Collections.sort(list, type.equals("desc") ? Collections.reverseOrder(comparator) : comparator);
        }
    }

    /** Shows the sort dialog with the saved choice checked; OK saves the new choice and sorts with it. */
    static void showDialogue(final Activity activity, final Sortable sortable) {
        final Dialog dialog = new Dialog(activity, R.style.ThemeWithCorners);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.sorting_dialog);
        dialog.setCancelable(true);

        final RadioGroup rgSortKey = dialog.findViewById(R.id.rgSortKey);
        final RadioGroup rgSortOrder = dialog.findViewById(R.id.rgSortOrder);
        String savedName = LoginPreferenceManager.GetStringData(activity, SortingName);
        if (savedName.equals("date")) {
            rgSortKey.check(R.id.rbSortDate);
        } else if (savedName.equals("size")) {
            rgSortKey.check(R.id.rbSortSize);
        } else {
            rgSortKey.check(R.id.rbSortName);
        }
        if (LoginPreferenceManager.GetStringData(activity, SortingType).equals("desc")) {
            rgSortOrder.check(R.id.rbSortDesc);
        } else {
            rgSortOrder.check(R.id.rbSortAsc);
        }

        dialog.findViewById(R.id.btnSortOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int key = rgSortKey.getCheckedRadioButtonId();
                String name = key == R.id.rbSortDate ? "date" : key == R.id.rbSortSize ? "size" : "name";
                String type = rgSortOrder.getCheckedRadioButtonId() == R.id.rbSortDesc ? "desc" : "asc";
                LoginPreferenceManager.SaveStringData(activity, SortingName, name);
                LoginPreferenceManager.SaveStringData(activity, SortingType, type);
                dialog.dismiss();
                sortable.Sorting(name, type);
            }
        });
        dialog.findViewById(R.id.btnSortCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
