/*
 * Three-event click listener; the shown grids use it with a list, a position and a View.
 */
package com.belrotor.gallery.callback;

public interface OnClickCallback<A, B, C> {
    void onClickCallBack(A a, B b);

    void onLongClickCallBack(A a, B b);

    void onClickMore(A a, B b, C c);
}
