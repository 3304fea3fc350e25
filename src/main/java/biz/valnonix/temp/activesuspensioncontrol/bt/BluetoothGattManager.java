/*
 * Drives one GATT connection to a single device: connect, discover services, pick four
 * characteristics by UUID, enable indications then notifications, and grant the device credits.
 * Progress lives in connectState, which the callbacks move from DISCONNECTED through STARTED,
 * INDICATED and NOTIFIED to GRANTED, each step triggered by the completion of the previous write.
 * Commands are text lines in a queue; one goes out when added in GRANTED state and one more on
 * each alive message. Incoming data is parsed and reported as actions through GattListener, and a
 * lost link is reopened unless reconnecting was switched off.
 */
package biz.valnonix.temp.activesuspensioncontrol.bt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import biz.valnonix.temp.activesuspensioncontrol.ASCApplication;
import biz.valnonix.temp.activesuspensioncontrol.model.BleData;
import biz.valnonix.temp.activesuspensioncontrol.utils.ActionBroadcasts;
import biz.valnonix.temp.activesuspensioncontrol.utils.DataParser;
import biz.valnonix.temp.activesuspensioncontrol.utils.SharedPreferencesController;

import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedDeque;

class BluetoothGattManager {

    private final static String TAG = BluetoothGattManager.class.getSimpleName();

    /**
     * The device's characteristics; getCharacteristics compares every discovered characteristic
     * against these four UUIDs.
     */
    private static final String CHARACTERISTIC_FOR_INDICATE = "00000004-0000-1000-8000-008025000000";
    private static final String CHARACTERISTIC_FOR_NOTIFY = "00000002-0000-1000-8000-008025000000";
    private static final String CHARACTERISTIC_FOR_WRITE = "00000003-0000-1000-8000-008025000000";
    private static final String CHARACTERISTIC_FOR_WRITE_NO_RESPONSE = "00000001-0000-1000-8000-008025000000";

    /**
     * FIFO queue of commands, each ending in "\r\n". Only the pin is put at the head, so it goes
     * out before anything already waiting; a refused write also returns there.
     */
    private volatile Deque<String> commandQueue = new ConcurrentLinkedDeque<>();

    /**
     * Handshake steps, advanced one at a time by onDescriptorWrite and onCharacteristicWrite;
     * addCommand sends at once only in GRANTED.
     */
    private static final int CONNECTION_STATE_DISCONNECTED = 0;
    private static final int CONNECTION_STATE_STARTED = 1;
    private static final int CONNECTION_STATE_INDICATED = 2;
    private static final int CONNECTION_STATE_NOTIFIED = 3;
    private static final int CONNECTION_STATE_GRANTED = 4;

    /**
     * Milliseconds. After each completed credit write the next grant is scheduled this long later;
     * the pin and language commands follow a granted connection, pin first.
     */
    private static final int RESPONSE_TIMEOUT = 1000;
    private static final int SEND_PIN_DELAY = 500;
    private static final int SEND_LANGUAGE_DELAY = 1000;

    /**
     * Volatile so writes from the GATT callback thread are visible to addCommand callers on other
     * threads.
     */
    private volatile int connectState = CONNECTION_STATE_DISCONNECTED;

    /**
     * Credits left before the next grant; grantCredits sets it to 2 and each incoming notification
     * uses one.
     */
    private int creditsCount = 0;

    private BluetoothGattCharacteristic indicateCharacteristic;
    private BluetoothGattCharacteristic notifyCharacteristic;
    private BluetoothGattCharacteristic writeCharacteristic;
    private BluetoothGattCharacteristic writeNoResponseCharacteristic;

    private BluetoothGatt bluetoothGatt;
    private GattListener gattListener;
    private BluetoothDevice bluetoothDevice;

    /**
     * Built without a Looper argument, so its runnables run on the looper of the thread that
     * constructs this manager.
     */
    private Handler handler = new Handler();

    private Runnable grantCreditsRunnable = new Runnable() {
        @Override
        public void run() {
            grantCredits();
        }
    };

