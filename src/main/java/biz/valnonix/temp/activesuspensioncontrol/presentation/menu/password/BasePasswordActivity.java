/*
 * Builds the shared pin-entry screen used by the change-pin and enter-pin flows, with a
 * 4-character pin field, an info text, an error text and a bottom button. super.onCreate runs
 * first in every subclass, so the base binds the views and the length listener before the subclass
 * sets texts and click handlers. Each subclass sends the pin over Bluetooth or checks it locally.
 * While the screen is resumed, an ACTION_NEW_COMMAND local broadcast calls the subclass's
 * checkData, which reads the device reply. Bluetooth on and off events re-enable or disable the
 * button.
 */
package biz.valnonix.temp.activesuspensioncontrol.presentation.menu.password;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.view.View;
import android.widget.TextView;

import biz.valnonix.temp.activesuspensioncontrol.R;
import biz.valnonix.temp.activesuspensioncontrol.presentation.BaseActivity;
import biz.valnonix.temp.activesuspensioncontrol.presentation.views.PasswordView;
import biz.valnonix.temp.activesuspensioncontrol.utils.ActionBroadcasts;
import biz.valnonix.temp.activesuspensioncontrol.utils.SimpleTextWatcher;

public abstract class BasePasswordActivity extends BaseActivity {

    /**
     * Reply values that subclasses compare with the strings the device leaves in BleData.
     */
    protected static final String CORRECT_PASSWORD = "ok";
    protected static final String WRONG_PASSWORD = "nok";

    /**
     * The button is enabled only when the field holds exactly this many characters.
     */
    private static final int MAX_LENGTH = 4;

    /**
     * EnterPasswordActivity fills these from its launch extras; the other subclasses here leave
     * them unset.
     */
    protected String currentDeviceName;
    protected String currentDeviceAddress;

    protected TextView passwordInfoTextView;
    protected PasswordView passwordView;
    protected TextView errorInfoTextView;
    protected TextView bottomButton;

    /**
     * Reacts only to ACTION_NEW_COMMAND and defers to the subclass's checkData, which reads the
     * latest reply from BleData.
     */
    protected BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (ActionBroadcasts.ACTION_NEW_COMMAND.equals(action)) {
                checkData();
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered only between onResume and onPause, so a reply that arrives
        // while the screen is paused never reaches checkData.
        LocalBroadcastManager.getInstance(this).registerReceiver(bluetoothReceiver, createIntentFilter());
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(bluetoothReceiver);
    }

    @Override
    protected void bluetoothTurnedOn() {
        // This local shadows the field of the same name, so the saved address is used here. An
        // empty address means no connect attempt, and the button is left unchanged. A full pin
        // enables the button again.
        String currentDeviceAddress = sharedPreferencesController.getCurrentDeviceAddress();

        if (!currentDeviceAddress.isEmpty() && bluetoothLeService != null) {
            bottomButton.setEnabled(passwordView.length() == MAX_LENGTH);
            bluetoothLeService.connect(false, currentDeviceAddress);
        }
    }

    @Override
    protected void bluetoothTurnedOff() {
        super.bluetoothTurnedOff();
        // With Bluetooth off nothing can be sent, so the button is disabled whatever the pin
        // length.
        bottomButton.setEnabled(false);
    }

    /**
     * Called on every ACTION_NEW_COMMAND broadcast while resumed; each subclass decides which
     * BleData field to read and what to do with it.
     */
    protected abstract void checkData();

    protected void clearField() {
        passwordView.clearField();
    }

    protected void showErrorMessage() {
        errorInfoTextView.setVisibility(View.VISIBLE);
    }

    private void initViews() {
        passwordInfoTextView = findViewById(R.id.password_info_text_view);
        passwordView = findViewById(R.id.password_edit_text);
        errorInfoTextView = findViewById(R.id.error_info_text_view);
        bottomButton = findViewById(R.id.bottom_button);
    }

    private void initListeners() {
        passwordView.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Example: after typing "12" the length is 2, so the button is disabled; after
                // "1234" the length is 4 and it is enabled.
                boolean isEnabled = editable.length() == MAX_LENGTH;
                bottomButton.setEnabled(isEnabled);
            }
        });
    }

    private IntentFilter createIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ActionBroadcasts.ACTION_NEW_COMMAND);
        return intentFilter;
    }
}
