/*
 * Holds device state read over Bluetooth as process-wide static fields that any class reads and
 * writes directly. reset() returns every field to its initial value of 0 or the empty string.
 * BaseActivity calls reset() when Bluetooth turns off.
 */
package biz.valnonix.temp.activesuspensioncontrol.model;

public class BleData {

    /**
     * BaseActivity.hasConnection() treats any currentProfile other than this value as a live
     * connection, so a profile of 0 reads as disconnected.
     */
    public static final int EMPTY_CURRENT_PROFILE = 0;
    public static final int SHOW_MODE_ON_STATUS = 1;
    public static final int SHOW_MODE_OFF_STATUS = 0;

    public static int currentProfile = EMPTY_CURRENT_PROFILE;
    public static int showModeStatus = SHOW_MODE_OFF_STATUS;

    public static int frontValueShowMode = 0;
    public static int rearValueShowMode = 0;
    public static int minValueShowMode = 0;
    public static int maxValueShowMode = 0;

    public static int frontValueMain = 0;
    public static int rearValueMain = 0;
    public static int minValueMain = 0;
    public static int maxValueMain = 0;

    public static String password = "";
    public static String connection = "";
    public static String can = "";
    public static String serialNumber = "";
    public static String hardware = "";
    public static String firmware = "";

    public static String changePassword = "";

    public static int leftValueBalanceControl = 0;
    public static int rightValueBalanceControl = 0;

    public static int speedLimitStatus = 0;
    public static int speedLimitValue = 0;


    public static String adminCommand = "";


    /**
     * Must stay in step with the field initialisers above: a field added to the class needs a
     * matching line here, or it keeps its last value after a reset.
     */
    public static void reset() {
        currentProfile = EMPTY_CURRENT_PROFILE;
        showModeStatus = SHOW_MODE_OFF_STATUS;
        frontValueShowMode = 0;
        rearValueShowMode = 0;
        minValueShowMode = 0;
        maxValueShowMode = 0;

        frontValueMain = 0;
        rearValueMain = 0;
        minValueMain = 0;
        maxValueMain = 0;

        password = "";
        connection = "";
        can = "";
        serialNumber = "";
        hardware = "";
        firmware = "";
        changePassword = "";

        leftValueBalanceControl = 0;
        rightValueBalanceControl = 0;

        speedLimitStatus = 0;
        speedLimitValue = 0;

        adminCommand = "";
    }

    public static boolean isPasswordOk() {
        // Only the exact lowercase string "ok" passes; the empty value left by reset() returns
        // false.
        return password.equals("ok");
    }
}
