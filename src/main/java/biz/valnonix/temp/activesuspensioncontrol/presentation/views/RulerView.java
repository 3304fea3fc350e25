/*
 * Draws a vertical scale of thirty equal steps over the view's height. The scale has a partial
 * border along the top, short ticks from one side at each step, two full-width lines at steps 12
 * and 19, a label above the first of them, an optional smaller label, and an icon centered
 * vertically. The leftSide attribute mirrors the layout: it puts ticks, border and icon at the
 * left and right-aligns the labels. The constructor reads the attributes and scales the icon once,
 * init prepares the paints, and onDraw recomputes every position from the current size on each
 * pass.
 */
package biz.valnonix.temp.activesuspensioncontrol.presentation.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import biz.valnonix.temp.activesuspensioncontrol.R;
import biz.valnonix.temp.activesuspensioncontrol.utils.view.ViewUtils;

public class RulerView extends View {

    private static final float GRAY_BORDER_MULTIPLIER = 0.15F;
    /**
     * Used as a raw pixel stroke width, not converted from dp.
     */
    private static final int STROKE_WIDTH = 2;
    private static final int TEXT_SIZE = 16;
    private static final int BOTTOM_TEXT_SIZE = 12;
    private static final float TEXT_PADDING = 2F;
    private static final float ICON_WIDTH = 24F;
    private static final float ICON_HEIGHT = 40F;
    /**
     * The height is divided into this many steps; ticks are drawn at steps 1 to 29, so neither
     * edge gets one.
     */
    private static final int RULER_SIZE = 30;
    /**
     * Steps where full-width lines are drawn instead of ticks.
     */
    private static final int FIRST_INNER_LINE_POSITION = 12;
    private static final int SECOND_INNER_LINE_POSITION = 19;
    private static final int BOTTOM_TEXT_POSITION = 15;

    private boolean showBottomText;
    private boolean leftSide;
    private String topText;
    private String bottomText;
    private Drawable icon;
    private Paint borderLinePaint = new Paint();
    private Paint textPaint = new Paint();
    private Paint bottomTextPaint = new Paint();
    private Paint rulerPaint = new Paint();
    private Paint innerBorderLinesPaint = new Paint();

    public RulerView(Context context) {
        this(context, null);
    }

