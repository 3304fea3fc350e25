/*
 * Keeps one process-wide instance reachable through a static getter, sets the default Lato font,
 * builds the shared-preferences controller and starts the Bluetooth LE service when the process is
 * created. Its activity lifecycle callbacks count started activities. When the count rises from
 * zero, it marks a return from background, except on the very first start, and compares the device
 * language with the stored one. If they differ, it raises a flag that the Bluetooth code reads and
 * clears once it has queued a language command for the device.
 */
package biz.valnonix.temp.activesuspensioncontrol;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import biz.valnonix.temp.activesuspensioncontrol.bt.BluetoothLeService;
import biz.valnonix.temp.activesuspensioncontrol.utils.SharedPreferencesController;

import java.util.Locale;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class ASCApplication extends Application implements Application.ActivityLifecycleCallbacks {

    /**
     * Assigned first in onCreate so that code running during startup, such as the service started
     * there, can already reach the preferences through getInstance.
     */
    private static ASCApplication instance;

    private SharedPreferencesController sharedPreferencesController;

    /**
     * Raised when the stored language differs from the device one; BluetoothGattManager queues a
     * language command and clears it again.
     */
    private boolean needSendLanguage;

    private boolean fromBackground;

    private int activityStartedCount;

    /**
     * True until the first activity start, which counts as the launch rather than a return from
     * background.
     */
    private boolean onlyStarted = true;

    public static ASCApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        // Set before super.onCreate and before the service start, because
        // BluetoothLeService.onCreate reads the preferences through getInstance.
        instance = this;
        super.onCreate();

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Lato-Light.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());

        sharedPreferencesController = new SharedPreferencesController();
        sharedPreferencesController.init(this);

        Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
        startService(gattServiceIntent);
    }

    public SharedPreferencesController getSharedPreferencesController() {
        return sharedPreferencesController;
    }

    public boolean isNeedSendLanguage() {
        return needSendLanguage;
    }

    public void setNeedSendLanguage(boolean needSendLanguage) {
        this.needSendLanguage = needSendLanguage;
    }

    public boolean isFromBackground() {
        return fromBackground;
    }

    public void setFromBackground(boolean fromBackground) {
        this.fromBackground = fromBackground;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // First activity started while none was running: app launched or returned from background
        if (activityStartedCount == 0) {
            if (onlyStarted) {
                onlyStarted = false;
            } else {
                fromBackground = true;
            }
            saveCurrentLanguage();
        }
        activityStartedCount++;
    }

    /**
     * Example: with "en" stored and a German device locale giving "de", the flag is raised and
     * "de" is stored. The language command later sends 1 for it. When both match nothing changes,
     * so a flag already raised stays set.
     */
    public void saveCurrentLanguage() {
        String previousLanguage = sharedPreferencesController.getPreviousLanguage();
        String currentLanguage = Locale.getDefault().getLanguage();
        if (!previousLanguage.equals(currentLanguage)) {
            needSendLanguage = true;
            sharedPreferencesController.savePreviousLanguage(currentLanguage);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Cleared on every stop. With the decrement, the count falls back to zero when the last
        // started activity stops, so the next start is seen as a return from background.
        fromBackground = false;
        activityStartedCount--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
