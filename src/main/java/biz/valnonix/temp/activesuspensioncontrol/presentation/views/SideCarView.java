/*
 * Draws a side view of a car whose body tilts with two suspension values, with suspension parts
 * and wheels placed at per-model offsets. The public init(preset, side, wheels) supplies the
 * bitmaps and preset; until it gets a non-null preset, measuring and drawing fall back to the
 * plain image view. onMeasure calls calculate, which sets the zoom, scaled rects, padding and body
 * endpoints that onDraw and getAngle read. Suspension changes go through 500 ms animators whose
 * frames store the current value and trigger a redraw, and onDraw turns those values into rotation
 * angles.
 */
package biz.valnonix.temp.activesuspensioncontrol.presentation.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

import biz.valnonix.temp.activesuspensioncontrol.R;
import biz.valnonix.temp.activesuspensioncontrol.utils.CarStorage;
import biz.valnonix.temp.activesuspensioncontrol.utils.Vector;
import biz.valnonix.temp.activesuspensioncontrol.utils.view.ViewUtils;

public class SideCarView extends AppCompatImageView {

    /**
     * Set true only by the public init with a non-null preset and never cleared; it switches
     * onMeasure and onDraw to the custom path.
     */
    private boolean initialized = false;

    private int verticalPadding = 0;

    private Bitmap sideBitmap;
    private Bitmap wheelsBitmap;
    private Bitmap leftSuspensionBitmap;
    private Bitmap rightSuspensionBitmap;

    private Paint paint;

    private float aspectRatio;
    private float zoom;

    /**
     * Holds per-model offsets that onDraw converts from dp through convertAndZoom; it is null
     * until init is given a preset.
     */
    private CarStorage.SidePreset car;

    /**
     * Bitmap sizes scaled by zoom, all anchored at the origin; onDraw places each one by
     * translating the canvas first.
     */
    private RectF carRectF;
    private RectF wheelsRectF;
    private RectF leftSuspensionRectF;
    private RectF rightSuspensionRectF;

    /**
     * Ends of the body's base line: the start sits at the top padding and the end one zoomed body
     * width to the right. onDraw uses them as rotation pivots and getAngle uses them as the
     * reference line.
     */
    private int startCarX;
    private int startCarY;
    private int endCarX;
    private int endCarY;

    public SideCarView(Context context) {
        super(context);
        init();
    }

