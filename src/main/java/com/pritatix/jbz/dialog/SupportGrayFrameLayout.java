/*
 * FrameLayout that can draw itself and its children through a color-matrix filter. When grayscale
 * is on, draw and dispatchDraw each render into an offscreen layer painted with a zero-saturation
 * filter, then restore the canvas. Otherwise drawing is unchanged, and the flag starts out false.
 */
package com.pritatix.jbz.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.widget.FrameLayout;

public class SupportGrayFrameLayout extends FrameLayout {

    private Paint grayPaint = new Paint();
    private boolean grayscale;

    public SupportGrayFrameLayout(Context context) {
        super(context);
        initGray();
    }

    private void initGray() {
        grayscale = false;
        updateSaturation();
    }


    /**
     * grayPaint keeps the filter built here, so this must run again after grayscale changes.
     * Saturation 1 leaves colors unchanged.
     */
    public void updateSaturation() {
        ColorMatrix cm = new ColorMatrix();
        if (grayscale) {
            cm.setSaturation(0);
        } else {
            cm.setSaturation(1);
        }
        grayPaint.setColorFilter(new ColorMatrixColorFilter(cm));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (grayscale) {
            canvas.saveLayer(null, grayPaint, Canvas.ALL_SAVE_FLAG);
            super.dispatchDraw(canvas);
            canvas.restore();
        } else {
            super.dispatchDraw(canvas);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (grayscale) {
            canvas.saveLayer(null, grayPaint, Canvas.ALL_SAVE_FLAG);
            super.draw(canvas);
            canvas.restore();
        } else {
            super.draw(canvas);
        }
    }
}
