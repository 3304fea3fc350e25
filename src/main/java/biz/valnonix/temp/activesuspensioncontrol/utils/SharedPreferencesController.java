/*
 * Keeps connection settings and per-profile names in one private SharedPreferences file across app
 * runs. init must run first, since the other methods read and write through the SharedPreferences
 * object it sets. The current device, car id and language use one key each. Profile names use five
 * keys, and saveCurrentProfileName and getCurrentProfileName pick the key from
 * BleData.currentProfile, which DataParser sets from "al" lines. Each write uses apply, which
 * updates the in-memory values at once and writes to disk in the background.
 */
package biz.valnonix.temp.activesuspensioncontrol.utils;

import android.content.Context;
import android.content.SharedPreferences;

import biz.valnonix.temp.activesuspensioncontrol.model.BleData;
import biz.valnonix.temp.activesuspensioncontrol.model.BleDevice;

public class SharedPreferencesController {

    /**
     * These strings are the stored keys; renaming one makes values saved under the old key
     * unreadable.
     */
    private static final String KEY__CURRENT_DEVICE_NAME = "currentDeviceName";
    private static final String KEY__CURRENT_DEVICE_ADDRESS = "currentDeviceAddress";
    private static final String KEY__CURRENT_DEVICE_PIN = "currentDevicePin";
    private static final String KEY__CURRENT_CAR_ID = "currentCarId";
    private static final String KEY__FIRST_PROFILE_NAME = "firstProfileName";
    private static final String KEY__SECOND_PROFILE_NAME = "secondProfileName";
    private static final String KEY__THIRD_PROFILE_NAME = "thirdProfileName";
    private static final String KEY__FOURTH_PROFILE_NAME = "fourthProfileName";
    private static final String KEY__FIFTH_PROFILE_NAME = "fifthProfileName";

    private static final String KEY__PREVIOUS_LANGUAGE = "previousLanguage";

    /**
     * Returned by the device, pin and language getters when nothing was saved.
     */
    private static final String EMPTY_STRING = "";

    /**
     * Profile name used when none was saved or an empty one was given; each default is the profile
     * number.
     */
    private static final String FIRST_PROFILE_DEFAULT_NAME = "1";

    private static final String SECOND_PROFILE_DEFAULT_NAME = "2";

    private static final String THIRD_PROFILE_DEFAULT_NAME = "3";

    private static final String FOURTH_PROFILE_DEFAULT_NAME = "4";

    private static final String FIFTH_PROFILE_DEFAULT_NAME = "5";

    /**
     * Returned by getCurrentProfileName when BleData.currentProfile is outside 1 to 5.
     */
    private static final String DEFAULT_NAME = "1";

    /**
     * Compared with BleData.currentProfile to choose a profile-name key.
     */
    private static final int FIRST_PROFILE = 1;
    private static final int SECOND_PROFILE = 2;
    private static final int THIRD_PROFILE = 3;
    private static final int FOURTH_PROFILE = 4;
    private static final int FIFTH_PROFILE = 5;

    /**
     * Null until init runs.
     */
    private SharedPreferences sharedPreferences;

