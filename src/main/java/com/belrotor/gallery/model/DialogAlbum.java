package com.belrotor.gallery.model;

/**
 * One album offered as the target of a move or copy; the fields are Album's.
 */
public class DialogAlbum extends Album {
}
