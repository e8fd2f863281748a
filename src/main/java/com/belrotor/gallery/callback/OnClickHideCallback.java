/*
 * Click listener over four types; onClickMore takes C and D in swapped order.
 */
package com.belrotor.gallery.callback;

public interface OnClickHideCallback<A, B, C, D> {
    void onClickCallBack(A a, B b, C c, D d);

    void onLongClickCallBack(A a, B b, C c, D d);

    void onClickMore(A a, B b, D d, C c);
}
