/*
 * Chooses a BLE scanner by platform version: API 21 (Lollipop) and up gets
 * BluetoothScanManagerImpl, older devices BluetoothScanManagerImplV19. Both keep the adapter and
 * callback stored here and report found devices through LeScanCallback.onDeviceFound.
 */
package biz.valnonix.temp.activesuspensioncontrol.bt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Build;

public abstract class BluetoothScanManager {

    private BluetoothAdapter bluetoothAdapter;
    private LeScanCallback leScanCallback;

    public interface LeScanCallback {

        void onDeviceFound(BluetoothDevice device);
    }

    public static BluetoothScanManager getInstance(BluetoothAdapter bluetoothAdapter, LeScanCallback leScanCallback) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                new BluetoothScanManagerImpl(bluetoothAdapter, leScanCallback) :
                new BluetoothScanManagerImplV19(bluetoothAdapter, leScanCallback);
    }

    /**
     * Package-private, so code outside the package obtains instances through getInstance.
     */
    BluetoothScanManager(BluetoothAdapter bluetoothAdapter, LeScanCallback leScanCallback) {
        this.bluetoothAdapter = bluetoothAdapter;
        this.leScanCallback = leScanCallback;
    }

    BluetoothAdapter getBluetoothAdapter() {
        return bluetoothAdapter;
    }

    LeScanCallback getLeScanCallback() {
        return leScanCallback;
    }

    public abstract void startScanning();

    public abstract void stopScanning();
}
