/*
 * Models the controller's side of the link by hooking Robolectric's Bluetooth shadows. The
 * constructor registers the device and a scan result. onNewGattConnection swaps the app's GATT
 * callback for Link, which forwards each event to the app after acting on it. Link logs descriptor
 * and credit writes to setupWrites and passes the bytes of each no-response write to receive.
 * receive splits the bytes into CRLF lines, records them in received and hands each to answer,
 * which updates the shared values, saved profiles and pin; for example, "pn" moves profile 5 to 5
 * % 5 + 1 = 1. Replies go through send, which queues them in outgoing and reposts flush, so lines
 * sent in one main-looper turn leave together in 20-byte notifications. A test must therefore idle
 * the main looper before the connection completes, replies arrive or alive lines repeat.
 */
package biz.valnonix.temp.activesuspensioncontrol.standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the active-suspension controller, a Bluetooth LE device that Robolectric does not
 * have. Built on Robolectric's Bluetooth shadows: it is in range under an ASC_BLE name, accepts the
 * app's GATT connection with the four characteristics the app looks for, reads the command lines
 * the app writes and keeps its own state, and answers in "code:value\r\n" lines cut into
 * notifications of at most 20 bytes. While connected it sends an alive line every second.
 */
public class SuspensionController implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {

    public static final String NAME = "ASC_BLE_7F21";
    public static final String ADDRESS = "00:80:25:00:7F:21";
    public static final String DEFAULT_PIN = "1234";

    private static final UUID SERVICE = UUID.fromString("00000000-0000-1000-8000-008025000000");
    private static final UUID WRITE_NO_RESPONSE = UUID.fromString("00000001-0000-1000-8000-008025000000");
    private static final UUID NOTIFY = UUID.fromString("00000002-0000-1000-8000-008025000000");
    private static final UUID CREDITS = UUID.fromString("00000003-0000-1000-8000-008025000000");
    private static final UUID INDICATE = UUID.fromString("00000004-0000-1000-8000-008025000000");
    private static final UUID CLIENT_CONFIGURATION = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static final int CHUNK_SIZE = 20;
    private static final int ALIVE_PERIOD = 1000;
    private static final int PROFILES = 5;

    /** Every line the app wrote, in order, without its CRLF. */
    public final List<String> received = new ArrayList<>();
    /** The app's subscriptions and credit grants, in order: "indications", "notifications", "credits". */
    public final List<String> setupWrites = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BluetoothAdapter adapter;
    private final BluetoothDevice device;
    private final StringBuilder incoming = new StringBuilder();
    private final StringBuilder outgoing = new StringBuilder();
    private final Map<String, Integer> values = new HashMap<>();
    private final int[] savedFront = new int[PROFILES + 1];
    private final int[] savedRear = new int[PROFILES + 1];
    private String pin = DEFAULT_PIN;

    private BluetoothGatt gatt;
    private BluetoothGattCallback appCallback;
    private BluetoothGattCharacteristic notifyCharacteristic;
    private boolean linkUp;

    private final Runnable alive = new Runnable() {
        @Override
        public void run() {
            if (isLinkUp()) {
                send("al:" + values.get("pn") + "," + values.get("va") + "," + values.get("ha") + "," + values.get("sm"));
                handler.postDelayed(this, ALIVE_PERIOD);
            }
        }
    };

    private final Runnable flush = new Runnable() {
        @Override
        public void run() {
            while (isLinkUp() && outgoing.length() > 0) {
                int length = Math.min(CHUNK_SIZE, outgoing.length());
                notifyCharacteristic.setValue(outgoing.substring(0, length).getBytes(StandardCharsets.US_ASCII));
                outgoing.delete(0, length);
                appCallback.onCharacteristicChanged(gatt, notifyCharacteristic);
            }
        }
    };

