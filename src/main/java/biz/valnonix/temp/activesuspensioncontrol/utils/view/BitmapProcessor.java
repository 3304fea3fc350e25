/*
 * Resizes a bitmap in builder style: the constructor takes the source, resize optionally attaches
 * a ScaleCalculator, and process returns the result. If there is no calculator, or the calculator
 * has no maximum size, process returns the original bitmap object.
 */
package biz.valnonix.temp.activesuspensioncontrol.utils.view;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

/**
 * The processor of Bitmaps. Allows to resize any Bitmap.
 *
 */
public class BitmapProcessor {

    @NonNull
    private Bitmap bitmap;

    private ScaleCalculator scaleCalculator;

    public BitmapProcessor(@NonNull Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @NonNull
    public BitmapProcessor resize(ScaleCalculator scaleCalculator) {
        this.scaleCalculator = scaleCalculator;
        return this;
    }

    @NonNull
    public Bitmap process() {
        if (!isIdentity()) {
            BitmapProcessData resizeData = calculateResize();
            // The result replaces the held bitmap, so a later process call starts from the resized
            // image.
            bitmap = getProcessedBitmap(resizeData);
        }
        return bitmap;
    }

    private BitmapProcessData calculateResize() {
        return isResizeNeeded() ? scaleCalculator.calculateResize(bitmap) : getDefaultData();
    }

    private boolean isIdentity() {
        return !isResizeNeeded();
    }

    private boolean isResizeNeeded() {
        return scaleCalculator != null && !scaleCalculator.isIdentity();
    }

    @NonNull
    private BitmapProcessData getDefaultData() {
        BitmapProcessData bitmapProcessData = new BitmapProcessData();
        bitmapProcessData.width = bitmap.getWidth();
        bitmapProcessData.height = bitmap.getHeight();
        return bitmapProcessData;
    }

    private Bitmap getProcessedBitmap(BitmapProcessData data) {
        // With x and y at zero and the full source width and height, the matrix scales the whole
        // image, and filtering smooths it. For example, a 400x200 source with ratio 0.5 yields
        // 200x100.
        return Bitmap.createBitmap(bitmap, data.x, data.y, data.width, data.height, data.matrix, true);
    }
}
