/*
 * Drawing contract: draw onto a canvas with a paint and bitmap, within bounds given through
 * setBounds.
 */
package com.fenreria.sdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public interface ImageDrawer {
    void draw(Canvas canvas, Paint paint, Bitmap outBitmap);

    void setBounds(Rect rect);
}
