package com.obvara.android.munizapp.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.obvara.android.munizapp.util.AppUtils;
import com.obvara.android.munizapp.util.BitmapCache;
import com.obvara.android.munizapp.util.DiskCache;
import com.obvara.android.munizapp.util.DiskCacheEditor;
import com.obvara.android.munizapp.util.DiskCacheManager;
import com.obvara.android.munizapp.util.DiskCacheSnapshot;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.IOException;

/**
 * Asynchronous image loader helper. Responsible for executing the lookup/resize/etc operations in a background
 * thread, and set them on the target image view. The actual loading and processing are fulfilled by subclasses;
 * results are cached in memory and on disk.
 */
public abstract class ImageLoader {
    /**
     * Shared by every loader instance and by BitmapWorkerTask for error logging.
     */
    static final app.logging.core.Log log = app.logging.core.Log.getLog(ImageLoader.class);

    /**
     * Whether a loaded bitmap is faded in instead of being set directly.
     */
    private boolean crossFade = false;
    /**
     * While true, tasks skip loading and deliver no bitmap.
     */
    boolean paused = false;
    /**
     * The file/http loading task listener.
     */
    ImageLoadListener listener;
    /**
     * Application context.
     */
    protected Context context;
    /**
     * Placeholder to set before an image is available.
     */
    private Bitmap placeholder;

    /**
     * Create an image loader.
     *
     * @param listener if desired, a listener for load events.
     */
    protected ImageLoader(Context context, ImageLoadListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Returns the task bound to this image view, if any.
     */
    static BitmapWorkerTask findBitmapWorkerTask(ImageView view) {
        if (view != null) {
            Drawable drawable = view.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                return ((AsyncDrawable) drawable).getTaskReference();
            }
        }
        return null;
    }

    /**
     * Set the given bitmap to the given imageview
     */
    void displayBitmap(ImageView view, Bitmap bitmap) {
        if (crossFade) {
            TransitionDrawable td = new TransitionDrawable(new Drawable[]{
                    new ColorDrawable(android.R.color.transparent),
                    new BitmapDrawable(context.getResources(), bitmap)
            });
            view.setImageDrawable(td);
            td.startTransition(200);
        } else {
            view.setImageBitmap(bitmap);
        }
    }

    /**
     * Get the bitmap from the memory bitmap cache. returns null if no cache is available.
     */
    private Bitmap getBitmapFromMemoryCache(ImageRequest request) {
        android.support.v4.util.LruCache<String, Bitmap> cache = BitmapCache.getInstance().getCache(context);
        return request != null && cache != null ? cache.get(request.cacheKey) : null;
    }

    /**
     * Load an {@linkplain android.graphics.Bitmap} from the given {@link ImageRequest}. To be overridden in a subclass.
     *
     * @param request
     * @return the loaded bitmap of null if it can't be loaded.
     */
    protected abstract Bitmap loadBitmap(ImageRequest request);

    /**
     * Called right after {@linkplain #loadBitmap(ImageRequest)} to give subclasses an opportunity to do additional
     * processing on the bitmap loaded, such as scaling to the required dimensions.
     *
     * @param request the original {@linkplain ImageRequest} that asked for this Bitmap to be loaded
     * @param bitmap  The original bitmap, before resized/processed/etc.
     * @return the processed (resized) bitmap.
     */
    protected abstract Bitmap processBitmap(ImageRequest request, Bitmap bitmap);

    /**
     * Display an {@link ImageView} with the image located at the given {@code uri} in the given [width, height] box.
     */
    public void displayFromUri(ImageView view, Uri uri, int width, int height, int flags) {
        displayRequest(new ImageRequest(uri, width, height, flags), view);
    }

    /**
     * Shortcut to display an {@link ImageView} with an image located at the given {@code url} in the given
     * [width, height] box.
     */
    public void displayFromUrl(ImageView view, String url, int width, int height) {
        displayFromUrlWithFlags(view, url, width, height, 0);
    }

    public void displayFromUrlWithFlags(ImageView view, String url, int width, int height, int flags) {
        displayFromUri(view, Uri.parse(url), width, height, flags);
    }

    /**
     * Display an {@link ImageView} with the image described by the given request.
     *
     * @param request an {@link ImageRequest} that should be posted
     * @param view    the {@link ImageView} where the image needs to be loaded
     */
    public void displayRequest(ImageRequest request, ImageView view) {
        Bitmap value = getBitmapFromMemoryCache(request);
        // Use the memory-cached bitmap if there is one; otherwise start a task unless one already runs for this request
        if (value != null) {
            view.setImageBitmap(value);
            if (listener != null) {
                listener.onLoadComplete(request, value);
            }
        } else {
            // False means an equal request is already loading into this view, so no second task is
            // started.
            if (cancelPotentialWork(request, view)) {
                final BitmapWorkerTask task = new BitmapWorkerTask(this, view);
                final AsyncDrawable asyncDrawable =
                        new AsyncDrawable(context.getResources(), placeholder, task);
                view.setImageDrawable(asyncDrawable);
                task.execute(request);
            }
        }
    }

