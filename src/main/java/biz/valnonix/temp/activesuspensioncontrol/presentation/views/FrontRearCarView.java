/*
 * Draws two car bitmaps, a front view and a rear view, side by side in one row, each with a
 * suspension bitmap placed at an offset taken from a preset. Until init(preset, front, rear) gets
 * a non-null preset, the view measures and draws as a plain image view. After that, onMeasure
 * passes the offered width to calculate. calculate derives a zoom that makes the unscaled content
 * fill that width, and stores the zoomed rectangles, paddings and start points that onDraw then
 * uses. The view's height follows from the content's aspect ratio.
 */
package biz.valnonix.temp.activesuspensioncontrol.presentation.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import biz.valnonix.temp.activesuspensioncontrol.R;
import biz.valnonix.temp.activesuspensioncontrol.utils.CarStorage;
import biz.valnonix.temp.activesuspensioncontrol.utils.view.ViewUtils;

/**
 * Draws the front and the rear view of a car side by side, each with its suspension.
 */
public class FrontRearCarView extends AppCompatImageView {

    /**
     * The constructors decode default bitmaps; init(preset, front, rear) replaces them, taking the
     * car bitmaps from the given resource ids.
     */
    private Bitmap frontBitmap;
    private Bitmap rearBitmap;
    private Bitmap frontSuspensionBitmap;
    private Bitmap rearSuspensionBitmap;

    /**
     * Top-left corners of the two car images in view pixels, set by calculate; the rear one starts
     * after the zoomed front width and the inner padding.
     */
    int frontCarStartX;
    int frontCarStartY;
    int rearCarStartX;
    int rearCarStartY;

    /**
     * Zoomed sizes of the bitmaps, each anchored at 0,0; onDraw places them by translating the
     * canvas rather than by offsetting the rectangles.
     */
    private RectF frontRectF;
    private RectF rearRectF;
    private RectF frontSuspensionRectF;
    private RectF rearSuspensionRectF;
    private Paint paint;
    /**
     * Scale from unzoomed content pixels to view pixels; it stays 0 until calculate runs, so every
     * zoomed value depends on a prior measure pass.
     */
    private float zoom;
    private float aspectRatio;
    /**
     * These paddings hold dp values at the start of calculate and zoomed pixel values after it.
     */
    private int innerPadding;
    private int verticalPadding;
    private int horizontalPadding;

    private CarStorage.FrontRearPreset car;

    /** If true, measure and draw the car with its suspension */
    private boolean initialized = false;

    public FrontRearCarView(Context context) {
        super(context);
        init();
    }

