/*
 * Adds sampled decoding to ImageLoader. decodeSampled first reads only the bounds of a file and
 * derives an integer sample size from them. It then decodes the file again with that size, so
 * large images load at reduced resolution.
 */
package com.obvara.android.munizapp.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public abstract class SampledImageLoader extends ImageLoader {
    public SampledImageLoader(Context context, ImageLoadListener listener) {
        super(context, listener);
    }

    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Images within both limits keep size 1. Otherwise the shorter side is divided by its
        // limit and floored: 3000x2000 with limit 500x400 gives floor(2000/400) = 5, and 1000x3000
        // with the same limit gives floor(1000/500) = 2.
        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and width
            if (width > height) {
                inSampleSize = (int) Math.floor((float) height / (float) reqHeight);
            } else {
                inSampleSize = (int) Math.floor((float) width / (float) reqWidth);
            }
        }
        log.debug("Image inSampleSize = " + inSampleSize + "; height/width: " + height + "/" + width
                + ", reqHeight/reqWidth: " + reqHeight + "/" + reqWidth);
        return inSampleSize;
    }

    /**
     * Reads bitmap from given file path, sampled down to be close to the requested w/h.
     *
     * @param filePath the full path to the file
     * @param reqWidth the requested width
     * @param reqHeight the requested height
     * @return scaled Bitmap
     */
    public static synchronized Bitmap decodeSampled(String filePath, int reqWidth, int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The method is synchronized on the class, so only one decode runs at a time across all
        // loaders. The bounds pass fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(filePath, options);
    }
}
