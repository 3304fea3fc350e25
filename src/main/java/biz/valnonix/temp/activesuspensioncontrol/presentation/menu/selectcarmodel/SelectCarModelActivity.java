/*
 * Lets the user pick the current car model from an expandable list of cars and their models. On
 * every resume the car list is loaded from CarHelper, the model whose id matches the stored
 * current car id is flagged as selected, and the list is handed to the adapter. A click on a car
 * with a single model selects that model directly instead of expanding the group. A click on a
 * child row selects that model. Either click saves the chosen model's id as the current car id in
 * shared preferences.
 */
package biz.valnonix.temp.activesuspensioncontrol.presentation.menu.selectcarmodel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ExpandableListView;

import biz.valnonix.temp.activesuspensioncontrol.R;
import biz.valnonix.temp.activesuspensioncontrol.model.Car;
import biz.valnonix.temp.activesuspensioncontrol.model.Model;
import biz.valnonix.temp.activesuspensioncontrol.presentation.BaseActivity;
import biz.valnonix.temp.activesuspensioncontrol.utils.CarHelper;

import java.util.ArrayList;
import java.util.List;

public class SelectCarModelActivity extends BaseActivity {

    private CarsExpandableListAdapter carsExpandableListAdapter;
    private ExpandableListView expandableListView;
    /**
     * Starts empty and is given to the adapter at construction; the real data reaches the adapter
     * through addList in onResume.
     */
    private List<Car> carsList = new ArrayList<>();



    /**
     * Launches this screen from the given activity with a plain intent, without extras or result
     * handling.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, SelectCarModelActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        updateToolbarStyle(getString(R.string.screen__select_car_model));

        initViews();
        initListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, not just once, so a current car id saved on another screen is
        // reflected when the user returns here.
        carsExpandableListAdapter.addList(getCarsList());
    }


    @Override
    protected int getLayoutResource() {
        return R.layout.activity_select_car_model;
    }

    private void initViews() {
        expandableListView = findViewById(R.id.car_expandable_list_view);
        carsExpandableListAdapter = new CarsExpandableListAdapter(carsList, this);
        expandableListView.setAdapter(carsExpandableListAdapter);
        // The divider drawable is resolved from a color resource.
        expandableListView.setChildDivider(getResources().getDrawable(R.color.blue));
    }

    private void initListeners() {
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning false lets ExpandableListView apply its default group click, which
                // expands or collapses the group, so only multi-model cars open.
                boolean handled = false;
                Car car = carsExpandableListAdapter.getGroup(groupPosition);
                if (car.isSingleModel()) {
                    carsExpandableListAdapter.setSingleModelSelected(car, groupPosition);
                    // A single-model car stores the id of its first and only model, the same kind
                    // of id the child click stores.
                    sharedPreferencesController.saveCurrentCarId(car.getModels().get(0).getId());

                    handled = true;
                }
                return handled;
            }
        });

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                List<Model> models = carsExpandableListAdapter.getGroup(groupPosition).getModels();
                Model model = models.get(childPosition);

                carsExpandableListAdapter.setModelSelected(model, groupPosition, childPosition);

                sharedPreferencesController.saveCurrentCarId(model.getId());

                // Returning true marks the child click as consumed.
                return true;
            }
        });
    }

    private List<Car> getCarsList() {
        List<Car> cars = CarHelper.getInstance(getResources()).getCars();

        setSelectedCurrentCar(cars);

        return cars;
    }

    /**
     * Flags as selected the first model, in car and model order, whose id equals the stored
     * current car id. Both loops stop after that match, so at most one model is flagged even if an
     * id repeats. If nothing matches, no model is flagged.
     */
    private void setSelectedCurrentCar(List<Car> cars) {
        String currentCarId = sharedPreferencesController.getCurrentCarId();

        for(Car car : cars) {
            boolean modelFound = false;
            ArrayList<Model> models = car.getModels();
            for(Model model : models) {
                String id = model.getId();
                if (id.equals(currentCarId)) {
                    model.setSelected(true);
                    modelFound = true;
                    break;
                }
            }
            // Ends the outer loop as well, since the inner break only leaves the model loop.
            if (modelFound) break;
        }
    }
}
