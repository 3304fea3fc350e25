/*
 * Base for screens that show two WheelPicker values driven by Bluetooth data. While resumed, a
 * local receiver sends new-command broadcasts to checkData and alive broadcasts to
 * checkAliveCommand, both implemented by subclasses. Wheel items are numeric strings whose values
 * are kept internally with an offset of 100. A wheel change is animated by scrolling the selected
 * position from the old index to the new one over 500 ms.
 */
package biz.valnonix.temp.activesuspensioncontrol.presentation;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import biz.valnonix.temp.activesuspensioncontrol.R;
import biz.valnonix.temp.activesuspensioncontrol.model.BleData;
import biz.valnonix.temp.activesuspensioncontrol.utils.ActionBroadcasts;

import com.aigestudio.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.Arrays;

public abstract class BaseWheelActivity extends BaseActivity {

    protected static final String DEFAULT_WHEEL_VALUE = "0";

    private static final int DURATION = 500;

    protected WheelPicker leftWheel;
    protected WheelPicker rightWheel;

    /**
     * Placeholders only; onCreate replaces both with animators from createAnimator that drive the
     * wheels.
     */
    protected ValueAnimator leftWheelAnimator = new ValueAnimator();
    protected ValueAnimator rightWheelAnimator = new ValueAnimator();

    /**
     * Starts with the single item "0"; both wheels receive this same list in onCreate.
     */
    protected ArrayList<String> wheelItemsList = new ArrayList<String>() {{
        add(DEFAULT_WHEEL_VALUE);
    }};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        leftWheel = findViewById(R.id.left_wheel);
        leftWheel.setData(wheelItemsList);
        rightWheel = findViewById(R.id.right_wheel);
        rightWheel.setData(wheelItemsList);
        leftWheelAnimator = createAnimator(new Action() {
            @Override
            public void call(int val) {
                leftWheel.setSelectedItemPosition(val);
            }
        });
        rightWheelAnimator = createAnimator(new Action() {
            @Override
            public void call(int val) {
                rightWheel.setSelectedItemPosition(val);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(BaseWheelActivity.this).registerReceiver(bluetoothReceiver, createIntentFilter());
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(BaseWheelActivity.this).unregisterReceiver(bluetoothReceiver);
    }

    protected abstract void checkAliveCommand();

    /**
     * Builds max - min + 1 strings counting down by one from a start value. With needOffset the
     * start is max - 100; without it the start is 100 whatever the bounds. Example: min 0, max
     * 150, needOffset true gives "50", "49", ... "-100" (151 items). A max below min gives an
     * empty list.
     */
    protected ArrayList<String> getWheelItems(int minValue, int maxValue, boolean needOffset) {
        ArrayList<String> wheelValueList;
        final int offset = 100;

        String[] array;
        int jStart;

        if (needOffset) {
            jStart = maxValue - offset;
        } else {
            jStart = offset;
        }

        if (maxValue - minValue + 1 <= 0) {
            wheelValueList = new ArrayList<>();
        } else {

            array = new String[maxValue - minValue + 1];
            for (int i = 0; i < array.length; i++) {
                array[i] = String.valueOf(jStart);
                jStart--;
            }
            wheelValueList = new ArrayList<String>(Arrays.asList(array));
        }

        return wheelValueList;
    }

    protected abstract void checkData();

    protected int getNewShowModeStatus() {
        // Any status other than OFF, including unexpected values, maps to OFF.
        return BleData.showModeStatus == BleData.SHOW_MODE_OFF_STATUS
                ? BleData.SHOW_MODE_ON_STATUS : BleData.SHOW_MODE_OFF_STATUS;
    }

    /**
     * Adds 100 to the parsed text, so "35" becomes 135; a non-numeric or null source makes
     * parseInt throw NumberFormatException.
     */
    protected int getDigit(Object source) {
        String str = String.valueOf(source);
        return Integer.parseInt(str) + 100;
    }

    /**
     * Inverse of getDigit: 135 looks up "35" in wheelItemsList and returns its index, or -1 when
     * that value is not in the current list.
     */
    protected int getPosition(int number) {
        String str = String.valueOf(number - 100);
        return wheelItemsList.indexOf(str);
    }

    protected IntentFilter createIntentFilter() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(ActionBroadcasts.ACTION_NEW_COMMAND);
        filter.addAction(ActionBroadcasts.ACTION_NEW_ALIVE_COMMAND);
        return filter;
    }

    /**
     * Both arguments are wheel positions (indexes), not values, because the animator feeds them to
     * setSelectedItemPosition.
     */
    protected void setLeftWheelValue(int oldV, int newV) {
        restartAnimator(leftWheelAnimator, oldV, newV);
    }

    protected void setRightWheelValue(int oldV, int newV) {
        restartAnimator(rightWheelAnimator, oldV, newV);
    }

    /**
     * The animated value is an Integer because prepareAnimator uses setIntValues; each frame
     * passes it to the action, so the wheel steps through every position between the old and new
     * index.
     */
    protected ValueAnimator createAnimator(final Action action) {
        ValueAnimator animator = new ValueAnimator();
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int newVal = Integer.valueOf(String.valueOf(animation.getAnimatedValue()));
                action.call(newVal);
            }
        });

        return animator;
    }

    protected abstract void enableUI(boolean enable);

    /**
     * Cancelling first stops a running scroll before its range is replaced, so the new animation
     * always starts from oldV.
     */
    private void restartAnimator(ValueAnimator animator, int oldV, int newV) {
        animator.cancel();
        prepareAnimator(animator, oldV, newV);
        animator.start();
    }

    private void prepareAnimator(ValueAnimator animator, int oldV, int newV) {
        animator.cancel();
        animator.setIntValues(oldV, newV);
    }

    /**
     * Registered with LocalBroadcastManager only between onResume and onPause, so broadcasts sent
     * while paused are lost; any other action is ignored.
     */
    protected BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (ActionBroadcasts.ACTION_NEW_COMMAND.equals(action)) {
                checkData();
            } else if (ActionBroadcasts.ACTION_NEW_ALIVE_COMMAND.equals(action)) {
                checkAliveCommand();
            }
        }
    };

    interface Action {
        void call(int val);
    }
}
