package biz.valnonix.temp.activesuspensioncontrol.utils;

/**
 * A line from (startX, startY) to (endX, endY), taken as a direction.
 */
public class Vector {

    private float x;
    private float y;

    public Vector(float startX, float startY, float endX, float endY) {
        x = endX - startX;
        y = endY - startY;
    }

    /**
     * The angle between the two directions in degrees, from 0 to 180 and without a sign, as
     * Canvas.rotate takes it.
     */
    public static float angle(Vector first, Vector second) {
        double cos = (first.x * second.x + first.y * second.y)
                / (Math.hypot(first.x, first.y) * Math.hypot(second.x, second.y));
        return (float) Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cos))));
    }
}
