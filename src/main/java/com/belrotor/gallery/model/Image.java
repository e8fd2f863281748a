package com.belrotor.gallery.model;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * One picture or video, or (isDirectory) a folder of hidden files whose entries are in subFile.
 * For videos, oldpath carries the duration text.
 */
public class Image {
    public long id;
    public String name;
    public String path;
    public String oldpath;
    public String directory;
    public String folderName;
    public String folderPath;
    public boolean isSelected;
    public boolean isDirectory;
    private ArrayList<Image> subFile;

    public Image() {
    }

    public Image(long id, String name, String path, String oldpath, String directory, boolean isSelected) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.oldpath = oldpath;
        this.directory = directory;
        this.isSelected = isSelected;
    }

    public ArrayList<Image> getSubFile() {
        return subFile;
    }

    public void setSubFile(ArrayList<Image> subFile) {
        this.subFile = subFile;
    }

    public Date getModified_date() {
        return new Date(new File(path).lastModified());
    }
}
