/*
 * Reveals its children with a height animation the first time content is shown. The view starts
 * invisible; showContent marks content as loaded and requests a layout, and onLayout then records
 * the natural height, forces the layout height to zero and, on a later pass that measures zero,
 * starts an ExpandAnimation toward the recorded height. The expanded flag is saved with the
 * instance state, so a restored view that was expanded skips the animation and is simply made
 * visible.
 */
package com.obvara.android.munizapp.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import app.logging.core.Log;

public class ExpandingLinearLayout extends LinearLayout {

    private int targetHeight;
    boolean animating = false;
    boolean expanded = false;
    private boolean contentLoaded = false;
    private boolean heightZeroed = false;
    Log logger = Log.getLog(this);
    private static String EXPANDED_STATE_KEY = "com.obvara.android.munizapp.util.STATE_IS_EXPANDED";
    Handler handler = new Handler();


    public ExpandingLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(View.INVISIBLE);
    }

    private void animateExpand(int targetHeight) {
        animating = true;
        setVisibility(VISIBLE);
        Animation animation = new ExpandAnimation(this, targetHeight);

        // Ten milliseconds per density-independent pixel, truncated before multiplying: 301 px at
        // density 2.0 gives 150 dp and 1500 ms.
        int duration = (int) (targetHeight / getContext().getResources().getDisplayMetrics().density) * 10;
        animation.setDuration(duration);
        startAnimation(animation);

    }

    public void showContent() {
        if (!expanded) {
            setContentLoaded(true);
            requestLayout();
        } else {
            setVisibility(VISIBLE);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Remember the laid-out height, collapse to zero, then animate back up to it
        if (!expanded && !animating && contentLoaded) {
            int height = b - t;
            logger.debug("ExpandingLinearLayout height: " + height);

            // heightZeroed lets this capture run once, so the zero-height pass that follows cannot
            // overwrite targetHeight.
            if (!heightZeroed && height != 0) {
                targetHeight = height;
                getLayoutParams().height = 0;
                logger.debug("ExpandingLinearLayout height set to 0");
                heightZeroed = true;
                new Thread(new DelayedLayoutRunnable(this)).start();
            }

            if (heightZeroed && height == 0) {
                animateExpand(targetHeight);
            }
        }
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // A missing key reads as false.
            expanded = bundle.getBoolean(EXPANDED_STATE_KEY);
            super.onRestoreInstanceState(bundle.getParcelable("instanceState"));

        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("instanceState", super.onSaveInstanceState());
        bundle.putBoolean(EXPANDED_STATE_KEY, expanded);
        return bundle;
    }

    public void setContentLoaded(boolean contentLoaded) {
        this.contentLoaded = contentLoaded;
    }

    @Override
    public void setVisibility(int visibility) {
        // Any value other than VISIBLE or INVISIBLE is logged as gone.
        String stateStr = visibility == View.VISIBLE ? "visible" : visibility == INVISIBLE ? "invisible" : "gone";
        logger.debug("ExpandingLinearLayout setVisibility(" + stateStr + ")");
        super.setVisibility(visibility);
    }
}
