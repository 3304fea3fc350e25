/*
 * Keeps the left and right wheel pickers showing one shared item list. It remembers the range and
 * the two positions last applied, so the caller can skip redundant updates. The stored positions
 * are only compared; the pickers are never scrolled here, and moving them is left to the caller.
 */
package biz.valnonix.temp.activesuspensioncontrol.presentation.main;

import com.aigestudio.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.List;

class WheelManager {
    private static final String DEFAULT_WHEEL_VALUE = "0";
    /**
     * Sentinel that makes isActualData and isActualPositions return false before the first update,
     * for any values other than Integer.MIN_VALUE.
     */
    private static final int VALUE_NONE = Integer.MIN_VALUE;
    private int minVal = VALUE_NONE;
    private int maxVal = VALUE_NONE;
    private int leftPosition = VALUE_NONE;
    private int rightPosition = VALUE_NONE;

    /**
     * Starts with one default item, so both pickers have data from construction on.
     */
    private List<String> data = new ArrayList<String>() {
        {
            add(DEFAULT_WHEEL_VALUE);
        }
    };
    private WheelPicker wheelPickerLeft;
    private WheelPicker wheelPickerRight;

    WheelManager(WheelPicker wheelPickerLeft, WheelPicker wheelPickerRight) {
        this.wheelPickerLeft = wheelPickerLeft;
        this.wheelPickerRight = wheelPickerRight;
        updateWheelData();
    }

    void setLeftPosition(int leftPosition) {
        this.leftPosition = leftPosition;
    }

    void setRightPosition(int rightPosition) {
        this.rightPosition = rightPosition;
    }

    /**
     * Stores the caller's list reference without copying it and hands that list to both pickers.
     */
    void updateWheelData(int minVal, int maxVal, List<String> data) {
        this.minVal = minVal;
        this.maxVal = maxVal;
        this.data = data;

        updateWheelData();
    }

    void enableWheels(boolean isEnabled) {
        wheelPickerLeft.setEnabled(isEnabled);
        wheelPickerRight.setEnabled(isEnabled);
    }

    /**
     * Compares only the bounds, not the contents of the list.
     */
    boolean isActualData(int minVal, int maxVal) {
        return this.minVal == minVal && this.maxVal == maxVal;
    }

    boolean isActualPositions(int leftPosition, int rightPosition) {
        return this.leftPosition == leftPosition && this.rightPosition == rightPosition;
    }

    private void updateWheelData() {
        wheelPickerLeft.setData(data);
        wheelPickerRight.setData(data);
    }
}
