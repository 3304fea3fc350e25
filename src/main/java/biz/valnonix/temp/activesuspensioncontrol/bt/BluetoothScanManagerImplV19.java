/*
 * Runs Bluetooth LE scans through the adapter's startLeScan/stopLeScan pair and forwards each
 * found device to the callback held by the base class.
 */
package biz.valnonix.temp.activesuspensioncontrol.bt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

class BluetoothScanManagerImplV19 extends BluetoothScanManager {

    /**
     * Kept as one instance because stopLeScan must receive the same callback object that started
     * the scan; rssi and scanRecord are dropped, so only the device reaches onDeviceFound.
     */
    private BluetoothAdapter.LeScanCallback supportScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device,
                             int rssi, byte[] scanRecord) {
            getLeScanCallback().onDeviceFound(device);
        }
    };

    BluetoothScanManagerImplV19(BluetoothAdapter bluetoothAdapter, LeScanCallback leScanCallback) {
        super(bluetoothAdapter, leScanCallback);
    }

    @Override
    public void startScanning() {
        getBluetoothAdapter().startLeScan(supportScanCallback);
    }

    @Override
    public void stopScanning() {
        getBluetoothAdapter().stopLeScan(supportScanCallback);
    }
}
