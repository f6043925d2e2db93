/*
 * Forwards every touch on the image to a GestureDetector and returns the detector's result, so the
 * view consumes only the events the detector handles.
 */
package com.obvara.android.munizapp.fragment;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class ImageTouchListener implements View.OnTouchListener {
    final ImageFragment fragment;
    final GestureDetector detector;

    ImageTouchListener(ImageFragment fragment, GestureDetector detector) {
        this.fragment = fragment;
        this.detector = detector;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // delegate touches to detector
        return detector.onTouchEvent(motionEvent);
    }
}