    private Runnable pinRunnable = new Runnable() {
        @Override
        public void run() {
            addPinToCommandQueue();
        }
    };

    private Runnable languageRunnable = new Runnable() {
        @Override
        public void run() {
            addLanguageToCommandQueue();
        }
    };

    /**
     * While false, a disconnect is not followed by a reconnect and addCommand drops every command.
     */
    private boolean needReconnect = true;
    /**
     * True for a device being paired now; set false by a reconnect, so the stored pin is sent
     * after every later reconnection.
     */
    private boolean isNewConnection;

    private Context context;

    private BluetoothGattCallback bluetoothGattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Discovery is started on the field rather than the gatt argument; the result arrives
            // in onServicesDiscovered.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Log.i(TAG, "Connected to GATT server.");
                // Attempts to discover services after successful connection.
                boolean result = bluetoothGatt.discoverServices();
                Log.i(TAG, "Attempting to start service discovery:" + result);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Log.i(TAG, "Disconnected from GATT server.");
                // With the state reset, addCommand only queues until a new handshake reaches
                // GRANTED.
                connectState = CONNECTION_STATE_DISCONNECTED;
                if (needReconnect) {
                    startReconnectionToDevice();
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // The characteristics must be found first, because the handshake writes their
                // descriptors.
                getCharacteristics();
                startConnectionToDevice();
            } else {
                Log.w(TAG, "onServicesDiscovered received: " + status);
            }
            Log.w(TAG, "onServicesDiscovered : " + status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            Log.d(TAG, "onCharacteristicWrite : " + characteristic.getUuid() + " status:" + status);
            // The first write to complete after NOTIFIED is the initial credit grant from
            // onDescriptorWrite, so it finishes the handshake.
            if (connectState == CONNECTION_STATE_NOTIFIED) {
                connectState = CONNECTION_STATE_GRANTED;
                gattListener.broadcastUpdate(ActionBroadcasts.ACTION_CONNECTED_TO_DEVICE);
                // Only a known device gets its stored pin automatically: the pin after 500 ms at
                // the head of the queue, then the language after 1000 ms.
                if (hasPreviousDevice()) {
                    handler.postDelayed(pinRunnable, SEND_PIN_DELAY);
                    // After pin send change language
                    handler.postDelayed(languageRunnable, SEND_LANGUAGE_DELAY);
                }
            }
            // Each completed credit write re-arms the grant timer, and the grant it fires writes
            // again. As long as these writes complete, the device gets fresh credits about once a
            // second. Removing first keeps a single pending grant.
            if (characteristic.getUuid().toString().equals(CHARACTERISTIC_FOR_WRITE)) {
                handler.removeCallbacks(grantCreditsRunnable);
                handler.postDelayed(grantCreditsRunnable, RESPONSE_TIMEOUT);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            // The value is read as a string from offset 0 and parsed into the set of message types
            // it contains.
            String data = characteristic.getStringValue(0);
            Log.d(TAG, "onCharacteristicChanged : " + data);
            Set<DataParser.DataType> types = DataParser.parseData(data);
            sendBroadcasts(types);
            // After a grant the count is 2. The first message leaves 1 and the second 0. The third
            // finds 0, grants again (2) and leaves 1.
            if (creditsCount == 0) {
                grantCredits();
            }
            --creditsCount;
            // Each alive message lets exactly one queued command out. The language is added only
            // once the password has been accepted, and adding it sends that one command.
            if (types.contains(DataParser.DataType.ALIVE_COMMAND)) {
                if (ASCApplication.getInstance().isNeedSendLanguage() && BleData.isPasswordOk()) {
                    addLanguageToCommandQueue();
                } else {
                    nextCommand();
                }
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt,
                                      BluetoothGattDescriptor descriptor, int status) {
            // Descriptor writes complete in handshake order. The first (indications) moves STARTED
            // to INDICATED and enables notifications; the second moves INDICATED to NOTIFIED and
            // grants the first credits.
            if (connectState == CONNECTION_STATE_INDICATED) {
                connectState = CONNECTION_STATE_NOTIFIED;
                grantCredits();
            } else if (connectState == CONNECTION_STATE_STARTED) {
                connectState = CONNECTION_STATE_INDICATED;
                subscribeToNotifications();
            }
        }
    };

    /**
     * Connection starts at once with autoConnect false; every later step is driven by
     * bluetoothGattCallback.
     */
    BluetoothGattManager(boolean isNewConnection, Context context,
                         BluetoothDevice device,
                         GattListener gattListener) {
        this.isNewConnection = isNewConnection;
        Log.d(TAG, "Trying to create a new connection.");
        this.context = context;
        this.bluetoothDevice = device;
        this.gattListener = gattListener;
        bluetoothGatt = device.connectGatt(context, false, bluetoothGattCallback);
    }

    /**
     * In GRANTED state one queued command is sent at once: the head of the queue, which is not
     * necessarily this one. In other states it waits in the queue.
     */
    void addCommand(String command) {
        if (needReconnect) {
            commandQueue.add(command);
            if (connectState == CONNECTION_STATE_GRANTED) {
                nextCommand();
            }
        }
    }

    /**
     * Pending pin, language and credit runnables are cancelled so that none of them fires after
     * the connection is closed.
     */
    void close() {
        handler.removeCallbacks(languageRunnable);
        handler.removeCallbacks(pinRunnable);
        handler.removeCallbacks(grantCreditsRunnable);
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
        }
    }

