/*
 * Keeps the full image width, scales it to the view width, and starts the crop about a tenth of
 * the way down. Example: a 1000x2000 image in a 500x400 view gives scale 0.5, height min(800,
 * 2000) = 800, and y min(200, 1200) = 200.
 */
package com.obvara.android.munizapp.image;

/**
 * Scales an image to fit the width of a viewport.
 */
final class FitScaler extends Scaler {

    FitScaler() { }

    @Override
    public ScaledRect scale(ScaledRect image, ScaledRect view) {
        float scaleFactor = (float) view.width / image.width;
        int width = image.width;
        // do not go beyond original height
        int height = (int) (Math.min(view.height/scaleFactor, image.height) + 0.5f);
        int y = (int) (Math.min(image.height * 0.1f, image.height - height) + 0.5f);

        return new ScaledRect(0, y, width, height, scaleFactor);
    }
}
