package com.belrotor.gallery.model;

import java.util.ArrayList;

/**
 * One album offered as the target of a move or copy.
 */
public class DialogAlbum {
    public String id;
    public String foldername;
    public String folderPath;
    public String coverThumb;
    public String bucket_id;
    public ArrayList<String> pathlist;
}
