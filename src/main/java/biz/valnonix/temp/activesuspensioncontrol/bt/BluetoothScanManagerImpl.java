/*
 * Scans on API 21 and up through BluetoothLeScanner, with no filters or settings. It forwards
 * every device from single and batch results to the shared LeScanCallback; scan failures are only
 * logged.
 */
package biz.valnonix.temp.activesuspensioncontrol.bt;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Build;
import android.util.Log;

import java.util.List;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class BluetoothScanManagerImpl extends BluetoothScanManager {

    private static final String TAG = BluetoothScanManagerImpl.class.getSimpleName();

    private BluetoothLeScanner bluetoothLeScanner;

    private ScanCallback scanCallback = new ScanCallback() {

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // With default settings, the same device can be reported once per received
            // advertisement.
            getLeScanCallback().onDeviceFound(result.getDevice());
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult sr : results) {
                getLeScanCallback().onDeviceFound(sr.getDevice());
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            Log.d(TAG, "onScanFailed" + errorCode);
        }
    };

    BluetoothScanManagerImpl(BluetoothAdapter bluetoothAdapter, LeScanCallback leScanCallback) {
        super(bluetoothAdapter, leScanCallback);
    }

    @Override
    public void startScanning() {
        // The scanner is fetched again on each start; stopScanning must pass this same callback
        // object to end the scan.
        bluetoothLeScanner = getBluetoothAdapter().getBluetoothLeScanner();
        bluetoothLeScanner.startScan(scanCallback);
    }

    @Override
    public void stopScanning() {
        // Does nothing when scanning was never started.
        if (bluetoothLeScanner != null) {
            bluetoothLeScanner.stopScan(scanCallback);
        }
    }
}
