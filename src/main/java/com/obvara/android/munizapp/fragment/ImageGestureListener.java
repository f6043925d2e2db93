package com.obvara.android.munizapp.fragment;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

class ImageGestureListener extends GestureDetector.SimpleOnGestureListener {
    final ImageFragment fragment;

    ImageGestureListener(ImageFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Returning true on down is required or the detector never receives the events that make up a
     * double tap.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        // we should consume down tap
        return true;
    }

    /**
     * Each double tap flips between CENTER_CROP and FIT_CENTER; any other scale type switches to
     * CENTER_CROP first.
     */
    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // toggle image between center crop and fit center scale types
        if (fragment.imageView.getScaleType() != ImageView.ScaleType.CENTER_CROP) {
            fragment.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            fragment.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }

        fragment.log.debug("center_crop");
        // end double tap here
        return true;
    }
}
