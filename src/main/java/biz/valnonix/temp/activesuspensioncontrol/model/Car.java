package biz.valnonix.temp.activesuspensioncontrol.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One car name with its body types. It travels to CarsActivity in a Bundle, so it and its models
 * are Serializable.
 */
public class Car implements Serializable {

    private int id;
    private String name;
    private ArrayList<Model> models = new ArrayList<>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<Model> getModels() {
        return models;
    }

    public void addModel(Model model) {
        models.add(model);
    }

    public boolean isSingleModel() {
        return models.size() == 1;
    }
}
