/*
 * Computes one uniform scale factor that fits a bitmap inside a maximum size while keeping its
 * proportions. The factor is returned as BitmapProcessData covering the whole bitmap.
 */
package biz.valnonix.temp.activesuspensioncontrol.utils.view;

import android.graphics.Bitmap;

/**
 * The calculator for image scaling with saving proportions.
 *
 */
public class ScaleCalculator {

    private Size maxSize;

    public ScaleCalculator(Size maxSize) {
        this.maxSize = maxSize;
    }

    boolean isIdentity() {
        return maxSize == null;
    }

    BitmapProcessData calculateResize(Bitmap bitmap) {
        BitmapProcessData data = new BitmapProcessData(bitmap);
        float ratio = calculateMinScaleRatio(
                bitmap.getWidth(),
                bitmap.getHeight(),
                maxSize.getWidth(),
                maxSize.getHeight()
        );
        data.matrix.postScale(ratio, ratio);
        return data;
    }

    /**
     * Taking the smaller ratio makes both sides fit. For a 400x200 bitmap in a 100x100 box, the
     * ratios are 0.25 and 0.5, giving 100x50. A box larger than the bitmap yields a ratio above 1,
     * which enlarges it.
     */
    private static float calculateMinScaleRatio(int realWidth, int realHeight, int boxWidth, int boxHeight) {
        float xRatio = (float) boxWidth / realWidth;
        float yRatio = (float) boxHeight / realHeight;
        return Math.min(xRatio, yRatio);
    }
}
