/*
 * Holds a fixed catalogue of car models. Each constant bundles a display position, a name string
 * resource and a body-type string resource, pixel coordinates for placing wheel and suspension
 * overlays, and four drawable resources for the front, rear, side and wheels views. Callers look a
 * car up by its constant name through getCar or the static preset helpers, then read drawable ids
 * and build Points from the nested preset classes. Cars that share a name resource are grouped
 * into one list, so variants of one model, such as a coupe and a sedan, sit together. Values are
 * set only in the constructors and no setters exist.
 */
package biz.valnonix.temp.activesuspensioncontrol.utils;

import android.graphics.Point;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

import biz.valnonix.temp.activesuspensioncontrol.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each constant's arguments run in a fixed order: position, name string, body type, side preset,
 * front/rear preset, then the front, rear, side and wheels drawables. Swapping two of the int
 * arguments still compiles, so keep the order when adding a car.
 */
public enum CarStorage {
    /**
     * Side preset arguments are the wheels x and y, then the left and right suspension x and y,
     * all in pixels from the left and top borders per the SidePreset Javadoc. For this car the
     * wheels overlay goes at (113, 154) and the right suspension at (725, 88). The front/rear
     * preset takes front x, y, then rear x, y.
     */
    audi_a6_4g_avant(0, R.string.car_name_audi_a6_4g, CarType.AVANT,
            new SidePreset(113, 154, 149, 100, 725, 88),
            new FrontRearPreset(56, 130, 275, 116),
            R.drawable.car_audi_a6_4g_avant_front, R.drawable.car_audi_a6_4g_avant_rear,
            R.drawable.car_audi_a6_4g_avant_side, R.drawable.car_audi_a6_4g_avant_wheels),
    /**
     * Shares car_name_audi_a6_4g with the avant above, so groupByName puts both in one list, avant
     * first, because values() follows declaration order.
     */
    audi_a6_4g_sedan(1, R.string.car_name_audi_a6_4g, CarType.SEDAN,
            new SidePreset(117, 153, 152, 102, 732, 101),
            new FrontRearPreset(55, 123, 281, 110),
            R.drawable.car_audi_a6_4g_sedan_front, R.drawable.car_audi_a6_4g_sedan_rear,
            R.drawable.car_audi_a6_4g_sedan_side, R.drawable.car_audi_a6_4g_sedan_wheels),
    audi_a7_4g_sportback(2, R.string.car_name_audi_a7_4g, CarType.SPORTBACK,
            new SidePreset(118, 143, 152, 94, 728, 95),
            new FrontRearPreset(66, 102, 275, 94),
            R.drawable.car_audi_a7_4g_sportback_front, R.drawable.car_audi_a7_4g_sportback_rear,
            R.drawable.car_audi_a7_4g_sportback_side, R.drawable.car_audi_a7_4g_sportback_wheels),
    audi_a8_4h_sedan(3, R.string.car_name_audi_a8_4h, CarType.SEDAN,
            new SidePreset(117, 141, 149, 86, 717, 89),
            new FrontRearPreset(60, 119, 281, 114),
            R.drawable.car_audi_a8_4h_sedan_front, R.drawable.car_audi_a8_4h_sedan_rear,
            R.drawable.car_audi_a8_4h_sedan_side, R.drawable.car_audi_a8_4h_sedan_wheels),
    audi_q5_gu_suv(4, R.string.car_name_audi_q5_gu, CarType.SUV,
            new SidePreset(111, 185, 150, 132, 744, 133),
            new FrontRearPreset(64, 144, 276, 130),
            R.drawable.car_audi_q5_gu_suv_front, R.drawable.car_audi_q5_gu_suv_rear,
            R.drawable.car_audi_q5_gu_suv_side, R.drawable.car_audi_q5_gu_suv_wheels),
    audi_q7_4l_suv(5, R.string.car_name_audi_q7_4l, CarType.SUV,
            new SidePreset(110, 183, 148, 135, 729, 130),
            new FrontRearPreset(58, 148, 279, 150),
            R.drawable.car_audi_q7_4l_suv_front, R.drawable.car_audi_q7_4l_suv_rear,
            R.drawable.car_audi_q7_4l_suv_side, R.drawable.car_audi_q7_4l_suv_wheels),
    audi_q7_4m_suv(6, R.string.car_name_audi_q7_4m, CarType.SUV,
            new SidePreset(111, 181, 152, 134, 730, 135),
            new FrontRearPreset(62, 148, 275, 143),
            R.drawable.car_audi_q7_4m_suv_front, R.drawable.car_audi_q7_4m_suv_rear,
            R.drawable.car_audi_q7_4m_suv_side, R.drawable.car_audi_q7_4m_suv_wheels),
    /**
     * Positions are set explicitly and do not follow declaration order: this constant is declared
     * eighth, so its ordinal is 7, but its position is 26. The 27 constants use each position from
     * 0 to 26 exactly once, so code needing the display slot must call getPosition, not ordinal().
     */
    bentley_continental_gt_sedan(26, R.string.car_name_bentley_continental_gt, CarType.SEDAN,
            new SidePreset(122, 141, 161, 93, 723, 95),
            new FrontRearPreset(55, 110, 279, 92),
            R.drawable.car_bentley_continental_gt_sedan_front, R.drawable.car_bentley_continental_gt_sedan_rear,
            R.drawable.car_bentley_continental_gt_sedan_side, R.drawable.car_bentley_continental_gt_sedan_wheels),
    mb_cls_w218_sportback(24, R.string.car_name_mb_cls_w218, CarType.SPORTBACK,
            new SidePreset(114, 151, 141, 98, 711, 97),
            new FrontRearPreset(55, 112, 281, 110),
            R.drawable.car_mb_cls_w218_sportback_front, R.drawable.car_mb_cls_w218_sportback_rear,
            R.drawable.car_mb_cls_w218_sportback_side, R.drawable.car_mb_cls_w218_sportback_wheels),
    mb_cls_w219_sportback(23, R.string.car_name_mb_cls_w219, CarType.SPORTBACK,
            new SidePreset(107, 156, 141, 102, 713, 99),
            new FrontRearPreset(57, 118, 277, 112),
            R.drawable.car_mb_cls_w219_sportback_front, R.drawable.car_mb_cls_w219_sportback_rear,
            R.drawable.car_mb_cls_w219_sportback_side, R.drawable.car_mb_cls_w219_sportback_wheels),
    mb_gle_coupe(13, R.string.car_name_mb_gle, CarType.COUPE,
            new SidePreset(103, 183, 145, 138, 728, 136),
            new FrontRearPreset(58, 156, 268, 144),
            R.drawable.car_mb_gle_coupe_front, R.drawable.car_mb_gle_coupe_rear,
            R.drawable.car_mb_gle_coupe_side, R.drawable.car_mb_gle_coupe_wheels),
    mb_gle_suv(14, R.string.car_name_mb_gle, CarType.SUV,
            new SidePreset(104, 210, 144, 162, 736, 162),
            new FrontRearPreset(57, 166, 281, 166),
            R.drawable.car_mb_gle_suv_front, R.drawable.car_mb_gle_suv_rear,
            R.drawable.car_mb_gle_suv_side, R.drawable.car_mb_gle_suv_wheels),
    mb_gls_suv(15, R.string.car_name_mb_gls, CarType.SUV,
            new SidePreset(108, 210, 145, 160, 737, 165),
            new FrontRearPreset(62, 182, 280, 180),
            R.drawable.car_mb_gls_suv_front, R.drawable.car_mb_gls_suv_rear,
            R.drawable.car_mb_gls_suv_side, R.drawable.car_mb_gls_suv_wheels),
    mb_w205_coupe(16, R.string.car_name_mb_w205, CarType.COUPE,
            new SidePreset(100, 152, 138, 114, 726, 104),
            new FrontRearPreset(61, 127, 277, 122),
            R.drawable.car_mb_w205_coupe_front, R.drawable.car_mb_w205_coupe_rear,
            R.drawable.car_mb_w205_coupe_side, R.drawable.car_mb_w205_coupe_wheels),
    mb_w205_sedan(17, R.string.car_name_mb_w205, CarType.SEDAN,
            new SidePreset(98, 165, 132, 115, 728, 113),
            new FrontRearPreset(63, 134, 277, 124),
            R.drawable.car_mb_w205_sedan_front, R.drawable.car_mb_w205_sedan_rear,
            R.drawable.car_mb_w205_sedan_side, R.drawable.car_mb_w205_sedan_wheels),
    mb_w212_coupe(18, R.string.car_name_mb_w212, CarType.COUPE,
            new SidePreset(104, 160, 143, 112, 720, 112),
            new FrontRearPreset(58, 122, 279, 124),
            R.drawable.car_mb_w212_coupe_front, R.drawable.car_mb_w212_coupe_rear,
            R.drawable.car_mb_w212_coupe_side, R.drawable.car_mb_w212_coupe_wheels),
    mb_w212_sedan(19, R.string.car_name_mb_w212, CarType.SEDAN,
            new SidePreset(101, 162, 134, 111, 710, 110),
            new FrontRearPreset(58, 129, 287, 128),
            R.drawable.car_mb_w212_sedan_front, R.drawable.car_mb_w212_sedan_rear,
            R.drawable.car_mb_w212_sedan_side, R.drawable.car_mb_w212_sedan_wheels),
    /**
     * The only TMOB constant. It joins mb_w212_coupe and mb_w212_sedan in one three-car group,
     * since all three use car_name_mb_w212.
     */
    mb_w212_tmob(20, R.string.car_name_mb_w212, CarType.TMOB,
            new SidePreset(88, 156, 135, 112, 709, 108),
            new FrontRearPreset(58, 132, 278, 132),
            R.drawable.car_mb_w212_tmob_front, R.drawable.car_mb_w212_tmob_rear,
            R.drawable.car_mb_w212_tmob_side, R.drawable.car_mb_w212_tmob_wheels),
    mb_w213_sedan(21, R.string.car_name_mb_w213, CarType.SEDAN,
            new SidePreset(96, 160, 130, 105, 711, 105),
            new FrontRearPreset(58, 130, 280, 124),
            R.drawable.car_mb_w213_sedan_front, R.drawable.car_mb_w213_sedan_rear,
            R.drawable.car_mb_w213_sedan_side, R.drawable.car_mb_w213_sedan_wheels),
    mb_w222_coupe(22, R.string.car_name_mb_w222, CarType.COUPE,
            new SidePreset(121, 147, 159, 99, 733, 97),
            new FrontRearPreset(66, 120, 270, 124),
            R.drawable.car_mb_w222_coupe_front, R.drawable.car_mb_w222_coupe_rear,
            R.drawable.car_mb_w222_coupe_side, R.drawable.car_mb_w222_coupe_wheels),
    mb_w222_sedan(25, R.string.car_name_mb_w222, CarType.SEDAN,
            new SidePreset(102, 159, 137, 99, 718, 101),
            new FrontRearPreset(61, 126, 280, 126),
            R.drawable.car_mb_w222_sedan_front, R.drawable.car_mb_w222_sedan_rear,
            R.drawable.car_mb_w222_sedan_side, R.drawable.car_mb_w222_sedan_wheels),
    porsche_cayenne_9pa_suv(8, R.string.car_name_porsche_cayenne_9pa, CarType.SUV,
            new SidePreset(117, 192, 159, 144, 739, 143),
            new FrontRearPreset(67, 144, 279, 137),
            R.drawable.car_porsche_cayenne_9pa_suv_front, R.drawable.car_porsche_cayenne_9pa_suv_rear,
            R.drawable.car_porsche_cayenne_9pa_suv_side, R.drawable.car_porsche_cayenne_9pa_suv_wheels),
    porsche_macan_suv(9, R.string.car_name_porsche_macan, CarType.SUV,
            new SidePreset(110, 182, 151, 137, 749, 137),
            new FrontRearPreset(54, 149, 284, 146),
            R.drawable.car_porsche_macan_suv_front, R.drawable.car_porsche_macan_suv_rear,
            R.drawable.car_porsche_macan_suv_side, R.drawable.car_porsche_macan_suv_wheels),
    porsche_panamera_sportback(10, R.string.car_name_porsche_panamera, CarType.SPORTBACK,
            new SidePreset(123, 140, 154, 88, 732, 84),
            new FrontRearPreset(52, 103, 284, 110),
            R.drawable.car_porsche_panamera_sportback_front, R.drawable.car_porsche_panamera_sportback_rear,
            R.drawable.car_porsche_panamera_sportback_side, R.drawable.car_porsche_panamera_sportback_wheels),
    range_rover_sport_suv(11, R.string.car_name_rangerover_sport, CarType.SUV,
            new SidePreset(92, 200, 141, 161, 730, 158),
            new FrontRearPreset(65, 146, 273, 152),
            R.drawable.car_range_rover_sport_suv_front, R.drawable.car_range_rover_sport_suv_rear,
            R.drawable.car_range_rover_sport_suv_side, R.drawable.car_range_rover_sport_suv_wheels),
    range_rover_vogue_suv(12, R.string.car_name_rangerover_vogue, CarType.SUV,
            new SidePreset(91, 203, 136, 163, 718, 161),
            new FrontRearPreset(74, 149, 266, 150),
            R.drawable.car_range_rover_vogue_suv_front, R.drawable.car_range_rover_vogue_suv_rear,
            R.drawable.car_range_rover_vogue_suv_side, R.drawable.car_range_rover_vogue_suv_wheels),
    /**
     * Declared last but given position 7, which fills the slot between audi_q7_4m_suv (6) and
     * porsche_cayenne_9pa_suv (8).
     */
    vw_touareg_7p_suv(7, R.string.car_name_vw_tuareg_7p, CarType.SUV,
            new SidePreset(103, 190, 153, 156, 740, 157),
            new FrontRearPreset(67, 152, 273, 145),
            R.drawable.car_vw_touareg_7p_suv_front, R.drawable.car_vw_touareg_7p_suv_rear,
            R.drawable.car_vw_touareg_7p_suv_side, R.drawable.car_vw_touareg_7p_suv_wheels);

