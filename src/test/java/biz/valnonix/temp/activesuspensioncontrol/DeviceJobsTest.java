/*
 * Drives the app through the RunningApp helpers and checks two sides after each action: the
 * screens, and what the SuspensionController recorded. The controller side covers setup writes,
 * messages received as "key:value" strings, current values read by key, saved profile values, the
 * pin and whether the link is up. Tests start either with launchWithLocation, which has no device,
 * or with connectAndUnlock, which leaves a connected, unlocked controller with pin 1234 stored. To
 * isolate the messages one action sends, a test notes received.size() first and then reads
 * sentSince with that count.
 */
package biz.valnonix.temp.activesuspensioncontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.support.v7.widget.RecyclerView;
import android.content.ComponentName;
import android.view.View;
import android.view.ViewGroup;

import biz.valnonix.temp.activesuspensioncontrol.bt.BluetoothLeService;
import biz.valnonix.temp.activesuspensioncontrol.model.BleData;
import biz.valnonix.temp.activesuspensioncontrol.model.BleDevice;
import biz.valnonix.temp.activesuspensioncontrol.presentation.main.MainActivity;
import biz.valnonix.temp.activesuspensioncontrol.presentation.menu.DeviceSettingsActivity;
import biz.valnonix.temp.activesuspensioncontrol.presentation.menu.password.ChangePasswordActivity;
import biz.valnonix.temp.activesuspensioncontrol.presentation.menu.password.EnterNewPasswordActivity;
import biz.valnonix.temp.activesuspensioncontrol.presentation.menu.password.EnterPasswordActivity;
import biz.valnonix.temp.activesuspensioncontrol.presentation.settings.RenameProfileActivity;
import biz.valnonix.temp.activesuspensioncontrol.standin.SuspensionController;
import biz.valnonix.temp.activesuspensioncontrol.utils.SharedPreferencesController;

import com.aigestudio.wheelpicker.WheelPicker;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Locale;

/** The jobs that talk to the controller stand-in. */
public class DeviceJobsTest extends RunningApp {

    /**
     * Shortcut to the preferences the app keeps for the current device, car and profile.
     */
    private SharedPreferencesController preferences() {
        return ASCApplication.getInstance().getSharedPreferencesController();
    }

    @Test
    public void findDevicesListsTheControllerOnceAndConnectsToIt() {
        launchWithLocation();
        tap(R.id.menu_connection_layout);
        // The device list is read only after Bluetooth is on.
        host.setBluetooth(true);
        RecyclerView devices = view(R.id.devices_recycler_view);
        // Exactly one row, the controller's, is expected.
        assertEquals(1, devices.getAdapter().getItemCount());
        assertEquals(SuspensionController.NAME, text(R.id.bluetooth_device_name));

        // Connecting stays disabled until a row is chosen.
        assertFalse(view(R.id.connection_button).isEnabled());
        // The second of two quick taps comes before the next layout pass, with no row position.
        ((ViewGroup) view(R.id.devices_recycler_view)).getChildAt(0).performClick();
        tapRow(R.id.devices_recycler_view, 0);
        assertTrue(view(R.id.connection_button).isEnabled());
        // Tapping the chosen row again unselects it, so the button follows each tap; the last tap
        // leaves the row chosen for connecting.
        tapRow(R.id.devices_recycler_view, 0);
        assertFalse(view(R.id.connection_button).isEnabled());
        tapRow(R.id.devices_recycler_view, 0);

        Activity next = tap(R.id.connection_button);
        // A progress dialog was shown while connecting and is already dismissed by the time the
        // password screen is in front.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(next instanceof EnterPasswordActivity);
        // The first three setup writes must come in this order.
        assertEquals(Arrays.asList("indications", "notifications", "credits"), controller.setupWrites.subList(0, 3));
    }

