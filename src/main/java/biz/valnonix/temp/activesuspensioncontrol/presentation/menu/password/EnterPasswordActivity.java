/*
 * Asks for a chosen device's pin when connecting to it. The device name and address come in the
 * launch extras. The confirm button sends the typed pin through bluetoothLeService.sendPassword.
 * The reply broadcast triggers checkData, which reads BleData.password. "nok" clears the field and
 * shows the error. "ok" stores the name, address and pin as the current device in preferences and
 * opens MainActivity. Pressing back closes the Bluetooth service connection.
 */
package biz.valnonix.temp.activesuspensioncontrol.presentation.menu.password;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import biz.valnonix.temp.activesuspensioncontrol.R;
import biz.valnonix.temp.activesuspensioncontrol.model.BleData;
import biz.valnonix.temp.activesuspensioncontrol.model.BleDevice;
import biz.valnonix.temp.activesuspensioncontrol.presentation.main.MainActivity;
import biz.valnonix.temp.activesuspensioncontrol.presentation.menu.finddevices.BluetoothDeviceItem;

public class EnterPasswordActivity extends BasePasswordActivity {

    /**
     * Extra keys shared by start and onCreate; both must use the same keys for the name and
     * address to arrive.
     */
    private static final String KEY_NAME = "KEY_NAME";
    private static final String KEY_ADDRESS = "KEY_ADDRESS";

    public static void start(Activity activity, BluetoothDeviceItem deviceItem) {
        Intent intent = new Intent(activity, EnterPasswordActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(KEY_NAME, deviceItem.getName());
        bundle.putString(KEY_ADDRESS, deviceItem.getAddress());
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Leaving without a correct pin closes the Bluetooth LE connection on the service.
        bluetoothLeService.close();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateToolbarStyle(getString(R.string.screen__enter_password));

        // start is what puts these extras in the intent, so onCreate expects them to be present.
        Bundle arguments = getIntent().getExtras();
        currentDeviceName = arguments.getString(KEY_NAME);
        currentDeviceAddress = arguments.getString(KEY_ADDRESS);

        initViews();
        initListener();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_password;
    }

    @Override
    protected void checkData() {
        String password = BleData.password;
        // Only "nok" and "ok" are handled; any other value in BleData.password does nothing.
        if (password.equals(WRONG_PASSWORD)) {
            clearField();
            showErrorMessage();
        } else if (password.equals(CORRECT_PASSWORD)) {
            // The device is saved before MainActivity starts; MainActivity.start finishes this screen.
            saveBluetoothDeviceData();
            MainActivity.start(this);
        }
    }

    private void initViews() {
        passwordInfoTextView.setText(getString(R.string.password_screen__enter_password, currentDeviceName));
        bottomButton.setText(getString(R.string.button__confirm));
    }

    private void initListener() {
        bottomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String password = passwordView.getText().toString();
                // The button is enabled only at 4 characters, so the pin sent is always 4
                // characters long.
                bluetoothLeService.sendPassword(password);
            }
        });
    }

    private void saveBluetoothDeviceData() {
        // The pin saved is the field text when the "ok" reply arrives, which is the pin that was
        // just sent.
        String devicePin = passwordView.getText().toString();

        BleDevice bleDevice = new BleDevice(currentDeviceName, currentDeviceAddress, devicePin);
        sharedPreferencesController.saveCurrentDeviceData(bleDevice);
    }
}