    /**
     * Display slot, unique per constant, in the range 0 to 26.
     */
    private int position;
    @StringRes
    private int name;
    /**
     * Holds the body type's string resource id, not the CarType itself; the constructor converts
     * it, which keeps CarType private to this enum.
     */
    @StringRes
    private int type;
    @DrawableRes
    private int frontDrawableId;
    @DrawableRes
    private int rearDrawableId;
    @DrawableRes
    private int sideDrawableId;
    @DrawableRes
    private int wheelsDrawableId;
    /**
     * Getters return this same instance, so every caller of a car shares one preset object.
     */
    private SidePreset sidePreset;
    private FrontRearPreset frontRearPreset;

    CarStorage(int position,
               int name, CarType type,
               SidePreset sidePreset, FrontRearPreset frontRearPreset,
               int frontDrawableId, int rearDrawableId,
               int sideDrawableId, int wheelsDrawableId) {
        this.position = position;
        this.name = name;
        // Resolves the CarType to its string resource here. A null type would throw
        // NullPointerException while the enum initialises, and the whole class would then fail to
        // load.
        this.type = type.getTypeStringResource();
        this.frontDrawableId = frontDrawableId;
        this.rearDrawableId = rearDrawableId;
        this.sideDrawableId = sideDrawableId;
        this.wheelsDrawableId = wheelsDrawableId;
        this.sidePreset = sidePreset;
        this.frontRearPreset = frontRearPreset;
    }

