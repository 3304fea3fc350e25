/*
 * Turns the text of a line-oriented stream into updates of the static fields in BleData and
 * reports which kinds of lines were seen. parseData joins any tail left from the previous call
 * with the new chunk, splits on CRLF, holds back an unterminated last line in previousLine, and
 * hands each complete line to parseLine. parseLine splits a line at the colon into prefix and
 * value, picks the BleData field by prefix, stores the value and classifies the line as a
 * DataType. The pending tail is one static string, so chunks must be passed in arrival order and
 * chunks from separate streams must not be mixed.
 */
package biz.valnonix.temp.activesuspensioncontrol.utils;

import biz.valnonix.temp.activesuspensioncontrol.model.BleData;

import java.util.HashSet;
import java.util.Set;

public class DataParser {

    /**
     * Each prefix is compared with the whole text before the first colon, so "chpw" and "pw" never
     * match each other.
     */
    private static final String MAX_VALUE_MAIN_PREFIX = "vx";
    private static final String MIN_VALUE_MAIN_PREFIX = "vn";
    private static final String FRONT_HEIGHT_SHOW_MODE_PREFIX = "sv";
    private static final String REAR_HEIGHT_SHOW_MODE_PREFIX = "sh";
    private static final String MAX_VALUE_SHOW_MODE_PREFIX = "hx";
    private static final String MIN_VALUE_SHOW_MODE_PREFIX = "hn";
    private static final String PASSWORD_PREFIX = "pw";
    private static final String CHANGE_PASSWORD_PREFIX = "chpw";
    private static final String ALIVE_PREFIX = "al";
    private static final String SHOW_MODE_STATUS_PREFIX = "sm";
    private static final String CONNECTION_PREFIX = "co";
    private static final String CAN_PREFIX = "ca";
    private static final String SERIAL_NUMBER_PREFIX = "sn";
    private static final String HARDWARE_PREFIX = "hw";
    private static final String FIRMWARE_PREFIX = "fw";
    private static final String ADMIN_COMMAND_PREFIX = "pu";
    private static final String LEFT_HEIGHT_BALANCE_CONTROL_PREFIX = "ov";
    private static final String RIGHT_HEIGHT_BALANCE_CONTROL_PREFIX = "oh";
    private static final String SPEED_LIMIT_VALUE_PREFIX = "li";
    private static final String SPEED_LIMIT_STATUS_PREFIX = "sl";

    /**
     * ALIVE_COMMAND marks an "al" line with at least four fields. NEW_COMMAND marks a line that
     * changed a stored value, or any "pw" or "chpw" line. ADMIN_COMMAND marks any "pu" line.
     * OLD_COMMAND covers everything else, including unchanged values, unknown prefixes and lines
     * without a colon.
     */
    public enum DataType {ALIVE_COMMAND, NEW_COMMAND, OLD_COMMAND, ADMIN_COMMAND}

    /**
     * Unterminated tail of the last chunk, carried into the next parseData call; an empty string
     * means nothing is pending.
     */
    private static String previousLine = "";

    /**
     * Returns the distinct types of all complete lines in the chunk, so two changed values yield a
     * single NEW_COMMAND. The set is empty when no line is complete yet.
     */
    public static Set<DataParser.DataType> parseData(String stringValue) {
        Set<DataParser.DataType> dataTypeSet = new HashSet<>();
        // Checked on the chunk, or on the joined text when a tail is pending, since a chunk of only
        // "\n" completes a tail that ends in "\r".
        boolean isValidString = isStringWithEnd(stringValue);
        String textToParse = stringValue;

        if (hasPreviousCommandPart()) {
            // Besides joining, this turns a line end that is half escaped text into a real CRLF: a
            // literal backslash-r followed by a line feed, or a carriage return followed by a
            // literal backslash-n. The tail is cleared here so it is not prepended twice.
            textToParse = (previousLine + stringValue).replace("\\r\n", "\r\n").replace("\r\\n", "\r\n");
            previousLine = "";
            isValidString = isStringWithEnd(textToParse);
        }

        // String.split drops trailing empty strings, so "sm:1\r\n" gives one element and a chunk
        // of only "\r\n" gives none.
        String[] lines = textToParse.split("\r\n");
        int size = lines.length - 1;

        // Without a closing CRLF the last piece is incomplete: for "sm:1\r\nsv:2" the tail "sv:2"
        // is kept and only "sm:1" is parsed now (size 0). An empty chunk splits into one empty
        // piece, so the tail stays empty and size becomes -1.
        if (!isValidString && lines.length > 0) {
            previousLine = lines[lines.length - 1];
            size = lines.length - 2;
        }

        for (int i = 0; i <= size; i++) {
            // A failing line is dropped without stopping the loop; lines before it have already
            // updated BleData.
            try {
                dataTypeSet.add(parseLine(lines[i]));
            } catch (NumberFormatException e) {
                // line with a malformed numeric value is skipped
            }
        }

        return dataTypeSet;
    }