    public RulerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other constructors delegate here, so the attributes are read in one place.
     */
    public RulerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RulerView, defStyleAttr, 0);
        // Attributes are read by position in R.styleable.RulerView: 0 icon, 1 leftSide, 2 bottom
        // text flag, 3 top text, 4 bottom text. The icon must be set and must be a bitmap
        // drawable, since it is cast and unwrapped without a check.
        leftSide = typedArray.getBoolean(1, false);
        showBottomText = typedArray.getBoolean(2, false);
        topText = typedArray.getString(3);
        bottomText = typedArray.getString(4);
        Bitmap bitmap = ((BitmapDrawable) typedArray.getDrawable(0)).getBitmap();
        // The icon is scaled here, once, to ICON_WIDTH by ICON_HEIGHT dp, so drawing never
        // rescales it.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, ViewUtils.dip2px(getContext(), ICON_WIDTH), ViewUtils.dip2px(getContext(), ICON_HEIGHT), true);
        icon = new BitmapDrawable(getResources(), scaledBitmap);
        // Recycled only after every value has been read.
        typedArray.recycle();

        init();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // A height of 455 gives a step of 15.17, so the scale ends at the bottom.
        float distance = (float) getHeight() / RULER_SIZE;
        // Order matters: drawIcon translates the canvas and leaves it translated, so it must stay
        // last or later drawing would be shifted.
        drawGrayBorder(canvas);
        drawText(canvas, distance);
        drawBottomText(canvas, distance);
        drawInnerLines(canvas, distance);

        for (int i = 1; i < RULER_SIZE; i++) {
            drawRuler(canvas, distance, i);
        }

        drawIcon(canvas);
    }

    private void init() {
        int borderLinesColor = getResources().getColor(R.color.white_50);
        int textSize = ViewUtils.dip2px(getContext(), TEXT_SIZE);
        int bottomTextSize = ViewUtils.dip2px(getContext(), BOTTOM_TEXT_SIZE);
        int textColor = getResources().getColor(R.color.white);
        int rulerColor = getResources().getColor(R.color.blue_20);
        int innerBorderLinesColor = getResources().getColor(R.color.blue_75);
        // The typeface is loaded from the assets each time a view is built, and both label paints
        // share it.
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Lato-Regular.ttf");

        borderLinePaint.setStrokeWidth(STROKE_WIDTH);
        borderLinePaint.setColor(borderLinesColor);
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(typeface);
        bottomTextPaint.setTextSize(bottomTextSize);
        bottomTextPaint.setColor(textColor);
        bottomTextPaint.setAntiAlias(true);
        bottomTextPaint.setTypeface(typeface);
        rulerPaint.setStrokeWidth(STROKE_WIDTH);
        rulerPaint.setColor(rulerColor);
        innerBorderLinesPaint.setStrokeWidth(STROKE_WIDTH);
        innerBorderLinesPaint.setColor(innerBorderLinesColor);
    }

    private void drawText(Canvas canvas, float distance) {
        Rect bounds = new Rect();
        // topText is required, because its length is taken on every draw; a null value throws
        // here.
        textPaint.getTextBounds(topText, 0, topText.length(), bounds);
        int x = 0;
        // Without leftSide the label starts at the left edge; with it, the label ends TEXT_PADDING
        // dp before the right edge.
        if (leftSide) {
            x = getWidth() - bounds.width() - ViewUtils.dip2px(getContext(), TEXT_PADDING);
        }
        // The baseline sits 5 dp above the first inner line: with a step of 15.17 that line is at
        // 182, so the baseline is at 182 less 5 dp.
        int y = (int) (distance * FIRST_INNER_LINE_POSITION - ViewUtils.dip2px(getContext(), 5F));
        canvas.drawText(
            topText,
            x,
            y,
            textPaint
        );
    }

    private void drawBottomText(Canvas canvas, float distance) {
        // bottomText is read only when showBottomText is set, so it may be absent otherwise.
        if (showBottomText) {
            Rect bottomBounds = new Rect();
            bottomTextPaint.getTextBounds(bottomText, 0, bottomText.length(), bottomBounds);
            int bottomX = 0;
            if (leftSide) {
                bottomX = getWidth() - bottomBounds.width() - ViewUtils.dip2px(getContext(), TEXT_PADDING);
            }
            // distance is cast to int before the multiplication, so a step of 15.17 puts the
            // baseline at 225 less 5 dp, not at 227.5.
            int bottomY = (int) distance * BOTTOM_TEXT_POSITION - ViewUtils.dip2px(getContext(), 5F);
            canvas.drawText(
                bottomText,
                bottomX,
                bottomY,
                bottomTextPaint
            );
        }
    }

    private void drawInnerLines(Canvas canvas, float distance) {
        // Both lines span the full width at fixed steps; drawRuler skips these two steps, so no
        // tick is drawn over them.
        float firstInnerLineY = distance * FIRST_INNER_LINE_POSITION;
        float secondInnerLineY = distance * SECOND_INNER_LINE_POSITION;
        canvas.drawLine(
            0, firstInnerLineY, getWidth(), firstInnerLineY,
            innerBorderLinesPaint
        );
        canvas.drawLine(
            0, secondInnerLineY, getWidth(), secondInnerLineY,
            innerBorderLinesPaint
        );
    }

    private void drawRuler(Canvas canvas, float distance, int i) {
        if (i != FIRST_INNER_LINE_POSITION && i != SECOND_INNER_LINE_POSITION) {
            // Ticks are a fifth of the width long and start at the outer edge: at 100 px wide, a
            // right-side ruler draws from 100 to 80 and a left-side one from 0 to 20.
            int length = getWidth() / 5;
            float startX, stopX;
            if (leftSide) {
                startX = 0;
            } else {
                startX = getWidth();
            }
            float startY = distance * i;
            if (leftSide) {
                stopX = length;
            } else {
                stopX = getWidth() - length;
            }
            float stopY = distance * i;
            canvas.drawLine(
                startX, startY, stopX, stopY,
                rulerPaint
            );
        }
    }

    private void drawIcon(Canvas canvas) {
        // Bounds match the icon's intrinsic size, with its top-left corner at the translated
        // origin.
        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        int dx = getWidth() / 5;
        int dy = getHeight() - icon.getIntrinsicHeight();

        // Horizontally the icon sits a fifth of the width in from its side, next to the inner ends
        // of the ticks. Vertically, dy >> 1 halves the spare height, so a 455 px view and a 100 px
        // icon give an offset of 177.
        canvas.translate(leftSide ? dx : getWidth() - dx - icon.getIntrinsicWidth(),
            dy >> 1);

        icon.draw(canvas);
    }

    private void drawGrayBorder(Canvas canvas) {
        // Drawn at y 0 with a stroke centered on the line, so only the lower half of the stroke
        // falls inside the view.
        canvas.drawLine(
            getGrayBorderStartXPosition(),
            0,
            getGrayBorderEndXPosition(),
            0,
            borderLinePaint
        );
    }

    private float getGrayBorderEndXPosition() {
        return leftSide ? getGrayBorderWidth() : getWidth();
    }

    /**
     * The border covers 85% of the width: at 200 px it runs from 0 to 170 with leftSide and from
     * 30 to 200 without it.
     */
    private float getGrayBorderWidth() {
        return getWidth() - getWidth() * GRAY_BORDER_MULTIPLIER;
    }

    private float getGrayBorderStartXPosition() {
        return leftSide ? 0 : getWidth() - getGrayBorderWidth();
    }
}
