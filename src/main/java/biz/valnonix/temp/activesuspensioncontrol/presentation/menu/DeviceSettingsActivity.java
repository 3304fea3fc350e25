/*
 * Shows the state of the connected device and offers device actions. Values held in the static
 * BleData fields are copied into icons and labels by checkData. checkData runs once in onCreate
 * when a connection exists, and again whenever ACTION_NEW_COMMAND arrives while the screen is in
 * the foreground. BaseActivity's Bluetooth callbacks switch the screen between an enabled state,
 * which also starts a reconnect to the saved address, and a blank, disabled state. Tapping the
 * firmware label opens a dialog whose text is queued to the device service, and admin command
 * broadcasts are shown in a dialog.
 */
package biz.valnonix.temp.activesuspensioncontrol.presentation.menu;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import biz.valnonix.temp.activesuspensioncontrol.R;
import biz.valnonix.temp.activesuspensioncontrol.model.BleData;
import biz.valnonix.temp.activesuspensioncontrol.presentation.BaseActivity;
import biz.valnonix.temp.activesuspensioncontrol.presentation.menu.password.ChangePasswordActivity;
import biz.valnonix.temp.activesuspensioncontrol.utils.ActionBroadcasts;
import biz.valnonix.temp.activesuspensioncontrol.utils.DialogHelper;

public class DeviceSettingsActivity extends BaseActivity {

    /**
     * Only the exact string "1111" counts as a good connection; any other code gets the red icon
     * and is printed in connectionCodeTextView.
     */
    private static final String CONNECTION_CODE_OK = "1111";
    /**
     * CAN status has three outcomes: "11" gives blue, "00" gives red and any other value gives
     * yellow; the code text is written for every value except "11".
     */
    private static final String CAN_CODE_OK = "11";
    private static final String CAN_CODE_NOK = "00";

    private ImageView connectionIcon;
    private TextView connectionCodeTextView;
    private ImageView canIcon;
    private TextView canCodeTextView;
    private TextView serialNumberTextView;
    private TextView hwTextView;
    private TextView fwTextView;
    private TextView changePasswordButton;
    private TextView resetDeviceButton;

