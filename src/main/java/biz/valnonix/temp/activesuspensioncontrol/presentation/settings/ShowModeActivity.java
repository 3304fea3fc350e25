/*
 * Controls show mode: a button toggles it on the device, and two wheels set its front and rear
 * heights, shown beside a side view of the current car model. When connected, checkData builds the
 * wheel items from the show-mode range in BleData, updates the button from the stored status and
 * moves the wheels to the stored front and rear values. Wheel picks are sent through the Bluetooth
 * LE service only while connected. Turning Bluetooth off disables the controls, resets the button
 * and leaves a single default wheel item. Turning Bluetooth on reconnects to the saved device
 * address.
 */
package biz.valnonix.temp.activesuspensioncontrol.presentation.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import biz.valnonix.temp.activesuspensioncontrol.R;
import biz.valnonix.temp.activesuspensioncontrol.model.BleData;
import biz.valnonix.temp.activesuspensioncontrol.model.Model;
import biz.valnonix.temp.activesuspensioncontrol.presentation.BaseWheelActivity;
import biz.valnonix.temp.activesuspensioncontrol.presentation.views.SideCarView;
import biz.valnonix.temp.activesuspensioncontrol.utils.CarHelper;
import biz.valnonix.temp.activesuspensioncontrol.utils.CarStorage;

import com.aigestudio.wheelpicker.WheelPicker;

public class ShowModeActivity extends BaseWheelActivity {

    private SideCarView sideCarView;
    private TextView showModeButton;



    public static void start(Activity activity) {
        Intent intent = new Intent(activity, ShowModeActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        updateToolbarStyle(getString(R.string.screen__show_mode));

        initViews();
        initListeners();

        // Without a connection the wheel items are never built here, so the wheels keep whatever
        // data they had and are only disabled.
        if (hasConnection()) {
            checkData();
        } else {
            enableUI(false);
        }

        getCurrentModel();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_show_mode;
    }

    @Override
    protected void bluetoothTurnedOn() {
        // Reconnects only when a device address has been saved and the service is bound. The
        // controls are enabled before the connect call, not after a connection is confirmed.
        String address = sharedPreferencesController.getCurrentDeviceAddress();

        if (!address.isEmpty() && bluetoothLeService != null) {
            enableUI(true);
            bluetoothLeService.connect(false, address);
        }
    }

    @Override
    protected void bluetoothTurnedOff() {
        super.bluetoothTurnedOff();

        // Disables input and shows the button as inactive, with the activate label.
        enableUI(false);
        showModeButton.setSelected(false);
        showModeButton.setText(getString(R.string.button__activate_show_mode));

        // Replaces the wheel items with a single default entry in place. The wheels are not given
        // the list again here, and the next checkData builds a new list.
        wheelItemsList.clear();
        wheelItemsList.add(DEFAULT_WHEEL_VALUE);

        setLeftWheelValue(leftWheel.getCurrentItemPosition(), getPosition(0));
        setRightWheelValue(rightWheel.getCurrentItemPosition(), getPosition(0));
    }

    @Override
    protected void checkData() {
        // The items must be rebuilt before positioning, because the positions depend on the
        // current show-mode range.
        updateWheelViews();
        updateShowModeButton();
        setLeftWheelValue(leftWheel.getCurrentItemPosition(), getPosition(BleData.frontValueShowMode));
        setRightWheelValue(rightWheel.getCurrentItemPosition(), getPosition(BleData.rearValueShowMode));
    }

    @Override
    protected void enableUI(boolean enabled) {
        showModeButton.setEnabled(enabled);
        leftWheel.setEnabled(enabled);
        rightWheel.setEnabled(enabled);
    }

    @Override
    protected void checkAliveCommand() {
        // do nothing
    }

    private void initViews() {
        sideCarView = findViewById(R.id.car_view);
        showModeButton = findViewById(R.id.top_button);
    }

    private void initListeners() {
        showModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new status comes from the inherited getNewShowModeStatus. No connection
                // check is made here, but the button is disabled while disconnected.
                bluetoothLeService.changeShowModeStatus(getNewShowModeStatus());
            }
        });

        leftWheel.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                // Without a connection the pick is not sent and the wheel stays where the user
                // left it, unlike the balance screen, which snaps back.
                if (hasConnection()) {
                    bluetoothLeService.changeFrontHeightShowMode(getDigit(data));
                }
            }
        });

        rightWheel.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                if (hasConnection()) {
                    bluetoothLeService.changeRearHeightShowMode(getDigit(data));
                }
            }
        });
    }

    private void updateWheelViews() {
        wheelItemsList = getWheelItems(BleData.minValueShowMode, BleData.maxValueShowMode, true);
        leftWheel.setData(wheelItemsList);
        rightWheel.setData(wheelItemsList);
    }

    private void updateShowModeButton() {
        // The button is selected only for the exact ON status; any other value shows the activate
        // label.
        boolean selected = BleData.showModeStatus == BleData.SHOW_MODE_ON_STATUS;
        showModeButton.setSelected(selected);
        showModeButton.setText(selected ? getString(R.string.button__deactivate_show_mode) : getString(R.string.button__activate_show_mode));
    }

    /**
     * Sets up the side view with the current model's side preset and its body and wheel drawables.
     */
    private void getCurrentModel() {
        Model model = CarHelper.getInstance(getResources()).getCurrentModel();
        sideCarView.init(CarStorage.getSidePresetById(model.getId()), model.getSideDrawableId(), model.getWheelsDrawableId());
    }
}
