package com.belrotor.gallery.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.provider.DocumentFile;

import java.io.File;

public class Utills {
    private static final String SD_CARD_TREE_URI = "sdCardTreeUri";

    /** The hidden folders that hold hidden photos and videos; both end in "/". */
    public static String SDCARD_PATH_IMAGE;
    public static String SDCARD_PATH_VIDEO;

    static {
        String hidden = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.GalleryHide/";
        SDCARD_PATH_IMAGE = hidden + "Image/";
        SDCARD_PATH_VIDEO = hidden + "Video/";
    }

    /**
     * Deletes the file, through the storage tree granted by saveSdCardInfo when a plain delete
     * fails, then removes its MediaStore image or video row.
     */
    public static void deleteFile(Context context, File file) {
        if (!file.delete()) {
            Uri treeUri = Uri.parse(new Preferenc(context).getString(SD_CARD_TREE_URI));
            // A tree document id is "<volume>:<folder in that volume>", e.g. "primary:" or "1A2B-3C4D:DCIM".
            String docId = DocumentsContract.getTreeDocumentId(treeUri);
            String volume = docId.substring(0, docId.indexOf(':'));
            String treeRoot = volume.equals("primary") ? Environment.getExternalStorageDirectory().getAbsolutePath() : "/storage/" + volume;
            String treeFolder = docId.substring(docId.indexOf(':') + 1);
            if (treeFolder.length() > 0) {
                treeRoot += "/" + treeFolder;
            }
            DocumentFile document = DocumentFile.fromTreeUri(context, treeUri);
            for (String name : file.getAbsolutePath().substring(treeRoot.length() + 1).split("/")) {
                document = document.findFile(name);
            }
            document.delete();
        }
        String[] args = new String[]{file.getPath()};
        context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "=?", args);
        context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DATA + "=?", args);
    }

    /** Keeps the storage tree the user granted, for deleteFile. */
    public static void saveSdCardInfo(Context context, Uri treeUri) {
        new Preferenc(context).putString(SD_CARD_TREE_URI, treeUri.toString());
    }
}