    public SideCarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SideCarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Field initializers run before the constructor body, so the animators created here replace
     * the ones declared with the fields. The suspension bitmaps are decoded here and decoded again
     * in the public init.
     */
    private void init() {
        leftSuspensionBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.suspension_left);
        rightSuspensionBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.suspension_right);
        paint = new Paint();

        leftSuspensionAnimator = createAnimator(new Action() {

            @Override
            public void call(int val) {

                // Stored for onDraw to read. invalidate schedules the redraw, and forceLayout only
                // marks the view so that the next layout pass remeasures it.
                currentLeftSuspensionVal = val;
                invalidate();
                forceLayout();
            }
        });

        rightSuspensionAnimator = createAnimator(new Action() {

            @Override
            public void call(int val) {

                currentRightSuspensionVal = val;
                invalidate();
                forceLayout();
            }
        });

    }

    /**
     * Decodes the body and wheels bitmaps from the given ids. requestLayout makes onMeasure run
     * calculate with them, which has to happen before onDraw uses the rects and offsets.
     */
    public void init(CarStorage.SidePreset sidePreset, int sideDrawableId, int wheelsDrawableId) {

        if (sidePreset != null) {
            initialized = true;
        }

        car = sidePreset;

        sideBitmap = BitmapFactory.decodeResource(getContext().getResources(), sideDrawableId);
        wheelsBitmap = BitmapFactory.decodeResource(getContext().getResources(), wheelsDrawableId);
        leftSuspensionBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.suspension_left);
        rightSuspensionBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.suspension_right);

        requestLayout();
        invalidate();
    }

    private ValueAnimator leftSuspensionAnimator = new ValueAnimator();
    private ValueAnimator rightSuspensionAnimator = new ValueAnimator();
    /**
     * Current animated values, updated on each frame and read by getLeftAngle and getRightAngle.
     */
    private int currentLeftSuspensionVal = 0;
    private int currentRightSuspensionVal = 0;

    public void setRightSuspension(int val) {
        if (currentLeftSuspensionVal != val) restartAnimator(leftSuspensionAnimator, currentLeftSuspensionVal, val);
    }

    public void setLeftSuspension(int val) {
        if (currentRightSuspensionVal != val) restartAnimator(rightSuspensionAnimator, currentRightSuspensionVal, val);
    }

    private interface Action {

        void call(int val);
    }

    /**
     * Each frame's animated value is turned into an int through its string form and handed to the
     * action. With setIntValues the value is already an integer, so the number is kept.
     */
    private ValueAnimator createAnimator(final Action action) {

        ValueAnimator animator = new ValueAnimator();
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                int val = Integer.valueOf(String.valueOf(animation.getAnimatedValue()));

                action.call(val);
            }
        });

        return animator;
    }

    /**
     * Starting from the current value rather than the old target lets an interrupted animation
     * continue from where the body stands, for example from 20 toward 60 instead of jumping.
     */
    private void restartAnimator(ValueAnimator animator, int startVal, int endVal) {

        animator.cancel();
        prepareAnimator(animator, startVal, endVal);
        animator.start();
    }

    private void prepareAnimator(ValueAnimator animator, int startVal, int endVal) {
        animator.cancel();
        animator.setIntValues(startVal, endVal);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        if (!initialized) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            int w = View.MeasureSpec.getSize(widthMeasureSpec);

            calculate(w);

            // Height follows the width. With a 1080 x 400 body and 90 px wheels, the raw padding
            // is 11 and the ratio is 1080 / 452, about 2.39. A 540 px width then gives zoom 0.5,
            // padding 5 and a height of about 226 + 10, truncated to an int.
            setMeasuredDimension(w, (int) (w / aspectRatio + verticalPadding * 2));
        }
    }

    private void calculate(int width) {

        // Reset from the raw wheels bitmap on each pass, in pixels: an 80 px tall wheels bitmap
        // gives 80 / 4 / 2 = 10 (integer division). It must stay unzoomed until aspectRatio is
        // computed.
        verticalPadding = wheelsBitmap.getHeight() / 4 / 2;

        aspectRatio = calculateWidth() / calculateHeight();

        // The body fills the width: a 540 px view with a 1080 px body gives 0.5, and 2160 gives 2.
        // It must be set before the rects and offsets below, which all scale by it.
        zoom = width / calculateWidth();

        carRectF = getZoomedRect(sideBitmap);
        wheelsRectF = getZoomedRect(wheelsBitmap);
        leftSuspensionRectF = getZoomedRect(leftSuspensionBitmap);
        rightSuspensionRectF = getZoomedRect(rightSuspensionBitmap);

        // Zoomed only now, after the ratio has used the raw value. It is in pixels already.
        verticalPadding = (int) applyZoom(verticalPadding);

        startCarX = 0;
        startCarY = verticalPadding;

        endCarX = (int) (startCarX + carRectF.width());
        endCarY = startCarY;
    }

    private float calculateWidth() {
        return sideBitmap.getWidth();
    }

    private float calculateHeight() {
        // Reads the current verticalPadding, so calculate must call it while that field still
        // holds the raw value. The wheels add a third of their height, using integer division.
        return verticalPadding + sideBitmap.getHeight() + calculateExtraWheelsHeight() + verticalPadding;
    }

    private float calculateExtraWheelsHeight() {
        return wheelsBitmap.getHeight() / 3;
    }

    private RectF getZoomedRect(Bitmap bitmap) {

        return new RectF(0, 0, bitmap.getWidth() * zoom, bitmap.getHeight() * zoom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (initialized) {

            float leftAngle = getLeftAngle();
            float rightAngle = getRightAngle();

            // Until the matching undo steps, drawing happens in a frame rotated by the left angle
            // about the start point. It is then rotated by the right angle about the point reached
            // by translating by the end coordinates.
            canvas.translate(startCarX, startCarY);

            canvas.rotate(leftAngle);

            canvas.translate(endCarX, endCarY);

            canvas.rotate(rightAngle);

            canvas.translate(-endCarX, -endCarY);

            // Each suspension offset is undone right after drawing, so the next offset starts from
            // the same frame.
            canvas.translate(convertAndZoom(car.getLeftSuspensionTopLeft().x), convertAndZoom(car.getLeftSuspensionTopLeft().y));
            canvas.drawBitmap(leftSuspensionBitmap, null, leftSuspensionRectF, paint);
            canvas.translate(-convertAndZoom(car.getLeftSuspensionTopLeft().x), -convertAndZoom(car.getLeftSuspensionTopLeft().y));

            canvas.translate(convertAndZoom(car.getRightSuspensionTopLeft().x), convertAndZoom(car.getRightSuspensionTopLeft().y));
            canvas.drawBitmap(rightSuspensionBitmap, null, rightSuspensionRectF, paint);
            canvas.translate(-convertAndZoom(car.getRightSuspensionTopLeft().x), -convertAndZoom(car.getRightSuspensionTopLeft().y));

            // The body is drawn after both suspensions, so it covers them where they overlap.
            canvas.drawBitmap(sideBitmap, null, carRectF, paint);

            // These steps undo the two rotations in reverse order and leave only the start
            // translation, so the wheels below are drawn without tilt.
            canvas.translate(endCarX, endCarY);

            canvas.rotate(-rightAngle);

            canvas.translate(-endCarX, -endCarY);

            canvas.rotate(-leftAngle);

            canvas.translate(convertAndZoom(car.getWheelsTopLeft().x), convertAndZoom(car.getWheelsTopLeft().y));
            canvas.drawBitmap(wheelsBitmap, null, wheelsRectF, paint);
            canvas.translate(-convertAndZoom(car.getWheelsTopLeft().x), -convertAndZoom(car.getWheelsTopLeft().y));


        }
    }

    /**
     * Converts a preset offset from dp to pixels, scales it by zoom and truncates it to an int.
     */
    private int convertAndZoom(int c) {
        return (int) applyZoom(dpToPx(c));
    }

    private float applyZoom(float c) {
        return zoom * c;
    }

    private float dpToPx(float c) {
        return ViewUtils.dip2px(getContext(), c);
    }

    private float getLeftAngle() {
        return getAngle(currentLeftSuspensionVal);
    }

    private float getRightAngle() {
        // Negated so that the same suspension value tilts the body the opposite way at the other
        // end.
        return getAngle(currentRightSuspensionVal) * -1;
    }

    // tilt angle of the body line when one end is shifted by the suspension value (percent of a quarter wheel height)
    private float getAngle(int currentSuspensionVal) {
        // Example: with zoomed wheels 40 px tall and a value of 50, the value becomes -50 and
        // newYPos is 10 * -0.5 = -5, which moves the end point 5 px up. The angle between the two
        // lines is then multiplied by sign -1.
        currentSuspensionVal *= -1;
        float newYPos = (wheelsRectF.height() / 4f) * (currentSuspensionVal * 0.01f);

        Vector bottomLine = new Vector(startCarX, startCarY, endCarX, endCarY);
        Vector newLine = new Vector(startCarX, startCarY, endCarX, endCarY + newYPos);

        float sign = Math.signum(currentSuspensionVal);

        // A value of zero keeps sign at 1, so the multiplier is never zero.
        if (sign == 0) {
            sign = 1;
        }

        return Vector.angle(bottomLine, newLine) * sign;
    }
}