    /** Puts the controller in range of the phone's adapter, which it switches on. */
    public SuspensionController(Context context, BluetoothAdapter adapter) {
        this.adapter = adapter;
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName(NAME);
        shadowOf(device).setGattConnectionInterceptor(this);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -60, 0));
        // The phone's radio going off takes the link down.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF) {
                    dropLink();
                }
            }
        }, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        reset();
    }

    public String getPin() {
        return pin;
    }

    /** The value the controller holds for a code such as "va", "sm" or "la". */
    public int get(String code) {
        return values.get(code);
    }

    /** The front and rear heights saved in a profile. */
    public int[] getSaved(int profile) {
        return new int[]{savedFront[profile], savedRear[profile]};
    }

    /** True from the app's first credit grant until the link drops or the app closes it. */
    public boolean isLinkUp() {
        return linkUp && !shadowOf(gatt).isClosed();
    }

    /** Drops the link as a device out of range would; the app sees a disconnection. */
    public void dropLink() {
        if (linkUp) {
            linkUp = false;
            shadowOf(gatt).notifyDisconnection(ADDRESS);
        }
    }

    @Override
    public void onNewGattConnection(final BluetoothGatt newGatt) {
        linkUp = false;
        gatt = newGatt;
        final ShadowBluetoothGatt shadowGatt = shadowOf(newGatt);
        appCallback = shadowGatt.getGattCallback();
        shadowGatt.setGattCallback(new Link());

        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(characteristic(WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE));
        notifyCharacteristic = characteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        service.addCharacteristic(notifyCharacteristic);
        service.addCharacteristic(characteristic(CREDITS, BluetoothGattCharacteristic.PROPERTY_WRITE));
        service.addCharacteristic(characteristic(INDICATE, BluetoothGattCharacteristic.PROPERTY_INDICATE));
        shadowGatt.addDiscoverableService(service);

        // The connection completes after connectGatt has returned, as it does over the air, and
        // only while the phone's Bluetooth is on.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (gatt == newGatt && !shadowGatt.isClosed() && adapter.isEnabled()) {
                    shadowGatt.notifyConnection(ADDRESS);
                }
            }
        });
    }

    private static BluetoothGattCharacteristic characteristic(UUID uuid, int property) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, property, 0);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIGURATION, 0));
        return characteristic;
    }

    private void reset() {
        values.put("pn", 1);
        values.put("va", 100);
        values.put("ha", 100);
        values.put("sm", 0);
        values.put("sv", 100);
        values.put("sh", 100);
        values.put("ov", 0);
        values.put("oh", 0);
        values.put("sl", 0);
        values.put("li", 80);
        values.put("la", 0);
        for (int profile = 1; profile <= PROFILES; profile++) {
            savedFront[profile] = 100;
            savedRear[profile] = 100;
        }
    }

    private void sendData() {
        send("vn:50");
        send("vx:150");
        send("hn:60");
        send("hx:140");
        for (String code : new String[]{"sv", "sh", "ov", "oh", "sl", "li"}) {
            send(code + ":" + values.get(code));
        }
        send("co:1111");
        send("ca:11");
        send("sn:7F21-0042");
        send("hw:2.1");
        send("fw:3.4.0");
    }

    private void send(String line) {
        outgoing.append(line).append("\r\n");
        handler.removeCallbacks(flush);
        handler.post(flush);
    }

    private void receive(String text) {
        incoming.append(text);
        int end;
        while ((end = incoming.indexOf("\r\n")) >= 0) {
            String line = incoming.substring(0, end);
            incoming.delete(0, end + 2);
            received.add(line);
            answer(line);
        }
    }

    private void answer(String line) {
        int colon = line.indexOf(':');
        String code = colon < 0 ? line : line.substring(0, colon);
        String value = colon < 0 ? "" : line.substring(colon + 1);
        try {
            switch (code) {
                case "pw":
                    send("pw:" + (value.equals(pin) ? "ok" : "nok"));
                    break;
                case "chpw":
                    pin = value;
                    send("chpw:ok");
                    break;
                case "pn":
                    int profile = values.get("pn") % PROFILES + 1;
                    values.put("pn", profile);
                    values.put("va", savedFront[profile]);
                    values.put("ha", savedRear[profile]);
                    break;
                case "save":
                    int slot = Integer.parseInt(value);
                    savedFront[slot] = values.get("va");
                    savedRear[slot] = values.get("ha");
                    break;
                case "va":
                case "ha":
                case "la":
                    values.put(code, Math.max(0, Integer.parseInt(value)));
                    break;
                case "sm":
                case "sv":
                case "sh":
                case "ov":
                case "oh":
                case "sl":
                case "li":
                    values.put(code, Math.max(0, Integer.parseInt(value)));
                    send(code + ":" + values.get(code));
                    break;
                case "re":
                    reset();
                    sendData();
                    break;
                default:
                    send("pu:Unknown command " + line.replace(':', ' '));
            }
        } catch (RuntimeException e) {
            send("pu:Bad value " + line.replace(':', ' '));
        }
    }

    /** The app's end of the link: every GATT call of the app reaches the controller here first. */
    private class Link extends BluetoothGattCallback {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            appCallback.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            appCallback.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            setupWrites.add(descriptor.getCharacteristic().getUuid().equals(INDICATE) ? "indications" : "notifications");
            appCallback.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (!shadowOf(gatt).isConnected()) {
                // Nothing reaches a device that is not connected, and no write completes.
                return;
            }
            if (characteristic.getUuid().equals(WRITE_NO_RESPONSE)) {
                receive(new String(characteristic.getValue(), StandardCharsets.US_ASCII));
            } else if (characteristic.getUuid().equals(CREDITS)) {
                setupWrites.add("credits");
                if (!linkUp) {
                    // The first grant ends the app's setup: the controller starts talking.
                    linkUp = true;
                    sendData();
                    handler.removeCallbacks(alive);
                    handler.postDelayed(alive, ALIVE_PERIOD);
                }
            }
            appCallback.onCharacteristicWrite(gatt, characteristic, status);
        }
    }
}