    /**
     * Cancels the task bound to the view, unless that task is already processing a request equal to newRequest.
     *
     * @param newRequest the new request that is about to be processed.
     * @param view       the view that is the basis for matching. Can be any ImageView.
     * @return true if the new work can proceed, or false if newRequest is already being processed on the given view.
     */
    public static boolean cancelPotentialWork(ImageRequest newRequest, ImageView view) {
        // If the view already has a task for an equal request, keep it; otherwise cancel it.
        final BitmapWorkerTask workerTask = ImageLoader.findBitmapWorkerTask(view);
        if (workerTask != null) {
            // A task whose request is still null has not reached doInBackground; it is cancelled
            // as well, because equality cannot be checked yet.
            if (workerTask.request == null || !workerTask.request.equals(newRequest)) {
                workerTask.cancel(true);
            } else {
                // Identical request is already processing, stop this new request.
                return false;
            }
        }
        // No running task for same view, or canceled view
        return true;
    }

    /**
     * @return the bitmap from cache, if it exists there
     */
    final Bitmap getBitmapFromDiskCache(ImageRequest request) {
        Bitmap bitmap = null;
        DiskCacheManager diskCacheManager = DiskCacheManager.getInstance();
        if (request != null && !TextUtils.isEmpty(request.uriHash)) {
            // Disk based BitmapCache check
            DiskCache diskCache = diskCacheManager.acquire(context);
            if (diskCache != null) {
                try {
                    DiskCacheSnapshot snapshot = diskCache.get(request.uriHash);
                    if (snapshot == null) {
                        return null;
                    }
                    // Entry index 0 holds the encoded image written by putBitmapInDiskCache.
                    BufferedInputStream bin = new BufferedInputStream(snapshot.getInputStream(0),
                            8192);
                    if (bin == null) {
                        return null;
                    }
                    // decodeStream yields null for undecodable data; the caller treats that like a
                    // cache miss.
                    bitmap = BitmapFactory.decodeStream(bin);
                    AppUtils.closeQuietly((Closeable) bin);
                } catch (IOException e) {
                    log.error("getBitmapFromDiskCache", e);
                } finally {
                    diskCacheManager.release();
                }
            }
        }
        return bitmap;
    }

    /**
     * Put a newly retrieved {@link Bitmap} into bitmap cache available to all {@link ImageLoader} instances.
     *
     * @param bitmap the retrieved bitmap.
     */
    public void putBitmapInMemoryCache(ImageRequest request, Bitmap bitmap) {
        if (request != null && bitmap != null && context != null) {
            android.support.v4.util.LruCache<String, Bitmap> cache = BitmapCache.getInstance().getCache(context);
            if (cache != null) {
                cache.put(request.cacheKey, bitmap);
            }
        }
    }

    /**
     * Put a newly retrieved {@link Bitmap} into the disk cache as PNG.
     *
     * @param bitmap the retrieved bitmap.
     */
    public void putBitmapInDiskCache(ImageRequest request, Bitmap bitmap) {
        if (request != null && bitmap != null && context != null) {
            DiskCacheManager diskCacheManager = DiskCacheManager.getInstance();
            DiskCache diskCache = diskCacheManager.acquire(context);
            if (diskCache != null) {
                DiskCacheEditor editor = null;
                try {
                    // edit() returns null when the entry cannot be edited, for example while
                    // another edit is open; the write is then skipped.
                    editor = diskCache.edit(request.uriHash);
                    if (editor == null) {
                        return;
                    }
                    editor.writeString(0, request.uriHash);
                    // The stream is flushed and closed before commit so that the entry is complete
                    // when it is published.
                    BufferedOutputStream outputStream = new BufferedOutputStream(editor.newOutputStream(0));
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                    outputStream.flush();
                    AppUtils.closeQuietly(outputStream);
                    editor.commit();
                } catch (IOException e) {
                    log.error("saveImageToDiskCache", e);
                    // The entry is released, so that it can be written again.
                    try {
                        if (editor != null) {
                            editor.abort();
                        }
                    } catch (IOException ignored) {
                    }
                } catch (IllegalStateException e) {
                    log.error("saveImageToDiskCache", e);
                } catch (NullPointerException e) {
                    log.error("saveImageToDiskCache", e);
                } finally {
                    diskCacheManager.release();
                }
            }
        }
    }

}
