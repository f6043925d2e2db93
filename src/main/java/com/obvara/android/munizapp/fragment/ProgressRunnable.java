/*
 * Converts the bytes written for the current image into an overall upload percentage for
 * CreateReportFragment. Images share 90 points above a base of 10: with 3 images, imageIndex 1 and
 * half the bytes sent, each image gets 30, the base is 40, and the result is 40 + 15 = 55.
 */
package com.obvara.android.munizapp.fragment;

class ProgressRunnable implements Runnable {
    final CreateReportFragment fragment;
    final long bytesWritten;

    ProgressRunnable(CreateReportFragment fragment, long bytesWritten) {
        this.fragment = fragment;
        this.bytesWritten = bytesWritten;
    }

    @Override
    public void run() {
        int maxProgressForImages = 90;

        int imageCount = (fragment.attachedImages != null ? fragment.attachedImages.size() : 0);

        // Integer division drops remainders, so 4 images get 22 points each.
        int imageUnitPercent = maxProgressForImages / imageCount;

        int percentage = (int) ((((double) bytesWritten / (double) fragment.uploadSize)) * 100);

        // Calculation Formula:
        // BasePercentForSelectedImage + (percentForAllImages * percent of current uploadProgress / 100)

        // basePercent=10+percentForAllImages*selectedImageIndex
        int basePercent = 10 + imageUnitPercent * fragment.imageIndex;

        // percentForImage=percentForAllImages*percent of uploadProgress/100
        // totalPercentTillNow=basePercent + percentForImage
        int totalPercentTillNow = basePercent + imageUnitPercent * percentage / 100;

        fragment.setLoadingProgress(totalPercentTillNow);
    }
}
