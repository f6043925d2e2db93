/*
 * Downloads one image from a URL on a background thread and puts it into an ImageView on the UI
 * thread.
 */
package com.obvara.android.munizapp.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

class ImageDownloadTask extends AsyncTask<Object, Object, Object> {
    private Bitmap bitmap;

    final ImageFragment fragment;
    private String url;
    private ImageView imageView;

    ImageDownloadTask(ImageFragment fragment, String url, ImageView imageView) {
        this.fragment = fragment;
        this.url = url;
        this.imageView = imageView;
    }

    @Override
    protected Object doInBackground(Object... uri) {
        try {
            URLConnection connection = new URL(url).openConnection();
            InputStream input = connection.getInputStream();
            try {
                // The stream is closed in finally even when decoding throws.
                bitmap = BitmapFactory.decodeStream(input);
            } finally {
                input.close();
            }
        } catch (Exception e) {
            // Any failure is only logged; bitmap stays null, and onPostExecute then clears the
            // view's image.
            fragment.log.logException("ImgDownload", e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        imageView.setImageBitmap(bitmap);
    }
}
