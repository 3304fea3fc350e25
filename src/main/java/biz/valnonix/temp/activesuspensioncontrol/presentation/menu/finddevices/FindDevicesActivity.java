/*
 * Scans for nearby Bluetooth LE devices, lists those whose name starts with the device prefix, and
 * connects to the one the user picks. Scan results arrive through leScanCallback, are passed to
 * the UI thread and added to BluetoothDevicesAdapter, which drops duplicates. Selecting a row
 * enables the connection button, and pressing it stops scanning and asks the service to connect.
 * The ACTION_CONNECTED_TO_DEVICE broadcast then closes the progress dialog and opens the password
 * screen for the selected device, while alive broadcasts add the already connected device to the
 * list.
 */
package biz.valnonix.temp.activesuspensioncontrol.presentation.menu.finddevices;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import biz.valnonix.temp.activesuspensioncontrol.R;
import biz.valnonix.temp.activesuspensioncontrol.bt.BluetoothScanManager;
import biz.valnonix.temp.activesuspensioncontrol.presentation.BaseActivity;
import biz.valnonix.temp.activesuspensioncontrol.presentation.menu.password.EnterPasswordActivity;
import biz.valnonix.temp.activesuspensioncontrol.utils.ActionBroadcasts;
import biz.valnonix.temp.activesuspensioncontrol.utils.DialogHelper;

public class FindDevicesActivity extends BaseActivity {

    /**
     * Request code matched in onActivityResult; scanning restarts only when that request returns
     * RESULT_OK.
     */
    private static final int REQUEST_ENABLE_BLUETOOTH = 101;
    private static final String TAG = FindDevicesActivity.class.getSimpleName();
    /**
     * leScanCallback ignores devices whose name is null or does not start with this prefix.
     */
    private static final String PREFIX_DEVICE_NAME = "ASC_BLE";

    private BluetoothDevicesAdapter bluetoothDevicesAdapter;
    private TextView connectionButton;
    private ProgressDialog progressDialog;
    private BluetoothScanManager bluetoothScanManager;