    @Test
    public void enterPasswordUnlocksWithTheRightPinOnly() {
        launchWithLocation();
        tap(R.id.menu_connection_layout);
        tapRow(R.id.devices_recycler_view, 0);
        tap(R.id.connection_button);

        type(R.id.password_edit_text, "111");
        // Three digits keep the button disabled; the fourth enables it.
        assertFalse(view(R.id.bottom_button).isEnabled());
        type(R.id.password_edit_text, "1111");
        assertTrue(view(R.id.bottom_button).isEnabled());
        tap(R.id.bottom_button);
        // The wrong pin still goes to the controller as "pw:1111"; the rejection shows the error
        // and empties the field.
        assertEquals("pw:1111", controller.received.get(0));
        assertEquals(View.VISIBLE, view(R.id.error_info_text_view).getVisibility());
        assertEquals("", text(R.id.password_edit_text));

        type(R.id.password_edit_text, SuspensionController.DEFAULT_PIN);
        // The right pin opens the main screen and stores the device's name, address and pin as the
        // current device.
        assertTrue(tap(R.id.bottom_button) instanceof MainActivity);
        assertEquals(SuspensionController.NAME, preferences().getCurrentDeviceName());
        assertEquals(SuspensionController.ADDRESS, preferences().getCurrentDeviceAddress());
        assertEquals(SuspensionController.DEFAULT_PIN, preferences().getCurrentDevicePin());
    }

    @Test
    public void backFromEnterPasswordClosesTheConnection() {
        launchWithLocation();
        tap(R.id.menu_connection_layout);
        tapRow(R.id.devices_recycler_view, 0);
        tap(R.id.connection_button);
        assertTrue(controller.isLinkUp());

        // Leaving the password screen without unlocking must take the link down.
        host.back();
        assertFalse(controller.isLinkUp());
    }

    @Test
    public void aSavedDeviceIsReconnectedWithItsPinAndLanguage() {
        // A device saved before launch makes the app reconnect by itself, with no device list.
        preferences().saveCurrentDeviceData(new BleDevice(SuspensionController.NAME, SuspensionController.ADDRESS, "1234"));
        launchWithLocation();
        host.idle(STEP);
        // On reconnecting, the stored pin is sent first, then the language; la:0 is what the
        // default locale gives here.
        assertEquals(Arrays.asList("pw:1234", "la:0"), controller.received.subList(0, 2));
        assertTrue(view(R.id.top_button).isEnabled());

        int sent = controller.received.size();
        controller.dropLink();
        host.idle(STEP);
        assertTrue(controller.isLinkUp());
        // After the controller drops the link, the app links again and sends the pin before
        // anything else.
        assertEquals("pw:1234", sentSince(sent).get(0));
    }

