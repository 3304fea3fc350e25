/*
 * Shows two wheel pickers for the left and right balance-control values, 0 to 100, next to a
 * front/rear car view of the current model. The wheels are filled first, and then placed at the
 * values held in BleData when there is a connection or reset to 0 when there is none. Turning a
 * wheel while connected sends the picked value through the Bluetooth LE service. Without a
 * connection the wheel is snapped back to 0. The same reset to 0 happens when Bluetooth is turned
 * off.
 */
package biz.valnonix.temp.activesuspensioncontrol.presentation.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import biz.valnonix.temp.activesuspensioncontrol.R;
import biz.valnonix.temp.activesuspensioncontrol.model.BleData;
import biz.valnonix.temp.activesuspensioncontrol.model.Model;
import biz.valnonix.temp.activesuspensioncontrol.presentation.BaseWheelActivity;
import biz.valnonix.temp.activesuspensioncontrol.presentation.views.FrontRearCarView;
import biz.valnonix.temp.activesuspensioncontrol.utils.CarHelper;
import biz.valnonix.temp.activesuspensioncontrol.utils.CarStorage;

import com.aigestudio.wheelpicker.WheelPicker;

public class BalanceControlActivity extends BaseWheelActivity {

    /**
     * Bounds of the wheel items built in updateWheelViews; the upper bound also drives
     * getPosition.
     */
    private static final int BALANCE_CONTROL_MIN_VALUE = 0;
    private static final int BALANCE_CONTROL_MAX_VALUE = 100;

    private FrontRearCarView frontRearCarView;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, BalanceControlActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        updateToolbarStyle(getString(R.string.screen__balance_control));

        initViews();
        initListeners();
        // The wheel data must be set before checkData or enableUI move the wheels to a position
        // inside it.
        updateWheelViews();

        if (hasConnection()) {
            checkData();
        } else {
            enableUI(false);
        }

        getCurrentModel();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_balance_control;
    }

    @Override
    protected void checkData() {
        // Moves each wheel from its current index to the index of the value last stored in
        // BleData.
        setLeftWheelValue(leftWheel.getCurrentItemPosition(), getPosition(BleData.leftValueBalanceControl));
        setRightWheelValue(rightWheel.getCurrentItemPosition(), getPosition(BleData.rightValueBalanceControl));
    }

    /**
     * Ignores the enabled flag and places both wheels at the index for value 0, which is index
     * 100.
     */
    @Override
    protected void enableUI(boolean enabled) {
        leftWheel.setSelectedItemPosition(getPosition(0));
        rightWheel.setSelectedItemPosition(getPosition(0));
    }

    @Override
    protected void checkAliveCommand() {
        // do nothing
    }

    @Override
    protected void bluetoothTurnedOff() {
        super.bluetoothTurnedOff();

        setLeftWheelValue(leftWheel.getCurrentItemPosition(), getPosition(0));
        setRightWheelValue(rightWheel.getCurrentItemPosition(), getPosition(0));
    }

    /**
     * Reads a wheel item back as an int through its string form; a non-numeric item would throw
     * NumberFormatException.
     */
    @Override
    protected int getDigit(Object item) {
        String digit = String.valueOf(item);
        return Integer.parseInt(digit);
    }

    @Override
    protected int getPosition(int digit) {
        // Maps a value to a wheel index as 100 minus the value, so higher values get lower
        // indexes: 0 maps to 100, 30 to 70 and 100 to 0.
        return BALANCE_CONTROL_MAX_VALUE - digit;
    }

    private void initViews() {
        frontRearCarView = findViewById(R.id.front_rear_car_view);
    }

    private void initListeners() {
        leftWheel.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                // A picked value is sent only while connected; otherwise the wheel is returned to
                // the index for 0, so it cannot display a value that was never sent.
                if (hasConnection()) {
                    bluetoothLeService.changeLeftHeightBalanceControl(getDigit(data));
                } else {
                    setLeftWheelValue(leftWheel.getCurrentItemPosition(), getPosition(0));
                }
            }
        });

        rightWheel.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                if (hasConnection()) {
                    bluetoothLeService.changeRightHeightBalanceControl(getDigit(data));
                } else {
                    setRightWheelValue(rightWheel.getCurrentItemPosition(), getPosition(0));
                }
            }
        });
    }

    private void updateWheelViews() {
        wheelItemsList = getWheelItems(BALANCE_CONTROL_MIN_VALUE, BALANCE_CONTROL_MAX_VALUE, false);
        rightWheel.setData(wheelItemsList);
        leftWheel.setData(wheelItemsList);
    }

    /**
     * Looks up the current model and sets up the car view with that model's front/rear preset and
     * its front and rear drawables.
     */
    private void getCurrentModel() {
        Model model = CarHelper.getInstance(getResources()).getCurrentModel();
        frontRearCarView.init(CarStorage.getFrontRearPresetById(model.getId()), model.getFrontDrawableId(), model.getRearDrawableId());
    }
}