    BluetoothDevice getConnectedDevice() {
        return bluetoothDevice;
    }

    /**
     * Stores the given value as is; false stops both reconnection and command queuing.
     */
    void turnOffReconnect(boolean needReconnect) {
        this.needReconnect = needReconnect;
    }

    /**
     * True when a pin is stored and this manager was not created for a fresh pairing, e.g. a
     * service restart with a saved device.
     */
    private boolean hasPreviousDevice() {
        return !getDevicePin().isEmpty() && !isNewConnection;
    }

    /**
     * A new BluetoothGatt is opened on the same device and the handshake repeats from service
     * discovery. Marking the connection as not new makes the stored pin go out once it is granted.
     */
    private void startReconnectionToDevice() {
        bluetoothGatt.close();
        bluetoothGatt = null;
        Log.d(TAG, "Trying to reconnect.");
        bluetoothGatt = bluetoothDevice.connectGatt(context, false, bluetoothGattCallback);
        this.isNewConnection = false;
    }

    private void addPinToCommandQueue() {
        // At the head, the pin precedes commands already waiting, so the send that follows is this
        // pin.
        commandQueue.addFirst("pw:" + getDevicePin() + "\r\n");
        nextCommand();
    }

    private void addLanguageToCommandQueue() {
        SharedPreferencesController sharedPreferencesController = ASCApplication.getInstance().getSharedPreferencesController();
        String previousLanguage = sharedPreferencesController.getPreviousLanguage();
        // "de" (Locale.GERMAN) maps to 1 and any other stored language to 0.
        int currentLanguage = previousLanguage.equals(Locale.GERMAN.toString()) ? 1 : 0;
        String command = "la:" + currentLanguage + "\r\n";
        // Added at the tail, so the send that follows takes the oldest queued command, which is
        // the language only when the queue was empty.
        commandQueue.add(command);
        nextCommand();
        // Cleared after queuing, so the alive branch in onCharacteristicChanged does not add the
        // language again.
        ASCApplication.getInstance().setNeedSendLanguage(false);
    }

    private String getDevicePin() {
        SharedPreferencesController sharedPreferencesController = ASCApplication.getInstance().getSharedPreferencesController();
        return sharedPreferencesController.getCurrentDevicePin();
    }

    private void startConnectionToDevice() {
        connectState = CONNECTION_STATE_STARTED;
        subscribeToIndications();
    }