    // Receiver for connection and alive command broadcasts
    private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (ActionBroadcasts.ACTION_CONNECTED_TO_DEVICE.equals(action)) {
                progressDialog.dismiss();
                showEnterPasswordActivity();
            } else if (ActionBroadcasts.ACTION_NEW_ALIVE_COMMAND.equals(action)) {
                addConnectedDevice();
            }
        }
    };

    private BluetoothScanManager.LeScanCallback leScanCallback = new BluetoothScanManager.LeScanCallback() {
        @Override
        public void onDeviceFound(BluetoothDevice device) {
            final String name = device.getName();
            Log.d(TAG, "BluetoothAdapter - found device name: " + name + " mac: " + device.getAddress());
            if (name != null && name.startsWith(PREFIX_DEVICE_NAME)) {

                // The devices list is updated on the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        addFoundDevice(name, device.getAddress());
                    }
                });
            }
        }
    };

    public static void start(Activity startingActivity) {
        Intent intent = new Intent(startingActivity, FindDevicesActivity.class);
        startingActivity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateToolbarStyle(getString(R.string.screen__find_devices));
        rightImageButton.setImageResource(R.drawable.ic_refresh);
        rightImageButton.setVisibility(View.VISIBLE);

        initViews();
        initListeners();

        // Bluetooth is switched on only when it is off and needTurnOnBluetooth is set.
        // startSearchingDevices below does nothing until the adapter reports enabled, so the scan
        // then starts from bluetoothTurnedOn.
        if (!bluetoothAdapter.isEnabled() && needTurnOnBluetooth) {
            bluetoothAdapter.enable();
        }

        bluetoothScanManager = BluetoothScanManager.getInstance(bluetoothAdapter, leScanCallback);

        startSearchingDevices();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        progressDialog.dismiss();
        // Scanning is stopped only while the adapter is enabled.
        if (bluetoothAdapter.isEnabled()) {
            bluetoothScanManager.stopScanning();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(bluetoothReceiver, createServiceIntentFilter());
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(bluetoothReceiver);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_find_devices;
    }

    @Override
    protected void bluetoothTurnedOn() {
        startSearchingDevices();
    }

    @Override
    protected void bluetoothTurnedOff() {
        super.bluetoothTurnedOff();
        // Stops the spinning refresh icon started by startSearchAnimation.
        rightImageButton.clearAnimation();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_ENABLE_BLUETOOTH && resultCode == Activity.RESULT_OK) {
            startSearchingDevices();
        }
    }

    private void initViews() {
        RecyclerView devicesRecyclerView = findViewById(R.id.devices_recycler_view);
        bluetoothDevicesAdapter = getBluetoothDevicesAdapter();
        devicesRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        devicesRecyclerView.setAdapter(bluetoothDevicesAdapter);

        connectionButton = findViewById(R.id.connection_button);
        progressDialog = DialogHelper.getProgressDialog(this);
    }

    @NonNull
    private BluetoothDevicesAdapter getBluetoothDevicesAdapter() {
        return new BluetoothDevicesAdapter(new BluetoothDevicesAdapter.DeviceItemClickListener() {
            @Override
            public void onDeviceItemClicked(int itemId) {
                // Tapping the selected row again toggles it off, and getSelectedItem then still
                // returns that item with isSelected false. For example, tapping row 2 enables the
                // button, tapping row 2 again disables it, and tapping row 0 enables it again.
                bluetoothDevicesAdapter.setSelectedItem(itemId);

                boolean isSelected = bluetoothDevicesAdapter.getSelectedItem().isSelected();
                connectionButton.setEnabled(isSelected);
            }
        });
    }

    private void initListeners() {
        connectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bluetoothAdapter.isEnabled()) {
                    // Disabling the button first blocks a second connect request while the
                    // progress dialog is shown.
                    connectionButton.setEnabled(false);
                    startConnection();
                }
            }
        });
    }

    private void startConnection() {
        progressDialog.show();
        bluetoothScanManager.stopScanning();

        String address = bluetoothDevicesAdapter.getSelectedItem().getAddress();
        bluetoothLeService.connect(true, address);
    }

    private void startSearchingDevices() {
        if (bluetoothAdapter.isEnabled()) {
            startSearchAnimation();
            bluetoothScanManager.startScanning();
        }
    }

    private void addConnectedDevice() {
        // Uses the saved device name rather than a scanned one, together with the service's
        // current device address; if that pair matches an existing row, the adapter ignores it.
        String currentDeviceName = sharedPreferencesController.getCurrentDeviceName();
        BluetoothDevice connectedDevice = bluetoothLeService.getDevice();
        addFoundDevice(currentDeviceName, connectedDevice.getAddress());
    }

    private void addFoundDevice(String name, String address) {
        bluetoothDevicesAdapter.addDevice(new BluetoothDeviceItem(name, address));
    }

    private void showEnterPasswordActivity() {
        if (isDeviceSelected()) {
            // refreshList clears the row highlight but leaves the adapter's selected item in
            // place, so getSelectedItem on the next line still returns the device just connected.
            bluetoothDevicesAdapter.refreshList();
            EnterPasswordActivity.start(this, bluetoothDevicesAdapter.getSelectedItem());
        }
    }

    private boolean isDeviceSelected() {
        // Null until the first row is tapped, so a connection broadcast that arrives before any
        // selection opens nothing.
        return bluetoothDevicesAdapter.getSelectedItem() != null;
    }

    private void startSearchAnimation() {
        Animation rotateAroundCenterPoint = AnimationUtils.loadAnimation(this, R.anim.rotate_around_center_point);
        rightImageButton.startAnimation(rotateAroundCenterPoint);
    }

    private IntentFilter createServiceIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ActionBroadcasts.ACTION_CONNECTED_TO_DEVICE);
        intentFilter.addAction(ActionBroadcasts.ACTION_NEW_ALIVE_COMMAND);

        return intentFilter;
    }

}
