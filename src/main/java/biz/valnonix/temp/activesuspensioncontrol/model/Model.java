/*
 * Holds one body type of a car: its id, name, type, a selection flag and four drawable resource
 * ids for its front, rear, side and wheels pictures. Serializable, so it can travel inside a Car
 * in a Bundle. The tests read the id back as the saved current car id, such as audi_a6_4g_sedan.
 */
package biz.valnonix.temp.activesuspensioncontrol.model;

import java.io.Serializable;

/**
 * One body type of a car. The id is the name of its CarStorage constant.
 */
public class Model implements Serializable {

    private String id;
    private String name;
    private String type;
    /**
     * Marks the model the user has chosen; false until setSelected is called.
     */
    private boolean selected;
    /**
     * Android drawable resource ids; an unset one stays 0.
     */
    private int frontDrawableId;
    private int rearDrawableId;
    private int sideDrawableId;
    private int wheelsDrawableId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Name and body type, e.g. "Audi A6 4G Avant".
     */
    public String getFullName() {
        // Joins with one space; a null name or type turns into the text "null" inside the result.
        return name + " " + type;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getFrontDrawableId() {
        return frontDrawableId;
    }

    public void setFrontDrawableId(int frontDrawableId) {
        this.frontDrawableId = frontDrawableId;
    }

    public int getRearDrawableId() {
        return rearDrawableId;
    }

    public void setRearDrawableId(int rearDrawableId) {
        this.rearDrawableId = rearDrawableId;
    }

    public int getSideDrawableId() {
        return sideDrawableId;
    }

    public void setSideDrawableId(int sideDrawableId) {
        this.sideDrawableId = sideDrawableId;
    }

    public int getWheelsDrawableId() {
        return wheelsDrawableId;
    }

    public void setWheelsDrawableId(int wheelsDrawableId) {
        this.wheelsDrawableId = wheelsDrawableId;
    }
}
