/*
 * Android service that owns at most one BluetoothGattManager. On creation it reconnects to the
 * device address saved in preferences, and each connect call replaces the manager. Bound clients
 * get the service itself through LocalBinder and call the command methods. Each command method
 * formats a text line such as "sl:1\r\n" and passes it to the manager under a lock. Actions
 * reported by the manager go out as local broadcasts.
 */
package biz.valnonix.temp.activesuspensioncontrol.bt;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import biz.valnonix.temp.activesuspensioncontrol.ASCApplication;
import biz.valnonix.temp.activesuspensioncontrol.model.BleData;
import biz.valnonix.temp.activesuspensioncontrol.utils.SharedPreferencesController;

public class BluetoothLeService extends Service implements BluetoothGattManager.GattListener {

    private static final String TAG = BluetoothLeService.class.getSimpleName();

    /**
     * Milliseconds that connect waits before opening a connection for a new pairing.
     */
    private static final int DELAY_TIME = 2000;

    /**
     * Serializes addCommand calls made from different threads onto the manager.
     */
    private final Object lock = new Object();

    private BluetoothAdapter bluetoothAdapter;
    private BluetoothGattManager bluetoothGattManager;
    private IBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        SharedPreferencesController sharedPreferencesController = ASCApplication.getInstance().getSharedPreferencesController();
        // A saved address is reopened as a known device (isNewConnection false), so its stored pin
        // is sent after the handshake.
        String deviceAddress = sharedPreferencesController.getCurrentDeviceAddress();
        if (!deviceAddress.isEmpty()) {
            connect(false, deviceAddress);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_NOT_STICKY, the system does not recreate the service after killing it until
        // it is started again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        close();
    }

    @Override
    public void broadcastUpdate(final String action) {
        // LocalBroadcastManager delivers the intent only to receivers registered inside this app.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(action));
    }

    public void connect(boolean isNewConnection, final String address) {
        // Tears down any previous manager and resets BleData before the new device is opened.
        close();
        if (isNewConnection) {
            try {
                // Blocks the calling thread for 2 s, only for a new pairing; an interrupt is just
                // logged and the connect goes on.
                Thread.sleep(DELAY_TIME);
            } catch (InterruptedException e) {
                Log.e(TAG, "New connection delay error", e);
            }
        }
        bluetoothGattManager = new BluetoothGattManager(isNewConnection, this, bluetoothAdapter.getRemoteDevice(address), this);
    }

    /**
     * Also called from onDestroy; BleData is reset even when no manager exists.
     */
    public void close() {
        if (bluetoothGattManager != null) {
            bluetoothGattManager.close();
            bluetoothGattManager = null;
        }
        BleData.reset();
    }

    public BluetoothDevice getDevice() {
        return bluetoothGattManager.getConnectedDevice();
    }

    /**
     * Passes the value through unchanged; with no manager it does nothing.
     */
    public void turnOffReconnect(boolean needReconnect) {
        if (bluetoothGattManager != null) {
            bluetoothGattManager.turnOffReconnect(needReconnect);
        }
    }

    public void resetDevice() {
        // Fixed command; the other methods append their argument, e.g. changeSpeedLimitValue(80)
        // sends "li:80\r\n".
        String command = "re:1\r\n";
        addCommand(command);
    }

    public void changeShowModeStatus(int status) {
        String command = "sm:" + status + "\r\n";
        addCommand(command);
    }

    public void changeFrontHeightShowMode(int shift) {
        String command = "sv:" + shift + "\r\n";
        addCommand(command);
    }

    public void changeRearHeightShowMode(int shift) {
        String command = "sh:" + shift + "\r\n";
        addCommand(command);
    }

    public void changeFrontHeightMain(int stroke) {
        String command = "va:" + stroke + "\r\n";
        addCommand(command);
    }

    public void changeRearHeightMain(int stroke) {
        String command = "ha:" + stroke + "\r\n";
        addCommand(command);
    }

    public void sendPassword(String password) {
        // The password is sent in clear text inside the command; only the log line masks it.
        String command = "pw:" + password + "\r\n";
        addCommand(command);
    }

    public void changePassword(String password) {
        String command = "chpw:" + password + "\r\n";
        addCommand(command);
    }

    public void changeLeftHeightBalanceControl(int shift) {
        String command = "ov:" + shift + "\r\n";
        addCommand(command);
    }

    public void changeRightHeightBalanceControl(int shift) {
        String command = "oh:" + shift + "\r\n";
        addCommand(command);
    }

    public void changeProfile() {
        String command = "pn:1\r\n";
        addCommand(command);
    }

    public void saveProfile(int currentProfile) {
        String command = "save:" + currentProfile + "\r\n";
        addCommand(command);
    }

    public void changeSpeedLimitStatus(int status) {
        String command = "sl:" + status + "\r\n";
        addCommand(command);
    }

    public void changeSpeedLimitValue(int value) {
        String command = "li:" + value + "\r\n";
        addCommand(command);
    }

    /**
     * Works through the current manager, so connect must have run first.
     */
    public void addCommand(final String command) {
        synchronized (lock) {
            bluetoothGattManager.addCommand(command);
        }
    }
}
