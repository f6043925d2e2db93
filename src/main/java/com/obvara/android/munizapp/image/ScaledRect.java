/*
 * Mutable rectangle with a scale factor. It describes plain image and view sizes as well as the
 * crop region and scale a Scaler returns. The shorter constructors default to origin 0,0 and scale
 * 1.
 */
package com.obvara.android.munizapp.image;

public class ScaledRect {

    public int x;
    public int y;
    public int width;
    public int height;
    public double scale;

    public ScaledRect(int width, int height) {
        this(width, height, 1);
    }

    public ScaledRect(int width, int height, double scale) {
        this(0, 0, width, height, scale);
    }

    public ScaledRect(int x, int y, int width, int height, double scale) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.scale = scale;
    }

    @Override
    public String toString() {
        return "x=" + x + " y=" + y + " w=" + width + " h=" + height
                + " sf=" + scale;
    }
}