    public SidePreset getSidePreset() {
        return sidePreset;
    }

    public FrontRearPreset getFrontRearPreset() {
        return frontRearPreset;
    }

    /**
     * Goes through getCar, so an unknown id throws instead of returning null. For example,
     * "mb_gle_suv" yields a preset whose wheels sit at (104, 210).
     */
    public static SidePreset getSidePresetById(String id) {
        return getCar(id).getSidePreset();
    }

    /**
     * Same lookup rule as getSidePresetById. For example, "porsche_macan_suv" gives a front
     * suspension point of (54, 149).
     */
    public static FrontRearPreset getFrontRearPresetById(String id) {
        return getCar(id).getFrontRearPreset();
    }

    /**
     * Returns a string resource id. Several cars return the same id, and that id is the grouping
     * key.
     */
    public int getName() { return name; }

    /**
     * Returns a string resource id such as R.string.car_type_suv, not a CarType.
     */
    public int getType() { return type; }

    public int getFrontDrawableId() { return frontDrawableId; }

    public int getRearDrawableId() { return rearDrawableId; }

    public int getSideDrawableId() { return sideDrawableId; }

    public int getWheelsDrawableId() { return wheelsDrawableId; }

    public int getPosition() {
        return position;
    }


    /**
     * Groups every car by name resource, then copies each group into the result. Group order comes
     * from iterating a HashMap with Integer keys, which the HashMap contract leaves unspecified,
     * so a caller needing a set order must sort. Within a group, order follows declaration. With
     * the current data there are 21 groups: five hold several variants (the two A6, GLE, W205 and
     * W222 pairs and the three W212 cars) and the other 16 hold one car each.
     */
    public static List<List<CarStorage>> getCarStorageListGroupedByCarName() {
        HashMap<Integer, List<CarStorage>> map = groupByName(values());
        List<List<CarStorage>> result = new ArrayList<>();
        // The map and lists are built fresh on each call, so a caller may change the returned
        // lists without affecting later calls.
        for (Map.Entry<Integer, List<CarStorage>> entry : map.entrySet()) {
            result.add(entry.getValue());
        }
        return result;
    }

