package biz.valnonix.temp.activesuspensioncontrol.utils.view;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Internal Data object for Bitmap processing in {@link BitmapProcessor}.
 *
 */
class BitmapProcessData {

    /**
     * The x coordinate (to start Bitmap processing from).
     */
    int x;

    /**
     * The y coordinate (to start Bitmap processing from).
     */
    int y;

    /**
     * The new width of the Bitmap.
     */
    int width;

    /**
     * The new height of the Bitmap.
     */
    int height;

    /**
     * The Matrix containing bitmap transformations.
     */
    Matrix matrix = new Matrix();

    /**
     * Width and height stay 0 here, so the caller must set them before creating a bitmap.
     */
    BitmapProcessData() {
    }

    /**
     * Covers the whole source from (0,0) at full size, with an identity matrix until a scale is
     * applied.
     */
    BitmapProcessData(Bitmap bitmap) {
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
    }
}
