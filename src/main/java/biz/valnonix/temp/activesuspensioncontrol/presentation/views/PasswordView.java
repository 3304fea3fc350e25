/*
 * Turns an editable text field into a four-slot code display that draws its own marks instead of
 * the text. An empty slot is a short line, a filled slot is a circle, and the character just typed
 * briefly shows as a glyph. onTextChanged starts that moment through showDigit, which posts a
 * delayed redraw on a main-thread handler to hide the glyph after SHOW_DIGIT_DELAY ms; the delete
 * key hides it at once. onMeasure picks a size from the spec and dp defaults, and onDraw lays the
 * four slots out from left to right.
 */
package biz.valnonix.temp.activesuspensioncontrol.presentation.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.KeyEvent;

import biz.valnonix.temp.activesuspensioncontrol.R;
import biz.valnonix.temp.activesuspensioncontrol.utils.view.ViewUtils;

public class PasswordView extends AppCompatEditText {

    /**
     * Only this many slots are drawn; characters past the fourth are not shown.
     */
    private static final int NUM_CHARS = 4; // number of chars for password
    private static final int STROKE_WIDTH = 2; // line stroke width in dp
    private static final int TEXT_SIZE = 62; // text size in dp
    private static final int PADDING = 6; // padding in dp
    private static final int SPACE = 34; // space in dp between lines/circles
    private static final int DESIRED_WIDTH = 20; // will be provided only if wrap_content, in dp
    private static final int DESIRED_HEIGHT = 120; // will be provided only if wrap_content, in dp
    private static final int RADIUS = 12; // circle radius in dp
    private static final int CX = 20; // circle center x position
    private static final int LINE_WIDTH = 26; // line width for lines in dp
    /**
     * Milliseconds the last typed character stays visible before it turns into a circle.
     */
    private static final int SHOW_DIGIT_DELAY = 800;

    private Handler handler;

    private Paint textPaint;
    private Paint linePaint;
    private Paint circlePaint;

    /**
     * True while the last character should be drawn as a glyph; showDigit sets it, and the delayed
     * runnable and the delete key clear it.
     */
    private boolean showDigit;

    public PasswordView(Context context) {
        super(context);
        init();
    }

    public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PasswordView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        init();
    }

    public void clearField() {
        getText().clear();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hides the glyph at once, so after a deletion the remaining last character is drawn as a
        // circle and not shown again.
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            showDigit = false;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The base measure runs first; setMeasuredDimension below then replaces its result.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // These defaults are used only when the parent does not fix the size; under AT_MOST the
        // smaller of default and limit wins, so a 120 dp default under a shorter limit takes the
        // limit.
        int desiredWidth = ViewUtils.dip2px(getContext(), DESIRED_WIDTH);
        int desiredHeight = ViewUtils.dip2px(getContext(), DESIRED_HEIGHT);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width;
        int height;

        //Measure Width
        if (widthMode == MeasureSpec.EXACTLY) {
            //Must be this size
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            //Can't be bigger than...
            width = Math.min(desiredWidth, widthSize);
        } else {
            //Be whatever you want
            width = desiredWidth;
        }

        //Measure Height
        if (heightMode == MeasureSpec.EXACTLY) {
            //Must be this size
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            //Can't be bigger than...
            height = Math.min(desiredHeight, heightSize);
        } else {
            //Be whatever you want
            height = desiredHeight;
        }

        setMeasuredDimension(width, height);
    }

    /**
     * super.onDraw is not called, so the field's own text is never painted; only the marks below
     * appear.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Slot width is the view width less 102 px, split four ways, and each slot advances by
        // that width plus SPACE taken as pixels: a 502 px wide view gives 100 and a step of 134.
        int charSize = (getWidth() - 102) / NUM_CHARS;
        int startX = getPaddingLeft();
        int bottom = getHeight();

        Editable text = getText();
        int textLength = text.length();

        for (int i = 0; i < NUM_CHARS; i++) {
            if (textLength > i) {
                // Only the last filled slot can show its glyph; substring(i) then holds exactly
                // that one character, since i is the last index.
                if (showDigit && (textLength - 1) == i) {
                    drawDigit(canvas, startX, text.toString().substring(i));
                } else {
                    drawCircle(canvas, startX, bottom);
                }
            } else {
                drawLine(canvas, startX, bottom);
            }

            startX += charSize + SPACE;
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // Only growth of the text reveals a glyph; deletions and same-length replacements do not.
        if (lengthAfter > lengthBefore) {
            showDigit();
        }
    }

    private void init() {
        // Removing the background drops the field's default decoration, so only the drawn slots
        // are visible.
        setBackgroundResource(0);

        int textSize = ViewUtils.dip2px(getContext(), TEXT_SIZE);
        int color = getResources().getColor(R.color.white);
        int lineStroke = ViewUtils.dip2px(getContext(), STROKE_WIDTH);

        // Each paint starts as a copy of the field's own paint settings, then takes the white
        // color.
        textPaint = new Paint(getPaint());
        textPaint.setTextSize(textSize);
        textPaint.setColor(color);

        linePaint = new Paint(getPaint());
        linePaint.setColor(color);
        linePaint.setStrokeWidth(lineStroke);

        circlePaint = new Paint(getPaint());
        circlePaint.setColor(color);

        // Bound to the main looper so the hide runnable runs on the UI thread, where invalidate
        // and the flag are used.
        handler = new Handler(Looper.getMainLooper());
    }

    private void showDigit() {
        // Drops any pending hide so each new character gets the full delay: with two characters
        // typed 500 ms apart, the second one hides 800 ms after it was typed.
        handler.removeCallbacksAndMessages(null);
        showDigit = true;
        invalidate();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // invalidate only schedules a redraw, which runs after this runnable returns, so
                // the flag is already false when onDraw reads it.
                invalidate();
                showDigit = false;
            }
        }, SHOW_DIGIT_DELAY);
    }

    private void drawDigit(Canvas canvas, int startX, String text) {
        float x = startX + ViewUtils.dip2px(getContext(), PADDING);
        // Centers the glyph vertically: with ascent -50 and descent 10, the baseline sits 20 px
        // below the middle, so the glyph spans from 30 px above the middle to 30 px below it.
        float y = canvas.getHeight() / 2 - (textPaint.descent() + textPaint.ascent()) / 2;

        canvas.drawText(text, x, y, textPaint);
    }

    private void drawCircle(Canvas canvas, int startX, int bottom) {
        // The circle's center lies CX plus PADDING dp right of the slot start, level with the
        // middle of the view.
        int cx = startX + ViewUtils.dip2px(getContext(), CX) + ViewUtils.dip2px(getContext(), PADDING);
        int cy = bottom / 2;
        int radius = ViewUtils.dip2px(getContext(), RADIUS);

        canvas.drawCircle(cx, cy, radius, circlePaint);
    }

    private void drawLine(Canvas canvas, int startX, int bottom) {
        int lineWidth = ViewUtils.dip2px(getContext(), LINE_WIDTH);

        // The line is LINE_WIDTH dp long, starts half its length into the slot and sits at the
        // vertical middle; bottom / 2 is integer division, so an odd height rounds down.
        int x1 = startX + lineWidth / 2;
        float y1 = bottom / 2;
        float x2 = x1 + lineWidth;
        float y2 = bottom / 2;

        canvas.drawLine(x1, y1, x2, y2, linePaint);
    }
}