    private void nextCommand() {
        // Takes at most one command; an empty queue sends nothing.
        String command = commandQueue.poll();
        if (command != null) {
            sendCommand(command);
        }
    }

    private void sendCommand(String text) {
        // Pin commands are not written to the log in clear text
        String loggedText = text.startsWith("pw:") || text.startsWith("chpw:")
                ? text.substring(0, text.indexOf(':') + 1) + "****" : text;
        Log.d(TAG, "Send command: " + loggedText + " " + commandQueue.size());
        byte[] bytes = text.getBytes();
        writeNoResponseCharacteristic.setValue(bytes);
        // A write refused while another GATT operation is pending goes back to the head, to be
        // sent on the next alive message.
        if (!bluetoothGatt.writeCharacteristic(writeNoResponseCharacteristic)) {
            commandQueue.addFirst(text);
        }
    }

    private void grantCredits() {
        // Nothing is written, and the count is left unchanged, while no connection object exists.
        if (bluetoothGatt != null) {
            // Grant two new credits to the device
            creditsCount = 2;
            writeCharacteristic.setValue(new byte[]{2});
            bluetoothGatt.writeCharacteristic(writeCharacteristic);
        }
    }

    private void getCharacteristics() {
        // Every discovered service is searched. When a UUID occurs more than once the last match
        // is kept; a UUID not found leaves its field unchanged.
        List<BluetoothGattService> gattServices = bluetoothGatt.getServices();
        for (BluetoothGattService gattService : gattServices) {
            List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
            for (BluetoothGattCharacteristic characteristic : gattCharacteristics) {
                UUID uuid = characteristic.getUuid();
                if (uuid.equals(UUID.fromString(CHARACTERISTIC_FOR_INDICATE))) {
                    indicateCharacteristic = characteristic;
                } else if (uuid.equals(UUID.fromString(CHARACTERISTIC_FOR_NOTIFY))) {
                    notifyCharacteristic = characteristic;
                } else if (uuid.equals(UUID.fromString(CHARACTERISTIC_FOR_WRITE))) {
                    writeCharacteristic = characteristic;
                } else if (uuid.equals(UUID.fromString(CHARACTERISTIC_FOR_WRITE_NO_RESPONSE))) {
                    writeNoResponseCharacteristic = characteristic;
                }
            }
        }
    }

    private void subscribeToNotifications() {
        bluetoothGatt.setCharacteristicNotification(notifyCharacteristic, true);
        // Uses the first descriptor, so the characteristic needs at least one; completion arrives
        // in onDescriptorWrite.
        BluetoothGattDescriptor descriptor = notifyCharacteristic.getDescriptors().get(0);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        bluetoothGatt.writeDescriptor(descriptor);
    }

    private void subscribeToIndications() {
        bluetoothGatt.setCharacteristicNotification(indicateCharacteristic, true);
        // Same as for notifications, but with the indication value; this is the first descriptor
        // write of the handshake.
        BluetoothGattDescriptor descriptor = indicateCharacteristic.getDescriptors().get(0);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
        bluetoothGatt.writeDescriptor(descriptor);
    }

    /**
     * One broadcast per parsed type; types without a case here send nothing.
     */
    private void sendBroadcasts(Set<DataParser.DataType> types) {
        for (DataParser.DataType type : types) {
            switch (type) {
                case ALIVE_COMMAND:
                    gattListener.broadcastUpdate(ActionBroadcasts.ACTION_NEW_ALIVE_COMMAND);
                    break;
                case ADMIN_COMMAND:
                    gattListener.broadcastUpdate(ActionBroadcasts.ACTION_NEW_ADMIN_COMMAND);
                    break;
                case NEW_COMMAND:
                    gattListener.broadcastUpdate(ActionBroadcasts.ACTION_NEW_COMMAND);
                    break;
            }
        }
    }

    /**
     * Receives the manager's action strings for the connection and for each kind of parsed
     * message.
     */
    interface GattListener {
        void broadcastUpdate(final String action);
    }
}
