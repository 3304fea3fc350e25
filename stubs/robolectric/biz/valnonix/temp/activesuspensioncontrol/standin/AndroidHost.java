package biz.valnonix.temp.activesuspensioncontrol.standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.aigestudio.wheelpicker.WheelPicker;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the parts of Android that Robolectric leaves to a test: it creates the services the
 * app starts and answers the app's bindings with them, launches the launcher activity, starts the
 * activities the app asks for and resumes the one below when the top one finishes, and switches
 * the Bluetooth adapter with the system's broadcast.
 */
public class AndroidHost {

    private final Application application;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    public AndroidHost(Application application) {
        this.application = application;
    }

    /** Starts the app as the launcher does: its started services, then its launcher activity. */
    public Activity launch() {
        Intent intent;
        while ((intent = shadowOf(application).getNextStartedService()) != null) {
            ComponentName component = intent.getComponent();
            android.app.Service service = Robolectric.buildService(load(component.getClassName()), intent)
                    .create().startCommand(0, 1).get();
            shadowOf(application).setComponentNameAndServiceForBindService(component, service.onBind(intent));
        }
        Intent launcher = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        push(launcher);
        return settle();
    }

    /** The activity in front, or null when the app has closed its last one. */
    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** The dialog in front, or null. */
    public Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Lets the main looper run for the given time, then follows what the app started or finished. */
    public Activity idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        return settle();
    }

    public Activity back() {
        top().onBackPressed();
        return settle();
    }

    /** The Nth view with this id, in the dialog in front if there is one, else in the activity. */
    public View find(int id, int index) {
        Dialog dialog = dialog();
        View root = (dialog != null ? dialog.getWindow() : top().getWindow()).getDecorView();
        List<View> found = new ArrayList<>();
        search(root, id, found);
        if (found.size() <= index) {
            throw new IllegalArgumentException("no view " + id + " #" + index + " on the screen");
        }
        return found.get(index);
    }

    private static void search(View view, int id, List<View> found) {
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                search(group.getChildAt(i), id, found);
            }
        }
    }

    /** A finger drag on the picker from its centre by as many rows as lead to the position. */
    public void pick(WheelPicker picker, int position) {
        float rowHeight = picker.getHeight() / 5f;
        float startY = picker.getHeight() / 2f;
        float endY = startY - (position - picker.getCurrentItemPosition()) * rowHeight;
        long now = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, picker.getWidth() / 2f, startY, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, picker.getWidth() / 2f, endY, 0));
    }

    /** The user's answer to the last permission prompt of the activity in front. */
    public void answerPermission(boolean granted) {
        Activity activity = top();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (granted) {
            shadowOf(application).grantPermissions(request.requestedPermissions);
        }
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        settle();
    }

    public void setBluetooth(boolean on) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
        application.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
        settle();
    }

    /** Runs what is due now, starts requested activities and removes finished ones. */
    public Activity settle() {
        boolean changed = true;
        while (changed) {
            shadowOf(Looper.getMainLooper()).idle();
            changed = false;
            Intent next = shadowOf(application).getNextStartedActivity();
            // An intent with no component asks for a system screen, such as the permission prompt;
            // the caller answers those.
            if (next != null && next.getComponent() != null) {
                push(next);
                changed = true;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> controller = stack.get(i);
                if (controller.get().isFinishing()) {
                    boolean wasTop = i == stack.size() - 1;
                    if (wasTop) {
                        controller.pause().stop();
                    }
                    controller.destroy();
                    stack.remove(i);
                    if (wasTop && !stack.isEmpty()) {
                        stack.get(stack.size() - 1).start().resume();
                    }
                    changed = true;
                }
            }
        }
        return top();
    }

    private void push(Intent intent) {
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null) {
            below.pause();
        }
        stack.add(Robolectric.buildActivity(load(intent.getComponent().getClassName()), intent).setup());
        if (below != null) {
            below.stop();
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> Class<T> load(String name) {
        try {
            return (Class<T>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
