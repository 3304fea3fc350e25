/*
 * Base for Robolectric tests that drive the app as a user would. Before each test it clears static
 * state left by an earlier test, then builds a SuspensionController on the default Bluetooth
 * adapter and an AndroidHost on the application. Subclasses launch the app and find views through
 * the host, in the dialog in front or else the activity. After each act they let the main looper
 * run for STEP milliseconds, so the app's timers and the controller's replies take place.
 * connectAndUnlock chains these steps, and sentSince reads back what the controller received.
 */
package biz.valnonix.temp.activesuspensioncontrol;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import biz.valnonix.temp.activesuspensioncontrol.model.BleData;
import biz.valnonix.temp.activesuspensioncontrol.standin.AndroidHost;
import biz.valnonix.temp.activesuspensioncontrol.standin.SuspensionController;
import biz.valnonix.temp.activesuspensioncontrol.utils.CarHelper;
import biz.valnonix.temp.activesuspensioncontrol.utils.DataParser;

import com.aigestudio.wheelpicker.WheelPicker;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * The app in a fresh process under Robolectric, with the controller stand-in in range, and the
 * user's steps on it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class RunningApp {

    /**
     * Simulated milliseconds each user step lets the main looper run; 2000 spans two of the
     * controller's one-second alive lines.
     */
    protected static final long STEP = 2000;

    protected Application application;
    protected SuspensionController controller;
    protected AndroidHost host;

    @Before
    public void freshProcess() {
        // Robolectric keeps static fields between tests; a new process starts without them.
        BleData.reset();
        ReflectionHelpers.setStaticField(DataParser.class, "previousLine", "");
        ReflectionHelpers.setStaticField(CarHelper.class, "INSTANCE", null);
        // With mInstance null, LocalBroadcastManager.getInstance builds a fresh manager, so
        // receivers registered in an earlier test no longer get broadcasts.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        application = RuntimeEnvironment.getApplication();
        // The controller must exist before the app launches: its constructor switches the adapter
        // on and adds the device to the scanner's results.
        controller = new SuspensionController(application, BluetoothAdapter.getDefaultAdapter());
        host = new AndroidHost(application);
    }

    protected Activity launchWithLocation() {
        // Granting coarse location before launch means the app finds the permission already held.
        // launch starts the app's services, then its launcher activity, and returns the activity
        // in front once things settle.
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        return host.launch();
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(int id) {
        // Index 0 takes the first match in a depth-first search of the front dialog's window, or
        // of the activity's if no dialog shows. The cast is unchecked, so a wrong T fails only
        // where the result is used.
        return (T) host.find(id, 0);
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Each act returns the activity in front after STEP, which may differ from the one acted on if
     * the act started or finished an activity.
     */
    protected Activity tap(int id) {
        view(id).performClick();
        return host.idle(STEP);
    }

    /**
     * row is an index among the list's current child views, so only rows that have been laid out
     * can be tapped.
     */
    protected Activity tapRow(int listId, int row) {
        ((ViewGroup) view(listId)).getChildAt(row).performClick();
        return host.idle(STEP);
    }

    /**
     * Setting the text directly sends no key events, so only listeners on the text itself see the
     * change.
     */
    protected Activity type(int id, String text) {
        ((TextView) view(id)).setText(text);
        return host.idle(STEP);
    }

    protected Activity pick(int id, int position) {
        host.pick((WheelPicker) view(id), position);
        return host.idle(STEP);
    }

    /** Finds the controller, connects and unlocks it with its pin. */
    protected Activity connectAndUnlock() {
        launchWithLocation();
        tap(R.id.menu_connection_layout);
        tapRow(R.id.devices_recycler_view, 0);
        tap(R.id.connection_button);
        // The pin is read from the controller, so a test that changed it with chpw still unlocks.
        type(R.id.password_edit_text, controller.getPin());
        return tap(R.id.bottom_button);
    }

    /** The lines the app sent since the given count. */
    protected List<String> sentSince(int count) {
        // subList is a view backed by received. Once the controller appends another line, using
        // the view throws, so use or copy it before more time passes. A count above the current
        // size throws at once.
        return controller.received.subList(count, controller.received.size());
    }
}