    private static HashMap<Integer, List<CarStorage>> groupByName(CarStorage[] values) {
        HashMap<Integer, List<CarStorage>> map = new HashMap<>();
        for (CarStorage storage : values) {
            // The int resource id is boxed. Map keys compare by value, so cars whose name ids are
            // equal always land under one key.
            Integer key = storage.getName();
            // The first car seen for a name creates its list; later cars with that name append to
            // the list, keeping declaration order.
            if (map.containsKey(key)) {
                map.get(key).add(storage);
            } else {
                List<CarStorage> list = new ArrayList<>();
                list.add(storage);
                map.put(key, list);
            }
        }
        return map;
    }

    /**
     * carId must match a constant name exactly, including case, for example "audi_q5_gu_suv".
     * Enum.valueOf throws IllegalArgumentException for an unknown name and NullPointerException
     * for null.
     */
    public static CarStorage getCar(String carId) {
        return valueOf(carId);
    }

    /**
     * Pixel offsets for the suspension overlays on the front and rear images. They are stored as
     * separate ints and handed out as Points.
     */
    public static class FrontRearPreset {

        private int frontSuspensionTopX;
        private int frontSuspensionTopY;

        private int rearSuspensionTopX;
        private int rearSuspensionTopY;

        public FrontRearPreset(int frontSuspensionTopX,
                               int frontSuspensionTopY,
                               int rearSuspensionTopX,
                               int rearSuspensionTopY) {
            this.frontSuspensionTopX = frontSuspensionTopX;
            this.frontSuspensionTopY = frontSuspensionTopY;
            this.rearSuspensionTopX = rearSuspensionTopX;
            this.rearSuspensionTopY = rearSuspensionTopY;
        }

