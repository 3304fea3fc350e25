/*
 * Lists the models of one car, which is passed serialized in the launch intent, in a RecyclerView
 * backed by ModelsAdapter. Tapping a row marks that model as the single selection in the adapter.
 * The tapped model's id is then stored in preferences as the current car id.
 */
package biz.valnonix.temp.activesuspensioncontrol.presentation.menu.selectcarmodel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import biz.valnonix.temp.activesuspensioncontrol.R;
import biz.valnonix.temp.activesuspensioncontrol.model.Car;
import biz.valnonix.temp.activesuspensioncontrol.presentation.BaseActivity;

public class CarsActivity extends BaseActivity {

    private static final String KEY_CAR = "KEY_CAR";

    private ModelsAdapter modelsAdapter;
    /**
     * Deserialized from the extras. The adapter selects models on this object's model list, so
     * selection flags change the Car held by this activity.
     */
    private Car car;

    public static void start(Activity activity, Car car) {
        Intent intent = new Intent(activity, CarsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_CAR, car);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateToolbarStyle(getString(R.string.screen__cars));

        Bundle arguments = getIntent().getExtras();
        // Put there by start under KEY_CAR.
        car = (Car) arguments.getSerializable(KEY_CAR);

        initViews();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_cars;
    }

    private void initViews() {
        RecyclerView modelsRecyclerView = findViewById(R.id.cars_recycler_view);
        modelsAdapter = getModelsAdapter();

        modelsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        modelsRecyclerView.setAdapter(modelsAdapter);
    }

    @NonNull
    private ModelsAdapter getModelsAdapter() {
        return new ModelsAdapter(
                new ModelsAdapter.ModelItemClickListener() {
                    @Override
                    public void onModelItemClicked(int itemId) {
                        // setSelectedItem must run first: it sets the adapter's current model,
                        // which is null until the first tap.
                        CarsActivity.this.modelsAdapter.setSelectedItem(itemId);

                        String carId = CarsActivity.this.modelsAdapter.getCurrentModel().getId();
                        // Only the model id is stored; the selection flags live on the in-memory
                        // Car and are not saved here.
                        sharedPreferencesController.saveCurrentCarId(carId);
                    }
                },
                car
        );
    }
}
