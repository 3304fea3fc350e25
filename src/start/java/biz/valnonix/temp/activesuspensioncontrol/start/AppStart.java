/*
 * Runs the app under Robolectric as a session driven by a script. main runs the run test through
 * JUnitCore. run builds the SuspensionController and AndroidHost on the Robolectric application,
 * launches the app and shows the first screen. Each script line then goes to step, which acts
 * through host or controller. host.idle lets the app settle before show prints the view tree and
 * writes the next numbered PNG. find resolves id names against the activity in front at that
 * moment, so each step acts on whatever screen the previous one left.
 */
package biz.valnonix.temp.activesuspensioncontrol.start;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import biz.valnonix.temp.activesuspensioncontrol.standin.AndroidHost;
import biz.valnonix.temp.activesuspensioncontrol.standin.SuspensionController;

import com.aigestudio.wheelpicker.WheelPicker;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The app's start under Robolectric: ASCApplication, then the launcher activity, with the
 * suspension controller stand-in in range. It prints what the screen in front shows and writes a
 * screenshot to target/screens/, then does one user step per line of the file named by the system
 * property steps, if any, and shows the screen again after each:
 * tap ID [N], row LIST N, type ID TEXT, pick ID POSITION, back, grant, deny, bluetooth on|off,
 * drop (the controller drops the link), wait SECONDS.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * Milliseconds the app gets to settle after every script step, before its screen is shown;
     * wait steps add time on top.
     */
    private static final long STEP_TIME = 2000;

    private final File screens = new File("target/screens");
    /**
     * Numbers the screenshots across the whole run, so the files sort in step order.
     */
    private int screenCount;
    private AndroidHost host;
    private SuspensionController controller;

    /**
     * Lets the session run outside a test runner; the exit code is 0 only when the run test
     * passed, and each failure's stack trace goes to stderr.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws IOException {
        Application application = RuntimeEnvironment.getApplication();
        // Created before the launch, so the controller already exists while the app starts.
        controller = new SuspensionController(application, BluetoothAdapter.getDefaultAdapter());
        host = new AndroidHost(application);
        // Makes target/screens if needed; when the folder already exists, mkdirs does nothing.
        screens.mkdirs();
        host.launch();
        show("start");
        // Without the steps property, only the start screen is shown.
        String steps = System.getProperty("steps", "");
        if (steps.isEmpty()) {
            return;
        }
        BufferedReader input = new BufferedReader(new FileReader(steps));
        String line;
        while ((line = input.readLine()) != null) {
            line = line.trim();
            // Blank lines and lines starting with # are skipped, with no idle time and no
            // screenshot.
            if (!line.isEmpty() && !line.startsWith("#")) {
                step(line);
                host.idle(STEP_TIME);
                show(line);
            }
        }
    }

    private void step(String line) {
        // At most three words, so the last one keeps its spaces: "type profile_name_edit_text My
        // car" sets the text "My car".
        String[] words = line.split(" ", 3);
        switch (words[0]) {
            case "tap":
                // The optional N picks among several views with the same id; it defaults to 0.
                find(words[1], words.length > 2 ? Integer.parseInt(words[2]) : 0).performClick();
                break;
            case "row":
                View list = find(words[1], 0);
                int position = Integer.parseInt(words[2]);
                if (list instanceof AdapterView) {
                    AdapterView<?> adapterView = (AdapterView<?>) list;
                    // An AdapterView has children only for rows on screen, so the adapter position
                    // is shifted by the first visible one: with row 5 asked for and row 3 first
                    // visible, child 2 is used. performItemClick then reports the real position
                    // and id to the listener.
                    View row = adapterView.getChildAt(position - adapterView.getFirstVisiblePosition());
                    adapterView.performItemClick(row, position, adapterView.getItemIdAtPosition(position));
                } else {
                    ((ViewGroup) list).getChildAt(position).performClick();
                }
                break;
            // A type step with no text clears the field.
            case "type":
                ((TextView) find(words[1], 0)).setText(words.length > 2 ? words[2] : "");
                break;
            case "pick":
                host.pick((WheelPicker) find(words[1], 0), Integer.parseInt(words[2]));
                break;
            case "back":
                host.back();
                break;
            case "grant":
            case "deny":
                // Both words answer the pending permission request, differing only in the boolean.
                host.answerPermission(words[0].equals("grant"));
                break;
            case "bluetooth":
                host.setBluetooth(words[1].equals("on"));
                break;
            case "drop":
                controller.dropLink();
                break;
            case "wait":
                // The script gives seconds, and idle takes milliseconds.
                host.idle(Long.parseLong(words[1]) * 1000);
                break;
            default:
                // An unknown word is reported and the script goes on.
                System.out.println("unknown step: " + line);
        }
    }

    private View find(String idName, int index) {
        Activity activity = host.top();
        // Looked up again at every step among the app's id resources, because the screen in front
        // may have changed.
        return host.find(activity.getResources().getIdentifier(idName, "id", activity.getPackageName()), index);
    }

    private void show(String step) throws IOException {
        Activity activity = host.top();
        // %02d gives 00.png, 01.png and so on; the counter also advances when the app has closed
        // and no file is written.
        File file = new File(screens, String.format("%02d.png", screenCount++));
        System.out.println();
        System.out.println("== after '" + step + "': " + (activity == null ? "no screen, the app has closed"
                : activity.getClass().getSimpleName() + "  (screenshot " + file.getPath() + ")"));
        // With no activity left, only the heading line is printed.
        if (activity == null) {
            return;
        }
        View root = activity.getWindow().getDecorView();
        print(root, activity, "  ");
        // A dialog has its own window outside the activity's decor view, so it is walked
        // separately and indented one level deeper.
        Dialog dialog = host.dialog();
        if (dialog != null) {
            System.out.println("  dialog:");
            print(dialog.getWindow().getDecorView(), activity, "    ");
        }
        // createBitmap rejects a zero width or height, so a root that was never laid out still
        // gets a 1 by 1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void print(View view, Activity activity, String indent) {
        // A hidden view ends the walk for its whole subtree.
        if (!view.isShown()) {
            return;
        }
        // Ids whose top byte is 0x7f belong to the app's own resources; framework ids and
        // generated ids get no name.
        String name = view.getId() > 0 && (view.getId() >>> 24) == 0x7f
                ? activity.getResources().getResourceEntryName(view.getId()) : null;
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
        if (name != null || !text.isEmpty()) {
            // A view that has text but no named id is labelled text.
            StringBuilder out = new StringBuilder(indent).append(name != null ? name : "text");
            if (!text.isEmpty()) {
                out.append(" \"").append(text.replace("\n", " ")).append('"');
            }
            if (view instanceof WheelPicker) {
                out.append(" at item ").append(((WheelPicker) view).getCurrentItemPosition());
            }
            if (!view.isEnabled()) {
                out.append(" [disabled]");
            }
            if (view.isSelected()) {
                out.append(" [selected]");
            }
            System.out.println(out);
        }
        // A WheelPicker's position is already printed above, so its inner children are not walked.
        if (view instanceof ViewGroup && !(view instanceof WheelPicker)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), activity, indent);
            }
        }
    }
}
