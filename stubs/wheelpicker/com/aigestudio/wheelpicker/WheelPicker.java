package com.aigestudio.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the WheelPicker library, which no registry serves: a small working picker with the
 * members this app calls. It shows the selected item with its neighbours above and below. A drag
 * moves the selection by whole rows, a tap on a neighbour selects it, and either then tells the
 * listener. A position set from code does not call the listener.
 */
public class WheelPicker extends View {

    private static final int VISIBLE_NEIGHBOURS = 2;

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    private List data = new ArrayList();
    private int selectedPosition;
    private OnItemSelectedListener onItemSelectedListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float downY;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(24 * getResources().getDisplayMetrics().density);
    }

    public void setData(List data) {
        this.data = data;
        setSelectedItemPosition(selectedPosition);
    }

    public void setSelectedItemPosition(int position) {
        selectedPosition = Math.max(0, Math.min(position, data.size() - 1));
        invalidate();
    }

    public int getCurrentItemPosition() {
        return selectedPosition;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || data.isEmpty()) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            float rowHeight = getRowHeight();
            int rows = Math.round((downY - event.getY()) / rowHeight);
            if (rows == 0) {
                // A tap: the row under the finger, counted from the centre row.
                rows = Math.round((event.getY() - getHeight() / 2f) / rowHeight);
            }
            setSelectedItemPosition(selectedPosition + rows);
            if (onItemSelectedListener != null) {
                onItemSelectedListener.onItemSelected(this, data.get(selectedPosition), selectedPosition);
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float rowHeight = getRowHeight();
        float centreY = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2;
        for (int i = -VISIBLE_NEIGHBOURS; i <= VISIBLE_NEIGHBOURS; i++) {
            int position = selectedPosition + i;
            if (position >= 0 && position < data.size()) {
                int alpha = i == 0 ? 255 : 100;
                paint.setColor(isEnabled() ? Color.argb(alpha, 255, 255, 255) : Color.argb(alpha / 2, 255, 255, 255));
                canvas.drawText(String.valueOf(data.get(position)), getWidth() / 2f, centreY + i * rowHeight, paint);
            }
        }
    }

    private float getRowHeight() {
        return Math.max(1f, getHeight() / (VISIBLE_NEIGHBOURS * 2f + 1));
    }
}