    /**
     * Registered only between onResume and onPause, so broadcasts sent while the screen is paused
     * are not applied; the checkData call in onCreate covers the state at launch.
     */
    private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (ActionBroadcasts.ACTION_NEW_COMMAND.equals(action)) {
                checkData();
            } else if (ActionBroadcasts.ACTION_NEW_ADMIN_COMMAND.equals(action)) {
                // The admin reply is read from the shared BleData field, not from the intent
                // extras.
                DialogHelper.showDialogWithoutTitle(DeviceSettingsActivity.this, BleData.adminCommand);
            }
        }
    };

    public static void start(Activity startingActivity) {
        Intent intent = new Intent(startingActivity, DeviceSettingsActivity.class);
        startingActivity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateToolbarStyle(getString(R.string.screen__device_settings));
        initViews();
        initListeners();

        // Without a connection the three interactive views are disabled and the labels keep the
        // empty values set in initViews.
        if (hasConnection()) {
            checkData();
        } else {
            enableUI(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(bluetoothReceiver, createIntentFilter());
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(bluetoothReceiver);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_device_settings;
    }

    @Override
    protected void bluetoothTurnedOn() {
        // Reconnecting needs both a saved device address and a bound service; if either is
        // missing, the screen stays disabled.
        String address = sharedPreferencesController.getCurrentDeviceAddress();
        if (!address.isEmpty() && bluetoothLeService != null) {
            enableUI(true);
            // Restores the code labels that bluetoothTurnedOff hid; their text is filled again by
            // the next checkData.
            connectionCodeTextView.setVisibility(View.VISIBLE);
            canCodeTextView.setVisibility(View.VISIBLE);
            bluetoothLeService.connect(false, address);
        }
    }

    @Override
    protected void bluetoothTurnedOff() {
        super.bluetoothTurnedOff();
        String emptyString = "";
        // Formatting with an empty argument keeps each label's caption while clearing its value.
        serialNumberTextView.setText(getString(R.string.device_settings_screen__serial_number, emptyString));
        hwTextView.setText(getString(R.string.device_settings_screen__hw, emptyString));
        fwTextView.setText(getString(R.string.device_settings_screen__fw, emptyString));
        connectionCodeTextView.setVisibility(View.GONE);
        canCodeTextView.setVisibility(View.GONE);
        enableUI(false);
    }

    private void initViews() {
        connectionIcon = findViewById(R.id.connection_icon);
        connectionCodeTextView = findViewById(R.id.connection_code_text_view);
        canIcon = findViewById(R.id.can_icon);
        canCodeTextView = findViewById(R.id.can_code_text_view);
        serialNumberTextView = findViewById(R.id.serial_number);
        hwTextView = findViewById(R.id.hw);
        fwTextView = findViewById(R.id.fw);
        changePasswordButton = findViewById(R.id.change_password_button);
        resetDeviceButton = findViewById(R.id.reset_device_button);

        String emptyString = "";
        serialNumberTextView.setText(getString(R.string.device_settings_screen__serial_number, emptyString));
        hwTextView.setText(getString(R.string.device_settings_screen__hw, emptyString));
        fwTextView.setText(getString(R.string.device_settings_screen__fw, emptyString));
    }

    private void initListeners() {
        // The firmware label also opens the raw command dialog, and enableUI enables and disables
        // it together with the two buttons.
        fwTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSendCommandDialog();
            }
        });
        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangePasswordActivity.start(DeviceSettingsActivity.this);
            }
        });
        resetDeviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bluetoothLeService.resetDevice();
            }
        });
    }

    private void showSendCommandDialog() {
        DialogHelper.showDialogWithEditText(this, R.string.send_dialog__title, new DialogHelper.SendButtonClickListener() {
            @Override
            public void onSendButtonClicked(String command) {
                // The typed text is queued with a CR LF line ending appended, so "ABC" is sent as
                // "ABC\r\n".
                bluetoothLeService.addCommand(command + "\r\n");
            }
        });
    }

    /**
     * Reads all five values from the static BleData fields, so it shows whatever was last stored
     * there; the broadcast only signals that new data arrived.
     */
    private void checkData() {
        String connection = BleData.connection;
        String can = BleData.can;
        String serialNumber = BleData.serialNumber;
        String hardware = BleData.hardware;
        String firmware = BleData.firmware;

        connectionIcon.setImageResource(getConnectionIconId(connection));
        canIcon.setImageResource(getCanIconId(can));
        updateConnectionCodeTextView(connection);
        updateCanCodeTextView(can);
        serialNumberTextView.setText(getString(R.string.device_settings_screen__serial_number, serialNumber));
        hwTextView.setText(getString(R.string.device_settings_screen__hw, hardware));
        fwTextView.setText(getString(R.string.device_settings_screen__fw, firmware));
    }

    private int getConnectionIconId(String code) {
        // For example, "1111" yields the blue check and "0101" the red one.
        return code.equals(CONNECTION_CODE_OK) ? R.drawable.ic_check_blue : R.drawable.ic_check_red;
    }

    private int getCanIconId(String code) {
        int canIconId;
        switch (code) {
            case CAN_CODE_OK:
                canIconId = R.drawable.ic_check_blue;
                break;
            case CAN_CODE_NOK:
                canIconId = R.drawable.ic_check_red;
                break;

                default:
            canIconId = R.drawable.ic_check_yellow;
        }

        return canIconId;
    }

    private void updateConnectionCodeTextView(String code) {
        // An OK code hides the label; it becomes visible again only through bluetoothTurnedOn.
        if (code.equals(CONNECTION_CODE_OK)) {
            connectionCodeTextView.setVisibility(View.GONE);
        } else {
            connectionCodeTextView.setText(code);
        }
    }

    private void updateCanCodeTextView(String code) {
        if (code.equals(CAN_CODE_OK)) {
            canCodeTextView.setVisibility(View.GONE);
        } else {
            canCodeTextView.setText(code);
        }
    }

    /**
     * Only the three interactive views are toggled; the status icons and labels keep their current
     * content.
     */
    private void enableUI(boolean enabled) {
        fwTextView.setEnabled(enabled);
        changePasswordButton.setEnabled(enabled);
        resetDeviceButton.setEnabled(enabled);
    }

    /**
     * Covers exactly the two actions handled in bluetoothReceiver.
     */
    private IntentFilter createIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ActionBroadcasts.ACTION_NEW_COMMAND);
        intentFilter.addAction(ActionBroadcasts.ACTION_NEW_ADMIN_COMMAND);

        return intentFilter;
    }

}