    @Test
    public void aChangedSystemLanguageIsSentOnceThePasswordIsAccepted() {
        // Locale.setDefault is JVM-wide, so the old locale is restored in finally and later tests
        // keep the default.
        Locale before = Locale.getDefault();
        try {
            connectAndUnlock();
            int sent = controller.received.size();
            Locale.setDefault(Locale.GERMAN);
            ASCApplication.getInstance().saveCurrentLanguage();
            host.idle(STEP);
            // Exactly one message, la:1 for German, follows the language change.
            assertEquals(Arrays.asList("la:1"), sentSince(sent));
            assertEquals(1, controller.get("la"));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void theMainScreenShowsAndDrivesTheController() {
        connectAndUnlock();
        WheelPicker front = view(R.id.left_wheel);
        // Positions here are wheel items, not heights; the front wheel starts at item 50.
        assertEquals(50, front.getCurrentItemPosition());

        pick(R.id.left_wheel, 20);
        // Item 20 is sent as va 130; in this test's pairs, position and value always add up to
        // 150.
        assertEquals(130, controller.get("va"));
        assertEquals(20, front.getCurrentItemPosition());

        tap(R.id.toolbar_title_layout);
        // Tapping the toolbar title switches to profile 2, which is sent as pn 2. The title shows
        // the number, and the wheel returns to item 50.
        assertEquals(2, controller.get("pn"));
        assertEquals("2", text(R.id.toolbar_title));
        assertEquals(50, front.getCurrentItemPosition());
        pick(R.id.right_wheel, 10);
        tap(R.id.bottom_button);
        // The bottom button saves profile 2; slot 1 of its saved values is the right wheel's 140,
        // from item 10.
        assertEquals(140, controller.getSaved(2)[1]);

        tap(R.id.top_button);
        // Show mode on sends sm 1. It relabels the top button to deactivate, shows the info layout
        // and hides the save button.
        assertEquals(1, controller.get("sm"));
        assertEquals(application.getString(R.string.button__deactivate_show_mode), text(R.id.top_button));
        assertEquals(View.VISIBLE, view(R.id.bottom_info_layout).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.bottom_button).getVisibility());
        int sent = controller.received.size();
        pick(R.id.left_wheel, 0);
        // While show mode is on, picking a wheel sends nothing.
        assertTrue(sentSince(sent).isEmpty());

        tap(R.id.settings_speed_limit_layout);
        tap(R.id.speed_switcher);
        host.back();
        // The speed limit switched on in its settings screen shows up on the main screen as 80.
        assertEquals(application.getString(R.string.settings_block__speed, "80"), text(R.id.speed_text));
        assertEquals(View.VISIBLE, view(R.id.speed_text).getVisibility());
    }

    @Test
    public void deviceSettingsShowTheControllerAndSendCommands() {
        connectAndUnlock();
        tap(R.id.menu_device_settings_layout);
        // These three texts come from the controller's replies.
        assertEquals("SN: 7F21-0042", text(R.id.serial_number));
        assertEquals("HW: 2.1", text(R.id.hw));
        assertEquals("FW: 3.4.0", text(R.id.fw));
        assertEquals(View.GONE, view(R.id.connection_code_text_view).getVisibility());

        // Tapping the firmware text opens a dialog for sending a raw command; its button stays
        // disabled until text is typed.
        tap(R.id.fw);
        assertFalse(view(R.id.dialog_button).isEnabled());
        type(R.id.dialog_edit_text, "zz:1");
        tap(R.id.dialog_button);
        assertTrue(controller.received.contains("zz:1"));
        // The typed text goes out unchanged, and the controller's reply is shown in the same
        // dialog; the second tap closes it.
        assertEquals("Unknown command zz 1", text(R.id.dialog_message));
        tap(R.id.dialog_button);

        tap(R.id.reset_device_button);
        // Reset goes out as re:1.
        assertTrue(controller.received.contains("re:1"));
    }

    @Test
    public void changePasswordChecksTheStoredPinAndStoresTheNewOne() {
        connectAndUnlock();
        tap(R.id.menu_device_settings_layout);
        assertTrue(tap(R.id.change_password_button) instanceof ChangePasswordActivity);

        // The current pin is checked first; a wrong one shows the error and clears the field.
        type(R.id.password_edit_text, "0000");
        tap(R.id.bottom_button);
        assertEquals(View.VISIBLE, view(R.id.error_info_text_view).getVisibility());
        assertEquals("", text(R.id.password_edit_text));

        type(R.id.password_edit_text, "1234");
        // 1234 is the pin connectAndUnlock leaves stored, so it passes to the new-pin screen.
        assertTrue(tap(R.id.bottom_button) instanceof EnterNewPasswordActivity);
        type(R.id.password_edit_text, "5678");
        tap(R.id.bottom_button);
        assertEquals("5678", controller.getPin());
        // The new pin must reach both the controller and the saved preferences.
        assertEquals("5678", preferences().getCurrentDevicePin());
        // Confirming the success dialog returns to device settings.
        assertTrue(tap(R.id.dialog_button) instanceof DeviceSettingsActivity);
    }

    @Test
    public void balanceControlSendsPicksAndFollowsTheController() {
        connectAndUnlock();
        tap(R.id.settings_balance_control_layout);
        WheelPicker left = view(R.id.left_wheel);
        // On this screen the left wheel starts at item 100.
        assertEquals(100, left.getCurrentItemPosition());

        pick(R.id.left_wheel, 70);
        // Item 70 is sent as ov 30 and item 40 below as oh 60; in both pairs, position and value
        // add up to 100.
        assertEquals(30, controller.get("ov"));
        assertEquals(70, left.getCurrentItemPosition());
        pick(R.id.right_wheel, 40);
        assertEquals(60, controller.get("oh"));
    }

    @Test
    public void balanceControlSnapsBackWithoutAConnection() {
        launchWithLocation();
        tap(R.id.settings_balance_control_layout);
        pick(R.id.left_wheel, 70);

        // Without a connection, the wheel returns to 100 and no message is sent.
        assertEquals(100, ((WheelPicker) view(R.id.left_wheel)).getCurrentItemPosition());
        assertTrue(controller.received.isEmpty());
    }

    @Test
    public void showModeSendsHeightsAndTogglesAndClearsWhenBluetoothGoesOff() {
        connectAndUnlock();
        tap(R.id.settings_show_mode_layout);
        WheelPicker front = view(R.id.left_wheel);
        // The show mode screen starts the front wheel at item 40.
        assertEquals(40, front.getCurrentItemPosition());

        pick(R.id.left_wheel, 30);
        // Item 30 is sent as sv 110 and item 50 below as sh 90; in both pairs, position and value
        // add up to 140.
        assertEquals(110, controller.get("sv"));
        pick(R.id.right_wheel, 50);
        assertEquals(90, controller.get("sh"));
        tap(R.id.top_button);
        assertEquals(1, controller.get("sm"));
        assertTrue(view(R.id.top_button).isSelected());

        // Switching Bluetooth off disables the toggle and also unselects it.
        host.setBluetooth(false);
        assertFalse(view(R.id.top_button).isEnabled());
        assertFalse(view(R.id.top_button).isSelected());
    }

    @Test
    public void speedLimitSwitchesAndStepsByTen() {
        connectAndUnlock();
        tap(R.id.settings_speed_limit_layout);
        // The speed controls stay hidden until the limit is switched on.
        assertEquals(View.GONE, view(R.id.speed_layout).getVisibility());

        tap(R.id.speed_switcher);
        assertEquals(1, controller.get("sl"));
        assertEquals(View.VISIBLE, view(R.id.speed_layout).getVisibility());
        // The limit starts at 80 and moves in steps of 10: minus gives 70, then two pluses give
        // 90, which is sent as li 90.
        assertEquals("80", text(R.id.speed_text));
        tap(R.id.minus_button);
        assertEquals("70", text(R.id.speed_text));
        tap(R.id.plus_button);
        tap(R.id.plus_button);
        assertEquals(90, controller.get("li"));

        tap(R.id.speed_switcher);
        // Switching the limit off hides the button layout again.
        assertEquals(View.GONE, view(R.id.button_layout).getVisibility());
    }

    @Test
    public void speedLimitIsOffWithoutAConnection() {
        launchWithLocation();
        tap(R.id.settings_speed_limit_layout);
        // With no device, the limit cannot be switched at all.
        assertFalse(view(R.id.speed_switcher).isEnabled());
    }

    @Test
    public void bluetoothOffClearsAndOnReconnects() {
        connectAndUnlock();
        host.setBluetooth(false);
        host.idle(STEP);
        // Bluetooth off resets the static BleData.currentProfile, which is shared state, and takes
        // the link down.
        assertEquals(BleData.EMPTY_CURRENT_PROFILE, BleData.currentProfile);
        assertFalse(view(R.id.top_button).isEnabled());
        assertFalse(controller.isLinkUp());

        int sent = controller.received.size();
        host.setBluetooth(true);
        host.idle(STEP);
        assertTrue(controller.isLinkUp());
        // Bluetooth on again relinks, and the pin is the first message.
        assertEquals("pw:1234", sentSince(sent).get(0));
        assertTrue(view(R.id.top_button).isEnabled());
    }

    @Test
    public void bluetoothSwitchedBeforeAScreenIsBoundStillClearsIt() {
        connectAndUnlock();
        // From here on, binding BluetoothLeService fails, so device settings opens with no service
        // bound.
        shadowOf(application).declareComponentUnbindable(new ComponentName(application, BluetoothLeService.class));
        tap(R.id.menu_device_settings_layout);

        host.setBluetooth(false);
        // Even without a bound service, the Bluetooth change clears the profile and disables the
        // change password button.
        assertEquals(BleData.EMPTY_CURRENT_PROFILE, BleData.currentProfile);
        assertFalse(view(R.id.change_password_button).isEnabled());
        host.setBluetooth(true);
        // Switching back on must leave device settings in front.
        assertTrue(host.idle(STEP) instanceof DeviceSettingsActivity);
    }

    @Test
    public void renamingTheProfileSavesItAndTheToolbarShowsIt() {
        connectAndUnlock();
        tap(R.id.toolbar_title_layout);
        // Two title taps move from profile 1 to profile 3, whose default name is its number.
        tap(R.id.toolbar_title_layout);
        assertTrue(tap(R.id.settings_rename_profile_layout) instanceof RenameProfileActivity);
        assertEquals("3", text(R.id.profile_name_edit_text));

        // The name is saved trimmed, as Track.
        type(R.id.profile_name_edit_text, "  Track ");
        Activity main = tap(R.id.confirm_button);

        assertTrue(main instanceof MainActivity);
        assertEquals("Track", ASCApplication.getInstance().getSharedPreferencesController().getCurrentProfileName());
        assertEquals("Track", text(R.id.toolbar_title));

        tap(R.id.settings_rename_profile_layout);
        type(R.id.profile_name_edit_text, " ");
        tap(R.id.confirm_button);
        // A blank name falls back to the profile number.
        assertEquals("3", text(R.id.toolbar_title));
    }
}
