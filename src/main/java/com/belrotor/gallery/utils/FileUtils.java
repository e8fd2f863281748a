package com.belrotor.gallery.utils;

import android.content.Context;
import android.text.format.Formatter;

import java.io.File;
import java.io.IOException;
import java.nio.file.StandardCopyOption;

public class FileUtils {

    /** Copies src to dst and returns dst; an existing dst is not replaced, the copy throws instead. */
    public static File copyFile(File src, File dst) throws IOException {
        org.apache.commons.io.FileUtils.copyFile(src, dst, StandardCopyOption.COPY_ATTRIBUTES);
        return dst;
    }

    public static String convertToHumanReadableSize(Context context, long size) {
        return Formatter.formatFileSize(context, size);
    }
}
