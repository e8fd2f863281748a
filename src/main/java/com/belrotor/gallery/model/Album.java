/*
 * Holds one album's name, folder, cover and file paths as public fields, plus a private type that
 * only setType changes.
 */
package com.belrotor.gallery.model;

import java.util.ArrayList;

/**
 * One MediaStore bucket: type 0 for a photo album, 1 for a video album.
 */
public class Album {
    public String id;
    public String foldername;
    public String folderPath;
    public String coverThumb;
    public String bucket_id;
    public ArrayList<String> pathlist;
    public boolean isSelected;
    /**
     * Neither constructor sets this, so it stays 0, a photo album, until setType is called.
     */
    private int type;

    public Album() {
    }

    public Album(String id, String foldername, String folderPath, String coverThumb, String bucket_id,
                 ArrayList<String> pathlist, boolean isSelected) {
        this.id = id;
        this.foldername = foldername;
        this.folderPath = folderPath;
        this.coverThumb = coverThumb;
        this.bucket_id = bucket_id;
        this.pathlist = pathlist;
        this.isSelected = isSelected;
    }

    public String getFoldername() {
        return foldername;
    }

    public String getCoverThumb() {
        return coverThumb;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