    private static boolean isStringWithEnd(String stringValue) {
        return stringValue.endsWith("\r\n");
    }

    private static boolean hasPreviousCommandPart() {
        return !previousLine.isEmpty();
    }

    /**
     * A line with fewer than two colon-separated parts, such as "pw:" or "al", is returned as
     * OLD_COMMAND untouched. Only the text between the first and second colon is used, so
     * "sn:AB:CD" stores "AB".
     */
    private static DataParser.DataType parseLine(String line) {
        DataParser.DataType dataType = DataParser.DataType.OLD_COMMAND;

        String[] array = line.split(":");
        if (array.length < 2) {
            return dataType;
        }
        String prefix = array[0];
        String value = array[1];

        switch (prefix) {
            case ALIVE_PREFIX: {
                // The comma-separated fields become BleData.currentProfile, frontValueMain,
                // rearValueMain and showModeStatus in that order; fewer than four leave the line
                // as OLD_COMMAND, and extra fields are ignored.
                String[] splitAlive = value.split(",");
                if (splitAlive.length < 4) {
                    break;
                }

                // All four fields are parsed before anything is stored, so one bad field throws
                // and leaves BleData as it was.
                int newCurrentProfile = getDigit(splitAlive[0]);
                int newFrontValueMain = getDigit(splitAlive[1]);
                int newRearValueMain = getDigit(splitAlive[2]);
                int newShowModeStatus = getDigit(splitAlive[3]);

                if (newCurrentProfile != BleData.currentProfile) {
                    BleData.currentProfile = newCurrentProfile;
                }
                if (newFrontValueMain != BleData.frontValueMain) {
                    BleData.frontValueMain = newFrontValueMain;
                }

                if (newRearValueMain != BleData.rearValueMain) {
                    BleData.rearValueMain = newRearValueMain;
                }

                if (newShowModeStatus != BleData.showModeStatus) {
                    BleData.showModeStatus = newShowModeStatus;
                }

                // Reported even when none of the four values changed.
                dataType = DataParser.DataType.ALIVE_COMMAND;
            }
            break;
            case SHOW_MODE_STATUS_PREFIX: {
                int newShowModeStatus = getDigit(value);
                // Here and in the other numeric cases, a value equal to the stored one leaves the
                // line as OLD_COMMAND, so a repeated "sm:1" reports no new data.
                if (newShowModeStatus != BleData.showModeStatus) {
                    dataType = DataParser.DataType.NEW_COMMAND;
                    BleData.showModeStatus = newShowModeStatus;
                }
            }
            break;
            case FRONT_HEIGHT_SHOW_MODE_PREFIX: {
                int newFrontValueShowMode = getDigit(value);
                if (newFrontValueShowMode != BleData.frontValueShowMode) {
                    dataType = DataParser.DataType.NEW_COMMAND;
                    BleData.frontValueShowMode = newFrontValueShowMode;
                }
            }
            break;
            case REAR_HEIGHT_SHOW_MODE_PREFIX: {
                int newRearValueShowMode = getDigit(value);
                if (newRearValueShowMode != BleData.rearValueShowMode) {
                    dataType = DataParser.DataType.NEW_COMMAND;
                    BleData.rearValueShowMode = newRearValueShowMode;
                }
            }
            break;
            case MIN_VALUE_SHOW_MODE_PREFIX: {
                int newMinValueShowMode = getDigit(value);
                if (newMinValueShowMode != BleData.minValueShowMode) {
                    dataType = DataParser.DataType.NEW_COMMAND;
                    BleData.minValueShowMode = newMinValueShowMode;
                }
            }
            break;
            case MAX_VALUE_SHOW_MODE_PREFIX: {
                int newMaxValueShowMode = getDigit(value);
                if (newMaxValueShowMode != BleData.maxValueShowMode) {
                    dataType = DataParser.DataType.NEW_COMMAND;
                    BleData.maxValueShowMode = newMaxValueShowMode;
                }
            }
            break;
            case MIN_VALUE_MAIN_PREFIX: {
                int newMinValueMain = getDigit(value);
                if (newMinValueMain != BleData.minValueMain) {
                    dataType = DataParser.DataType.NEW_COMMAND;
                    BleData.minValueMain = newMinValueMain;
                }
            }
            break;
            case MAX_VALUE_MAIN_PREFIX: {
                int newMaxValueMain = getDigit(value);
                if (newMaxValueMain != BleData.maxValueMain) {
                    dataType = DataParser.DataType.NEW_COMMAND;
                    BleData.maxValueMain = newMaxValueMain;
                }
            }
            break;
            case PASSWORD_PREFIX: {
                if (!value.equals(BleData.password)) {
                    BleData.password = value;
                }
                // Unlike the other text fields, this is NEW_COMMAND even when the value repeats;
                // "chpw" below behaves the same.
                dataType = DataParser.DataType.NEW_COMMAND;
            }
            break;
            case CONNECTION_PREFIX: {
                // Commas are removed before comparing and storing, e.g. "co:1,0,1" is stored as
                // "101".
                if (!value.replace(",", "").equals(BleData.connection)) {
                    dataType = DataParser.DataType.NEW_COMMAND;
                    BleData.connection = value.replace(",", "");
                }
            }
            break;
            case CAN_PREFIX: {
                if (!value.replace(",", "").equals(BleData.can)) {
                    dataType = DataParser.DataType.NEW_COMMAND;
                    BleData.can = value.replace(",", "");
                }
            }
            break;
            case SERIAL_NUMBER_PREFIX: {
                if (!value.equals(BleData.serialNumber)) {
                    dataType = DataParser.DataType.NEW_COMMAND;
                    BleData.serialNumber = value;
                }
            }
            break;
            case HARDWARE_PREFIX: {
                if (!value.equals(BleData.hardware)) {
                    dataType = DataParser.DataType.NEW_COMMAND;
                    BleData.hardware = value;
                }
            }
            break;
            case FIRMWARE_PREFIX: {
                if (!value.equals(BleData.firmware)) {
                    dataType = DataParser.DataType.NEW_COMMAND;
                    BleData.firmware = value;
                }
            }
            break;
            case CHANGE_PASSWORD_PREFIX: {
                if (!value.equals(BleData.changePassword)) {
                    BleData.changePassword = value;
                }
                dataType = DataParser.DataType.NEW_COMMAND;
            }
            break;
            case LEFT_HEIGHT_BALANCE_CONTROL_PREFIX: {
                int newLeftValueBalanceControl = getDigit(value);
                if (newLeftValueBalanceControl != BleData.leftValueBalanceControl) {
                    dataType = DataType.NEW_COMMAND;
                    BleData.leftValueBalanceControl = newLeftValueBalanceControl;
                }
            }
            break;
            case RIGHT_HEIGHT_BALANCE_CONTROL_PREFIX: {
                int newRightValueBalanceControl = getDigit(value);
                if (newRightValueBalanceControl != BleData.rightValueBalanceControl) {
                    dataType = DataType.NEW_COMMAND;
                    BleData.rightValueBalanceControl = newRightValueBalanceControl;
                }
            }
            break;
            case SPEED_LIMIT_STATUS_PREFIX: {
                int newSpeedLimitStatus = getDigit(value);
                if (newSpeedLimitStatus != BleData.speedLimitStatus) {
                    dataType = DataType.NEW_COMMAND;
                    BleData.speedLimitStatus = newSpeedLimitStatus;
                }
            }
            break;
            case SPEED_LIMIT_VALUE_PREFIX: {
                int newSpeedLimitValue = getDigit(value);
                if (newSpeedLimitValue != BleData.speedLimitValue) {
                    dataType = DataType.NEW_COMMAND;
                    BleData.speedLimitValue = newSpeedLimitValue;
                }
            }
            break;
            case ADMIN_COMMAND_PREFIX: {
                if (!value.equals(BleData.adminCommand)) {
                    BleData.adminCommand = value;
                }
                // Always reported, even for a repeated value.
                dataType = DataType.ADMIN_COMMAND;
            }
            break;
            // An unknown prefix leaves the line as OLD_COMMAND.
            default: {
            }
        }

        return dataType;
    }

    /**
     * Removes every character but digits and dots before parsing: "42mm" gives 42 and "-5" gives
     * 5. A dot, as in "1.5", an empty result or a number beyond int range throws
     * NumberFormatException, which parseData catches.
     */
    private static int getDigit(String string) {
        String digits = string.replaceAll("[^0-9.]", "");
        return Integer.parseInt(digits);
    }
}