    public void init(Context context) {
        // The file name is the package name plus ".prefs", e.g. "a.b" gives "a.b.prefs";
        // MODE_PRIVATE limits access to this app.
        String name = context.getApplicationContext().getPackageName() + ".prefs";
        sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * The three values go through one editor, so a single apply stores them together.
     */
    public void saveCurrentDeviceData(BleDevice bleDevice) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY__CURRENT_DEVICE_NAME, bleDevice.getName());
        editor.putString(KEY__CURRENT_DEVICE_ADDRESS, bleDevice.getAddress());
        editor.putString(KEY__CURRENT_DEVICE_PIN, bleDevice.getPassword());
        editor.apply();
    }

    /**
     * Overwrites only the pin, leaving the saved name and address.
     */
    public void changePin(String pin) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY__CURRENT_DEVICE_PIN, pin);
        editor.apply();
    }

    /**
     * For a profile outside 1 to 5, e.g. 0 or 6, no case matches and nothing is saved.
     */
    public void saveCurrentProfileName(String name) {
        switch (BleData.currentProfile) {
            case FIRST_PROFILE:
                setFirstProfileName(name);
                break;
            case SECOND_PROFILE:
                setSecondProfileName(name);
                break;
            case THIRD_PROFILE:
                setThirdProfileName(name);
                break;
            case FOURTH_PROFILE:
                setFourthProfileName(name);
                break;
            case FIFTH_PROFILE:
                setFifthProfileName(name);
                break;
        }
    }

    public void saveCurrentCarId(String id) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY__CURRENT_CAR_ID, id);
        editor.apply();
    }

    public void savePreviousLanguage(String language) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY__PREVIOUS_LANGUAGE, language);
        editor.apply();
    }

    public String getCurrentDeviceName() {
        return sharedPreferences.getString(KEY__CURRENT_DEVICE_NAME, EMPTY_STRING);
    }

    public String getCurrentDeviceAddress() {
        return sharedPreferences.getString(KEY__CURRENT_DEVICE_ADDRESS, EMPTY_STRING);
    }

    public String getCurrentDevicePin() {
        return sharedPreferences.getString(KEY__CURRENT_DEVICE_PIN, EMPTY_STRING);
    }

    /**
     * Unlike saving, an out-of-range profile still yields a name, "1".
     */
    public String getCurrentProfileName() {
        String name;
        switch (BleData.currentProfile) {
            case FIRST_PROFILE:
                name = getFirstProfileName();
                break;
            case SECOND_PROFILE:
                name = getSecondProfileName();
                break;
            case THIRD_PROFILE:
                name = getThirdProfileName();
                break;
            case FOURTH_PROFILE:
                name = getFourthProfileName();
                break;
            case FIFTH_PROFILE:
                name = getFifthProfileName();
                break;
            default:
                name = DEFAULT_NAME;
                break;
        }
        return name;
    }

    public String getCurrentCarId() {
        // With no saved id, falls back to the name of one fixed SideCarViewPreset constant.
        return sharedPreferences.getString(KEY__CURRENT_CAR_ID, SideCarViewPreset.audi_a6_4g_avant.name());
    }

    public String getPreviousLanguage() {
        return sharedPreferences.getString(KEY__PREVIOUS_LANGUAGE, EMPTY_STRING);
    }

    /**
     * An empty name is stored as the profile number, e.g. "" for profile 1 becomes "1". The name
     * must not be null, because isEmpty is called on it.
     */
    private void setFirstProfileName(String name) {
        String s = name.isEmpty() ? FIRST_PROFILE_DEFAULT_NAME : name;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY__FIRST_PROFILE_NAME, s);
        editor.apply();
    }

    private void setSecondProfileName(String name) {
        String s = name.isEmpty() ? SECOND_PROFILE_DEFAULT_NAME : name;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY__SECOND_PROFILE_NAME, s);
        editor.apply();
    }

    private void setThirdProfileName(String name) {
        String s = name.isEmpty() ? THIRD_PROFILE_DEFAULT_NAME : name;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY__THIRD_PROFILE_NAME, s);
        editor.apply();
    }

    private void setFourthProfileName(String name) {
        String s = name.isEmpty() ? FOURTH_PROFILE_DEFAULT_NAME : name;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY__FOURTH_PROFILE_NAME, s);
        editor.apply();
    }

    private void setFifthProfileName(String name) {
        String s = name.isEmpty() ? FIFTH_PROFILE_DEFAULT_NAME : name;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY__FIFTH_PROFILE_NAME, s);
        editor.apply();
    }

    /**
     * Reading before any save gives the same default that saving an empty name stores, so the two
     * cases cannot be told apart.
     */
    private String getFirstProfileName() {
        return sharedPreferences.getString(KEY__FIRST_PROFILE_NAME, FIRST_PROFILE_DEFAULT_NAME);
    }

    private String getSecondProfileName() {
        return sharedPreferences.getString(KEY__SECOND_PROFILE_NAME, SECOND_PROFILE_DEFAULT_NAME);
    }

    private String getThirdProfileName() {
        return sharedPreferences.getString(KEY__THIRD_PROFILE_NAME, THIRD_PROFILE_DEFAULT_NAME);
    }

    private String getFourthProfileName() {
        return sharedPreferences.getString(KEY__FOURTH_PROFILE_NAME, FOURTH_PROFILE_DEFAULT_NAME);
    }

    private String getFifthProfileName() {
        return sharedPreferences.getString(KEY__FIFTH_PROFILE_NAME, FIFTH_PROFILE_DEFAULT_NAME);
    }
}
