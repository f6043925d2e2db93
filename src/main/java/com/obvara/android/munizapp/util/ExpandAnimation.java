/*
 * Grows an ExpandingLinearLayout's height from zero toward targetHeight as the animation runs. At
 * the end it switches to WRAP_CONTENT and marks the layout expanded and no longer animating.
 */
package com.obvara.android.munizapp.util;

import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

class ExpandAnimation extends Animation {
	final ExpandingLinearLayout layout;
	final int targetHeight;

	ExpandAnimation(ExpandingLinearLayout layout, int targetHeight) {
		this.layout = layout;
		this.targetHeight = targetHeight;
	}

	@Override
	protected void applyTransformation(float interpolatedTime,
			Transformation t) {
		// if the animation hasn't finished
		if (interpolatedTime != 1) {
			// For example, targetHeight 200 at interpolatedTime 0.25 gives a height of 50.
			layout.getLayoutParams().height = (int) (targetHeight * interpolatedTime);
		} else {
			layout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

			layout.expanded = true;
			layout.animating = false;
		}

		layout.requestLayout();
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}
}
