package com.belrotor.gallery.helpers;

import android.os.Environment;

public class StorageHelper {

    /** True when external storage is mounted for reading and writing. */
    public static boolean isExternalStorageReadableAndWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
