/*
 * Checks how the app's BluetoothLeService sets up the GATT link with the SuspensionController and
 * paces its writes. Each test saves the controller as the current device, launches, and takes the
 * service from the activity in front. It then lets simulated time run in short steps and compares
 * either the setup writes or the lines the controller received since a count taken just before.
 * The timings follow the controller's alive line, which it sends every 1000 ms once the first
 * credit grant has arrived.
 */
package biz.valnonix.temp.activesuspensioncontrol.bt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothStatusCodes;

import biz.valnonix.temp.activesuspensioncontrol.ASCApplication;
import biz.valnonix.temp.activesuspensioncontrol.RunningApp;
import biz.valnonix.temp.activesuspensioncontrol.model.BleDevice;
import biz.valnonix.temp.activesuspensioncontrol.standin.SuspensionController;

import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;

public class BluetoothGattManagerTest extends RunningApp {

    private BluetoothLeService launchWithSavedDevice() {
        ASCApplication.getInstance().getSharedPreferencesController().saveCurrentDeviceData(
                new BleDevice(SuspensionController.NAME, SuspensionController.ADDRESS, "1234"));
        launchWithLocation();
        // bluetoothLeService is a private field of the activity in front, read by reflection; a
        // renamed field fails here only at run time.
        return ReflectionHelpers.getField(host.top(), "bluetoothLeService");
    }

    @Test
    public void setupSubscribesToIndicationsThenNotificationsThenGrantsCredits() {
        launchWithSavedDevice();

        // Only the first three writes are fixed; later credit grants may follow in any number.
        assertEquals(Arrays.asList("indications", "notifications", "credits"), controller.setupWrites.subList(0, 3));
    }

    @Test
    public void creditsAreGrantedAgainWhenUsedUp() {
        launchWithSavedDevice();
        // The controller's first data fills several notifications at once, before the one-second
        // regrant: a grant of two is used up by every second one, and the next one grants again.
        int grants = Collections.frequency(controller.setupWrites, "credits");
        assertTrue(grants > 1);

        host.idle(1000);
        assertTrue(Collections.frequency(controller.setupWrites, "credits") > grants);
    }

    @Test
    public void thePinGoesOutAheadOfCommandsQueuedDuringAReconnection() {
        BluetoothLeService service = launchWithSavedDevice();
        host.idle(STEP);
        // sm:1 is asked for while the link is down, so the app has to hold it until it has
        // reconnected.
        controller.dropLink();
        service.changeShowModeStatus(1);
        int sent = controller.received.size();

        // At 600 ms the pin alone has gone out; by 1100 ms sm:1 follows it. subList(0, 2) leaves
        // room for later lines after these two.
        host.idle(600);
        assertEquals(Arrays.asList("pw:1234"), sentSince(sent));
        host.idle(500);
        assertEquals(Arrays.asList("pw:1234", "sm:1"), sentSince(sent).subList(0, 2));
    }

    @Test
    public void eachAliveLineLetsOneQueuedCommandOut() {
        BluetoothLeService service = launchWithSavedDevice();
        // A further connect call. The three limits asked for right after are expected to wait for
        // alive lines rather than go out at once.
        service.connect(true, SuspensionController.ADDRESS);
        service.changeSpeedLimitValue(50);
        service.changeSpeedLimitValue(60);
        service.changeSpeedLimitValue(70);
        int sent = controller.received.size();

        // The expected times track the 1000 ms alive period: nothing by 900 ms, li:50 by 1100 ms,
        // and li:60 one period later. li:70 is still waiting at 2100 ms.
        host.idle(900);
        assertEquals(Collections.emptyList(), sentSince(sent));
        host.idle(200);
        assertEquals(Arrays.asList("li:50"), sentSince(sent));
        host.idle(1000);
        assertEquals(Arrays.asList("li:50", "li:60"), sentSince(sent));
    }

    /** Queues li:50 while another GATT write is still pending, as Android refuses a write then. */
    private void queueWhileAWriteIsPending(BluetoothLeService service) {
        // The BluetoothGatt is reached through two private fields of the service and its manager,
        // so a rename there fails only at run time.
        BluetoothGatt gatt = ReflectionHelpers.getField(ReflectionHelpers.getField(service, "bluetoothGattManager"), "bluetoothGatt");
        ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
        // While the shadow reports ERROR_GATT_WRITE_REQUEST_BUSY, the app's write of li:50 is
        // refused. Success is restored right after, so no other write is refused.
        shadowGatt.setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_GATT_WRITE_REQUEST_BUSY);
        service.changeSpeedLimitValue(50);
        shadowGatt.setWriteCharacteristicResult(BluetoothStatusCodes.SUCCESS);
    }

    @Test
    public void aCommandRefusedWhileAWriteIsPendingGoesOutOnTheNextAliveLine() {
        BluetoothLeService service = launchWithSavedDevice();
        // One STEP first lets the setup traffic finish, so the refusal falls on li:50 alone.
        host.idle(STEP);
        queueWhileAWriteIsPending(service);
        int sent = controller.received.size();

        host.idle(1000);
        assertEquals(Arrays.asList("li:50"), sentSince(sent));
    }

    @Test
    public void anAliveLineSendsTheLanguageOrAQueuedCommandNotBoth() {
        BluetoothLeService service = launchWithSavedDevice();
        host.idle(STEP);
        queueWhileAWriteIsPending(service);
        ASCApplication.getInstance().setNeedSendLanguage(true);
        int sent = controller.received.size();

        // The order puts the queued command ahead of the language: li:50 goes out within the first
        // second, and la:0 only within the second.
        host.idle(1000);
        assertEquals(Arrays.asList("li:50"), sentSince(sent));
        host.idle(1000);
        assertEquals(Arrays.asList("li:50", "la:0"), sentSince(sent));
    }
}
