/*
 * Loads and shapes bitmaps for ImageRequests. For local video content, loadBitmap returns a
 * thumbnail. Otherwise it copies the source, local or through a URL, into a uniquely named cache
 * file, decodes it sampled to the requested size, rotates local images through AppUtils, and
 * deletes the file. processBitmap then crops and scales a bitmap according to the request's scale
 * type, and returns null for a null input.
 */
package com.obvara.android.munizapp.image;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.obvara.android.munizapp.util.AppUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Random;

public class UriImageLoader extends SampledImageLoader {

    private final app.logging.core.Log log = app.logging.core.Log.getLog(this);

    /**
     * Supplies the temporary file name suffix in loadBitmap.
     */
    private Random random;

    public UriImageLoader(Context context, ImageLoadListener listener) {
        super(context, listener);
        random = new Random();
    }

    /**
     * Produces a square bitmap the size of the shorter side, transparent outside a centered
     * circle. The source region is offset by half the size difference along the longer side: a
     * 400x300 source gives width 300 and offset 50, so the source rectangle starts at x 50.
     */
    private Bitmap cropToCircle(Bitmap source) {
        int width = source.getWidth() < source.getHeight() ? source.getWidth() : source.getHeight();
        int regionSize = source.getWidth() > source.getHeight() ? source.getWidth() : source.getHeight();
        Bitmap output = Bitmap.createBitmap(width,
                width, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xFF424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, source.getWidth(), source.getHeight());

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawCircle(width / 2, width / 2, width / 2, paint);
        // SRC_IN keeps bitmap pixels only where the circle was drawn and leaves the rest
        // transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        int offset = (regionSize / 2 - width / 2);
        int left = 0, top = 0;
        left = source.getWidth() > source.getHeight() ? offset : top;
        top = source.getWidth() > source.getHeight() ? top : offset;
        Rect rectSrc = new Rect(left, top, source.getWidth() + left, source.getHeight() + top);
        canvas.drawBitmap(source, rectSrc, rect, paint);

        return output;
    }

    /**
     * Uses the same masking as cropToCircle, but the circle is centered on the output's
     * bottom-right corner with a radius equal to its side, so a quarter disc shows. The source is
     * drawn unscaled from its top-left.
     */
    private Bitmap cropToCircleCorner(Bitmap source) {
        int width = source.getWidth() < source.getHeight() ? source.getWidth() : source.getHeight();
        Bitmap output = Bitmap.createBitmap(width,
                width, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xFF424242;

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, source.getWidth(), source.getHeight());

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawCircle(width, width, width, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, rect, rect, paint);

        return output;
    }

    /**
     * Queries the MediaStore for the video's mini thumbnail. ContentUris.parseId needs a URI that
     * ends in a numeric id.
     */
    private Bitmap getVideoThumbnail(ImageRequest req) {
        // the thumbnail is looked up by the id at the end of the content URI
        long imgId = ContentUris.parseId(req.uri);
        Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(),
                imgId, MediaStore.Video.Thumbnails.MINI_KIND, null);

        return bitmap;
    }

    @Override
    protected Bitmap loadBitmap(ImageRequest req) {
        // file and content URIs are read through the ContentResolver; every other scheme is opened
        // as a URL stream.
        boolean isContent = "file".equals(req.uri.getScheme()) || "content".equals(req.uri.getScheme());
        log.debug("Downloading image from " + req.uri);
        Bitmap bm = null;

        Uri currentImgUri = req.uri;
        ContentResolver cr = context.getContentResolver();

        // local video content is shown through its thumbnail
        String imgMimeType = cr.getType(req.uri);
        // Video is detected only for local URIs whose resolver MIME type contains video.
        if (isContent && !TextUtils.isEmpty(imgMimeType) && imgMimeType.contains("video")) {
            log.debug("req.uri is video content uri");
            return getVideoThumbnail(req);
        }

        InputStream is = null;
        BufferedOutputStream out = null;
        try {
            if (isContent)
                is = cr.openInputStream(currentImgUri);
            else {
                is = new URL(currentImgUri.toString()).openStream();
            }

            int dstWidth = req.width;
            int dstHeight = req.height;

            // the image is copied to a temporary file in the cache dir and decoded from there
            File dir = context.getCacheDir();
            String name = String.valueOf(currentImgUri.toString().hashCode());
            // random suffix keeps temporary file names of the same URI apart
            String resultingFilePath = dir.getAbsolutePath() + "/" + name + "-" + random.nextInt();
            File file = new File(resultingFilePath);
            out = new BufferedOutputStream(new FileOutputStream(file), 8 * 1024);

            byte[] buffer = new byte[4 * 1024]; // read 4k at a time
            int read;
            while ((read = is.read(buffer, 0, buffer.length)) != -1) {
                out.write(buffer, 0, read);
            }

            // The output must be flushed and closed before decoding, or the file on disk could be
            // incomplete.
            out.flush();
            out.close();
            is.close();

            log.debug("Received " + file.length() + " bytes");
            // Only local images go through rotation, which is given the source URI.
            if (isContent)
                bm = AppUtils.rotateBitmap(context, decodeSampled(file.getAbsolutePath(), dstWidth, dstHeight), currentImgUri);
            else
                bm = decodeSampled(file.getAbsolutePath(), dstWidth, dstHeight);
            file.delete();
        } catch (IOException e) {
            log.warn("Fetching image failed", e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignore) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignore) {
                }
            }
        }
        return bm;
    }

    @Override
    protected Bitmap processBitmap(ImageRequest req, Bitmap bm) {
        if (bm == null) {
            log.warn("getScaledBitmap bitmap == null");
            return null;
        }

        int dstWidth = bm.getWidth();
        int dstHeight = bm.getHeight();
        boolean isHeightLargerThanWidth = dstHeight > dstWidth;

        // scale types: 1 and 2 fit the requested size, 3 crops to a circle, 4 to a circle corner
        Bitmap bmp;
        // Type 1 crops only portrait images; landscape ones fall through to the unchanged case.
        // With the FitScaler example, a 1000x2000 bitmap requested at 500x400 keeps rows 200 to
        // 1000 and scales them by 0.5 to 500x400.
        if (req.scaleType == 1 && isHeightLargerThanWidth) {
            ScaledRect selection = Scaler.fit.scale(new ScaledRect(dstWidth, dstHeight),
                    new ScaledRect(req.width, req.height));
            Matrix matrix = new Matrix();
            matrix.postScale((float) selection.scale, (float) selection.scale);
            bmp = Bitmap.createBitmap(bm, selection.x, selection.y, selection.width, selection.height, matrix, true);
        } else if (req.scaleType == 2) {
            ScaledRect selection = Scaler.fit.scale(new ScaledRect(dstWidth, dstHeight),
                    new ScaledRect(req.width, req.height));
            Matrix matrix = new Matrix();
            matrix.postScale((float) selection.scale, (float) selection.scale);
            bmp = Bitmap.createBitmap(bm, selection.x, selection.y, selection.width, selection.height, matrix, true);
        } else if (req.scaleType == 3) {
            bmp = cropToCircle(bm);
        } else if (req.scaleType == 4) {
            bmp = cropToCircleCorner(bm);
        } else {
            bmp = bm;
            log.debug("Returned image with size: " + bmp.getWidth() + ", " + bmp.getHeight());
        }

        return bmp;
    }

}