    public FrontRearCarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FrontRearCarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Loads the default car and suspension bitmaps so the bitmap fields are set before
     * init(preset, front, rear) is called.
     */
    private void init() {
        frontBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.car_audi_a6_4g_avant_front);
        rearBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.car_audi_a6_4g_avant_rear);
        frontSuspensionBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.suspension_front);
        rearSuspensionBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.suspension_rear);
        paint = new Paint();
    }

    /**
     * A null preset leaves the initialized flag as it was, but the bitmaps are still replaced.
     * requestLayout is needed because new bitmaps change the content size, and with it the zoom
     * and the measured height; invalidate then redraws with them.
     */
    public void init(CarStorage.FrontRearPreset frontRearPreset, int front, int rear) {
        if (frontRearPreset != null) {
            initialized = true;
        }
        car = frontRearPreset;
        frontBitmap = BitmapFactory.decodeResource(getContext().getResources(), front);
        rearBitmap = BitmapFactory.decodeResource(getContext().getResources(), rear);
        frontSuspensionBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.suspension_front);
        rearSuspensionBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.suspension_rear);
        requestLayout();
        invalidate();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!initialized) {
            // if we have no layout - just draw empty view
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // Only the width is taken from the spec, whatever its mode; the height is derived, so
            // a height set in the layout is not used here. For example, 540 px offered against
            // content 1080 px wide and 300 px high gives an aspect ratio of 3.6 and 150 px, to
            // which twice the zoomed vertical padding is added.
            int w = MeasureSpec.getSize(widthMeasureSpec);
            calculate(w);
            int h = (int) (w / aspectRatio + verticalPadding * 2);
            setMeasuredDimension(w, h);
        }
    }

    private void calculate(int width) {
        // The paddings are reset to their dp values on every call, because the previous call
        // overwrote them with zoomed pixels and the size sums below expect dp.
        innerPadding = 100; // space between first and second car
        verticalPadding = 10; // vertical padding
        horizontalPadding = 2; // horizontal padding

        // The ratio and zoom come from the unzoomed content size. Zoom is the offered width over
        // the content width, so the content fills the width: a width of 540 against 1080 px of
        // content gives 0.5, and 2160 gives 2.
        aspectRatio = calculateWidth() / calculateHeight();
        // Must come before getZoomedRect and convertAndZoom, which both scale by this zoom.
        zoom = width / calculateWidth();

        frontRectF = getZoomedRect(frontBitmap);
        rearRectF = getZoomedRect(rearBitmap);
        frontSuspensionRectF = getZoomedRect(frontSuspensionBitmap);
        rearSuspensionRectF = getZoomedRect(rearSuspensionBitmap);

        // Converted only after the ratio and zoom above, which still read the dp values through
        // calculateWidth and calculateHeight.
        innerPadding = convertAndZoom(innerPadding);
        verticalPadding = convertAndZoom(verticalPadding);
        horizontalPadding = convertAndZoom(horizontalPadding);

        frontCarStartX = horizontalPadding;
        frontCarStartY = verticalPadding;
        rearCarStartX = (int) (frontCarStartX + frontRectF.width() + innerPadding);
        rearCarStartY = verticalPadding;
    }

    /**
     * Unzoomed content width in pixels: both horizontal paddings and the inner gap converted from
     * dp, plus the pixel widths of both car bitmaps.
     */
    private float calculateWidth() {
        return dpToPx(horizontalPadding) + frontBitmap.getWidth() + dpToPx(innerPadding) + rearBitmap.getWidth() + dpToPx(horizontalPadding);
    }

    /**
     * Unzoomed content height: the taller of the two car bitmaps plus a vertical padding above and
     * below; the suspension bitmaps are not counted.
     */
    private float calculateHeight() {
        return dpToPx(verticalPadding) + Math.max(frontBitmap.getHeight(), rearBitmap.getHeight()) + dpToPx(verticalPadding);
    }

    private RectF getZoomedRect(Bitmap forBitmap) {
        return new RectF(0, 0, applyZoom(forBitmap.getWidth()), applyZoom(forBitmap.getHeight()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing beyond the base image view is drawn until a preset is set, since the suspension
        // offsets come from car.
        if (initialized) {
            //FRONT car part
            {
                canvas.translate(frontCarStartX, frontCarStartY);

                // The preset's suspension offset is read as dp relative to the car's top-left
                // corner and is scaled like the paddings.
                canvas.translate(convertAndZoom(car.getFrontSuspensionTopLeft().x), convertAndZoom(car.getFrontSuspensionTopLeft().y));
                // The suspension is drawn before the car body, so the body paints over the part
                // where they overlap.
                canvas.drawBitmap(frontSuspensionBitmap, null, frontSuspensionRectF, paint);

                // Undoes only the suspension offset; the same convertAndZoom values are used, so
                // the integer truncation cancels exactly.
                canvas.translate(-convertAndZoom(car.getFrontSuspensionTopLeft().x), -convertAndZoom(car.getFrontSuspensionTopLeft().y));
                canvas.drawBitmap(frontBitmap, null, frontRectF, paint);

                // Returns the canvas to the view origin, so the rear part's translations also
                // start from there; an unmatched pair would shift the rear car.
                canvas.translate(-frontCarStartX, -frontCarStartY);
            }

            //Rear car Part
            {
                canvas.translate(rearCarStartX, rearCarStartY);

                canvas.translate(convertAndZoom(car.getRearSuspensionTopLeft().x), convertAndZoom(car.getRearSuspensionTopLeft().y));
                canvas.drawBitmap(rearSuspensionBitmap, null, rearSuspensionRectF, paint);

                canvas.translate(-convertAndZoom(car.getRearSuspensionTopLeft().x), -convertAndZoom(car.getRearSuspensionTopLeft().y));
                canvas.drawBitmap(rearBitmap, null, rearRectF, paint);

                canvas.translate(-rearCarStartX, -rearCarStartY);
            }
        }
    }

    /**
     * Converts dp to pixels, then zooms and truncates toward zero: if the conversion gives 20 px
     * at zoom 0.5, the result is 10.
     */
    private int convertAndZoom(int c) {
        return (int) applyZoom(dpToPx(c));
    }

    private float dpToPx(float c) {
        return ViewUtils.dip2px(getContext(), c);
    }

    /**
     * Truncates the zoomed value toward zero.
     */
    private int applyZoom(int c) {
        return (int) applyZoom((float) c);
    }

    private float applyZoom(float c) {
        return c * zoom;
    }
}
