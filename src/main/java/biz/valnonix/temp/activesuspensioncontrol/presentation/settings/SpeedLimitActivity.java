/*
 * Shows and edits the speed limit: a switch toggles it on the device, and minus and plus buttons
 * change its value in steps of 10. The screen only sends commands through the Bluetooth LE
 * service; it redraws from BleData when an ACTION_NEW_COMMAND broadcast arrives, for which it
 * listens only between onResume and onPause. The switch's selected state then decides whether the
 * value, its title and the buttons are visible. Turning Bluetooth off deselects and disables the
 * switch, which hides those views.
 */
package biz.valnonix.temp.activesuspensioncontrol.presentation.settings;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import biz.valnonix.temp.activesuspensioncontrol.R;
import biz.valnonix.temp.activesuspensioncontrol.model.BleData;
import biz.valnonix.temp.activesuspensioncontrol.presentation.BaseActivity;
import biz.valnonix.temp.activesuspensioncontrol.utils.ActionBroadcasts;

public class SpeedLimitActivity extends BaseActivity {

    private RelativeLayout buttonsLayout;
    private TextView speedLimitSwitcherTitle;
    private ImageView speedLimitSwitcher;
    private TextView speedLimitTitleTextView;
    private FrameLayout speedLimitLayout;
    private TextView speedLimitValueTextView;
    private ImageView minusButton;
    private ImageView plusButton;

    /**
     * Amount added or subtracted per button press, e.g. a stored value of 60 requests 50 or 70. No
     * bounds are applied here.
     */
    private static final int SPEED_STEP = 10;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, SpeedLimitActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        updateToolbarStyle(getString(R.string.screen__speed_limit));
        // Hides the base screen's bottom line for this layout.
        bottomLine.setVisibility(View.GONE);

        initViews();
        initListeners();

        // Only a live connection has BleData worth showing; otherwise the switch is cleared and
        // disabled.
        if (hasConnection()) {
            checkData();
        } else {
            disableUI();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on resume and unregistered on pause, so updates arrive only while the screen
        // is in the foreground; the two calls must stay paired.
        LocalBroadcastManager.getInstance(this).registerReceiver(bluetoothReceiver, createIntentFilter());
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(bluetoothReceiver);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_speed_limit;
    }

    @Override
    protected void bluetoothTurnedOn() {
        String address = sharedPreferencesController.getCurrentDeviceAddress();

        // Only re-enables the switch and starts a reconnect. The switch state and visibility
        // change when the next ACTION_NEW_COMMAND triggers checkData.
        if (!address.isEmpty() && bluetoothLeService != null) {
            speedLimitSwitcher.setEnabled(true);
            bluetoothLeService.connect(false, address);
        }
    }

    @Override
    protected void bluetoothTurnedOff() {
        super.bluetoothTurnedOff();

        // disableUI clears the switch's selected state first, so updateViews then hides the value,
        // its title and the buttons.
        disableUI();
        updateViews();
    }

    private void initViews() {
        speedLimitSwitcherTitle = findViewById(R.id.speed_switcher_title);
        speedLimitSwitcher = findViewById(R.id.speed_switcher);
        speedLimitTitleTextView = findViewById(R.id.speed_title);
        speedLimitLayout = findViewById(R.id.speed_layout);
        speedLimitValueTextView = findViewById(R.id.speed_text);
        buttonsLayout = findViewById(R.id.button_layout);
        minusButton = findViewById(R.id.minus_button);
        plusButton = findViewById(R.id.plus_button);
    }

    private void initListeners() {
        speedLimitSwitcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch's display does not change on click; it follows the status the device
                // reports back through checkData.
                bluetoothLeService.changeSpeedLimitStatus(getNewSpeedLimitStatus());
            }
        });

        minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new value is computed from the last value in BleData, not from the label.
                // Quick repeated presses before an update arrives therefore request the same value
                // again.
                bluetoothLeService.changeSpeedLimitValue(BleData.speedLimitValue - SPEED_STEP);
            }
        });

        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bluetoothLeService.changeSpeedLimitValue(BleData.speedLimitValue + SPEED_STEP);
            }
        });
    }

    private int getNewSpeedLimitStatus() {
        // Only an OFF status toggles to ON; ON or any other value requests OFF.
        return BleData.speedLimitStatus == SPEED_LIMIT_OFF_STATUS ? SPEED_LIMIT_ON_STATUS : SPEED_LIMIT_OFF_STATUS;
    }

    /**
     * Copies the BleData status and value onto the switch and label. setSelected must run before
     * updateViews, which reads the switch's state.
     */
    private void checkData() {
        boolean selected = BleData.speedLimitStatus == SPEED_LIMIT_ON_STATUS;

        speedLimitSwitcher.setSelected(selected);
        speedLimitValueTextView.setText(String.valueOf(BleData.speedLimitValue));

        updateViews();
    }

    /**
     * Visibility follows the switch's selected state rather than BleData, so it also works after
     * disableUI with no fresh data.
     */
    private void updateViews() {
        boolean selected = speedLimitSwitcher.isSelected();

        speedLimitSwitcherTitle.setSelected(selected);
        speedLimitTitleTextView.setVisibility(selected ? View.VISIBLE : View.GONE);
        speedLimitLayout.setVisibility(selected ? View.VISIBLE : View.GONE);
        buttonsLayout.setVisibility(selected ? View.VISIBLE : View.GONE);
    }

    /**
     * Does not hide the limit views itself; they are hidden only by a later updateViews call.
     */
    private void disableUI() {
        speedLimitSwitcher.setSelected(false);
        speedLimitSwitcher.setEnabled(false);
    }

    /**
     * Any ACTION_NEW_COMMAND broadcast re-reads all speed-limit data, whatever the command was.
     */
    private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (ActionBroadcasts.ACTION_NEW_COMMAND.equals(action)) {
                checkData();
            }
        }
    };

    /**
     * Filters on ACTION_NEW_COMMAND only, so this receiver sees no other broadcast.
     */
    private IntentFilter createIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ActionBroadcasts.ACTION_NEW_COMMAND);

        return intentFilter;
    }
}
