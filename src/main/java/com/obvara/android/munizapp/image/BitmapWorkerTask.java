package com.obvara.android.munizapp.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.obvara.android.munizapp.util.BackgroundTask;

import java.lang.ref.WeakReference;

/**
 * Image loader task - downloads or loads an image, processes (i.e. resize it) and caches
 * the result.
 */
class BitmapWorkerTask extends BackgroundTask<ImageRequest, Void, Bitmap> {
    /**
     * Set at the start of doInBackground; null before that, which cancelPotentialWork treats as a
     * mismatch.
     */
    ImageRequest request;
    final ImageLoader imageLoader;

    /**
     * The ImageView that the image should be loaded into. This is a weak
     * reference
     * <p/>
     * A weak reference to the ImageView ensures that the ImageView can be Garbage collected
     */
    private final WeakReference<ImageView> imageViewReference;

    public BitmapWorkerTask(ImageLoader imageLoader, ImageView imageView) {
        super();
        // Use a WeakReference to ensure the ImageView can be garbage collected
        this.imageLoader = imageLoader;
        this.imageViewReference = new WeakReference<ImageView>(imageView);
    }

    /**
     * @return the ImageView, only while its AsyncDrawable still refers to this task; null otherwise.
     */
    private ImageView getAttachedImageView() {
        ImageView imageView = imageViewReference.get();
        BitmapWorkerTask workerTask = ImageLoader.findBitmapWorkerTask(imageView);
        if (this == workerTask) {
            return imageView;
        }
        return null;
    }

    @Override
    protected Bitmap doInBackground(ImageRequest... params) {
        Bitmap bitmap = null;
        this.request = params[0];
        ImageRequest request = this.request;
        // Disk based BitmapCache check
        if (!isCancelled() && getAttachedImageView() != null && !imageLoader.paused) {
            bitmap = imageLoader.getBitmapFromDiskCache(request);
        }
        // Not in the disk cache: load it
        if (bitmap == null) {
            if (!isCancelled() && getAttachedImageView() != null && !imageLoader.paused) {
                // Must be downloaded or loaded before being sampled/cached
                bitmap = imageLoader.loadBitmap(request);
            }
        }
        // Save the bitmap to the disk cache
        if (bitmap != null) {
            // The unprocessed bitmap is cached on disk, so a later request with different
            // processing can reuse it.
            imageLoader.putBitmapInDiskCache(request, bitmap);
        }
        // Process the bitmap image
        Bitmap processed = null;
        if (bitmap != null) {
            processed = imageLoader.processBitmap(request, bitmap);
            // The source is recycled only when processBitmap returned a new bitmap; recycling a
            // returned bitmap would make it unusable.
            if (bitmap != processed) {
                bitmap.recycle();
            }
        }
        // Save derived bitmap to bitmap cache
        if (processed != null) {
            imageLoader.putBitmapInMemoryCache(request, processed);
        }
        return processed;
    }

    /**
     * Once the image is processed, associates it to the imageView
     */
    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // A result that arrives after cancel or during pause is turned into a failure callback,
        // not displayed.
        if (isCancelled() || imageLoader.paused) {
            bitmap = null;
        }
        ImageView imageView = getAttachedImageView();
        // No callback at all is made when the view is gone or rebound.
        if (imageView != null) {
            ImageLoadListener listener = imageLoader.listener;
            if (bitmap != null) {
                imageLoader.displayBitmap(imageView, bitmap);
                if (listener != null) {
                    listener.onLoadComplete(request, bitmap);
                }
            } else {
                if (listener != null) {
                    listener.onLoadFailed(request);
                }
            }
        }
    }
}
