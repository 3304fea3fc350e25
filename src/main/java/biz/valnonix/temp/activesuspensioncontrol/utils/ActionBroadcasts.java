/*
 * Holds four public string constants, each equal to its own field name, so callers share the same
 * action keys.
 */
package biz.valnonix.temp.activesuspensioncontrol.utils;

public class ActionBroadcasts {

    public final static String ACTION_NEW_ALIVE_COMMAND = "ACTION_NEW_ALIVE_COMMAND";
    public final static String ACTION_NEW_ADMIN_COMMAND = "ACTION_NEW_ADMIN_COMMAND";
    public final static String ACTION_NEW_COMMAND = "ACTION_NEW_COMMAND";
    public final static String ACTION_CONNECTED_TO_DEVICE = "ACTION_CONNECTED_TO_DEVICE";


}