        /**
         * Builds a new Point on each call, so a caller may move it without altering the preset.
         * For audi_a6_4g_sedan this gives (55, 123).
         */
        public Point getFrontSuspensionTopLeft() {
            return new Point(frontSuspensionTopX, frontSuspensionTopY);
        }

        /**
         * Built the same way; for audi_a6_4g_sedan the rear point is (281, 110).
         */
        public Point getRearSuspensionTopLeft() {
            return new Point(rearSuspensionTopX, rearSuspensionTopY);
        }
    }

    /**
     * Pixel offsets for the wheels and the two suspension overlays on the side image, in the
     * argument order described by the constructor Javadoc.
     */
    public static class SidePreset {
        private int wheelsTopX;
        private int wheelsTopY;

        private int leftSuspensionTopX;
        private int leftSuspensionTopY;

        private int rightSuspensionTopX;
        private int rightSuspensionTopY;

        /**
         * @param wheelsTopX            - x of the wheels' top-left corner (px)
         * @param wheelsTopY            - y of the wheels' top-left corner (px)
         * @param leftSuspensionTopX    - x from left border (px)
         * @param leftSuspensionTopY    - y from top border (px)
         * @param rightSuspensionTopX   - x from left border (px)
         * @param rightSuspensionTopY   - y from top border (px)
         */
        public SidePreset(int wheelsTopX,
                          int wheelsTopY,
                          int leftSuspensionTopX,
                          int leftSuspensionTopY,
                          int rightSuspensionTopX,
                          int rightSuspensionTopY) {
            this.wheelsTopX = wheelsTopX;
            this.wheelsTopY = wheelsTopY;
            this.leftSuspensionTopX = leftSuspensionTopX;
            this.leftSuspensionTopY = leftSuspensionTopY;
            this.rightSuspensionTopX = rightSuspensionTopX;
            this.rightSuspensionTopY = rightSuspensionTopY;
        }

        /**
         * Builds a fresh Point from the stored ints on each call. For porsche_macan_suv this
         * returns (110, 182).
         */
        public Point getWheelsTopLeft() {
            return new Point(wheelsTopX, wheelsTopY);
        }

        /**
         * For porsche_macan_suv this returns (151, 137); the y of 137 matches the right
         * suspension's y on that car.
         */
        public Point getLeftSuspensionTopLeft() {
            return new Point(leftSuspensionTopX, leftSuspensionTopY);
        }

        /**
         * For porsche_macan_suv this returns (749, 137). As with the other getters, the Point is
         * newly built and not shared.
         */
        public Point getRightSuspensionTopLeft() {
            return new Point(rightSuspensionTopX, rightSuspensionTopY);
        }
    }

    /**
     * Body types used only by the CarStorage constructor, which keeps just the string resource.
     * Adding a type needs a matching car_type string resource.
     */
    private enum CarType {
        AVANT (R.string.car_type_avant),
        SEDAN (R.string.car_type_sedan),
        SPORTBACK (R.string.car_type_sportback),
        SUV (R.string.car_type_suv),
        COUPE (R.string.car_type_coupe),
        TMOB (R.string.car_type_tmob);

        @StringRes
        private int typeRes;

        /**
         * Stores the string resource shown for this body type; getTypeStringResource hands it to
         * the CarStorage constructor.
         */
        CarType(@StringRes int typeId){
            typeRes = typeId;
        }

        public @StringRes int getTypeStringResource() {
            return typeRes;
        }
    }
}
