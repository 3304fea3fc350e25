/*
 * Builds Car and Model objects from CarStorage entries and looks up their names and types as
 * string resources through one shared Resources. getCars walks the entries grouped by car name,
 * makes one Car per group with a Model for each entry, then sorts the cars by id. getCurrentModel
 * builds the Model for the car id saved in shared preferences. createModel is the common step for
 * both and resolves an id through CarStorage.getCar.
 */
package biz.valnonix.temp.activesuspensioncontrol.utils;

import android.content.res.Resources;

import biz.valnonix.temp.activesuspensioncontrol.ASCApplication;
import biz.valnonix.temp.activesuspensioncontrol.model.Car;
import biz.valnonix.temp.activesuspensioncontrol.model.Model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CarHelper {

    private static CarHelper INSTANCE = null;
    private static final Comparator<Car> CAR_ID_COMPARATOR = new Comparator<Car>() {

        @Override
        public int compare(Car o1, Car o2) {
            return Integer.compare(o1.getId(), o2.getId());
        }
    };

    private Resources resources;

    private CarHelper(Resources resources) {
        this.resources = resources;
    }

    /**
     * Lazily creates the single instance without locking. Resources passed on later calls are
     * ignored, and the first caller's are kept.
     */
    public static CarHelper getInstance(Resources resources) {
        if (INSTANCE == null) {
            INSTANCE = new CarHelper(resources);
        }

        return INSTANCE;
    }

    // method returns the current model, that is selected by user
    public Model getCurrentModel() {
        SharedPreferencesController preferencesController = ASCApplication.getInstance().getSharedPreferencesController();
        String carId = preferencesController.getCurrentCarId();

        return createModel(carId);
    }

    public List<Car> getCars() {
        List<List<CarStorage>> list = CarStorage.getCarStorageListGroupedByCarName();
        List<Car> result = new ArrayList<>();

        Car car = null;
        for (List<CarStorage> carStorageList : list) {
            for (CarStorage carStorage : carStorageList) {
                // The first entry of each group supplies the Car's id and name; every entry, the
                // first included, adds a Model.
                if (car == null) {
                    car = createCar(carStorage);
                }
                inflateCar(car, carStorage);
            }

            result.add(car);
            // Reset so that the next group starts a fresh Car.
            car = null;
        }

        // Sorted ascending by id, so the order follows each group's position rather than the
        // grouping order.
        Collections.sort(result, CAR_ID_COMPARATOR);
        return result;
    }

    private Car inflateCar(Car car, CarStorage carStorage) {
        // The Model id is the entry's name(), the same kind of string that createModel resolves
        // again through CarStorage.getCar.
        car.addModel(createModel(carStorage.name()));
        return car;
    }

    private Car createCar(CarStorage carStorage) {
        Car car = new Car();
        car.setId(carStorage.getPosition());
        car.setName(getStringFromRes(resources, carStorage.getName()));

        return car;
    }

    private Model createModel(String carId) {
        // The result is used without a null check.
        CarStorage carStorage = CarStorage.getCar(carId);
        Model model = new Model();
        model.setId(carStorage.name());
        model.setName(getStringFromRes(resources, carStorage.getName()));
        model.setType(getStringFromRes(resources, carStorage.getType()));
        model.setFrontDrawableId(carStorage.getFrontDrawableId());
        model.setRearDrawableId(carStorage.getRearDrawableId());
        model.setSideDrawableId(carStorage.getSideDrawableId());
        model.setWheelsDrawableId(carStorage.getWheelsDrawableId());

        return model;
    }

    private static String getStringFromRes(Resources resources, int id) {
        return resources.getString(id);
    }
}
