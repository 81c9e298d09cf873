/*
 * Holder for the drawn image's edges in view pixels, written by ZoomImageView.updateImageBounds.
 */
package com.dalralio.lawyerapp.widget;

class ImageBounds {
    float left;
    float top;
    float right;
    float bottom;
    final ZoomImageView view;

    ImageBounds(ZoomImageView view) {
        this.view = view;
    }
}
