/*
 * RecyclerView adapter over one car's models. Each row shows the model name plus front/rear and
 * side images, configured from CarStorage presets looked up by model id. A row tap reports its
 * adapter position through ModelItemClickListener. The owner then calls setSelectedItem, which
 * marks that model, unselects the previously selected one and redraws. The previous index starts
 * at the first model already flagged as selected.
 */
package biz.valnonix.temp.activesuspensioncontrol.presentation.menu.selectcarmodel;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import biz.valnonix.temp.activesuspensioncontrol.R;
import biz.valnonix.temp.activesuspensioncontrol.model.Car;
import biz.valnonix.temp.activesuspensioncontrol.model.Model;
import biz.valnonix.temp.activesuspensioncontrol.presentation.views.FrontRearCarView;
import biz.valnonix.temp.activesuspensioncontrol.presentation.views.SideCarView;
import biz.valnonix.temp.activesuspensioncontrol.utils.CarStorage;

import java.util.ArrayList;
import java.util.List;

class ModelsAdapter extends RecyclerView.Adapter<ModelsAdapter.ModelItemViewHolder> {

    private List<Model> modelsList = new ArrayList<>();
    private ModelItemClickListener modelItemClickListener;

    private Model currentModel;
    /**
     * -1 means no model is selected yet; any other value is an index into modelsList.
     */
    private int previousSelectedItemId = -1;

    ModelsAdapter(ModelItemClickListener modelItemClickListener, Car car) {
        this.modelItemClickListener = modelItemClickListener;
        this.modelsList = car.getModels();
        // The list is the Car's own model list, so selection flags set here change the Car.
        setSelectedModelIds();
    }

    @Override
    public ModelItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.car_item, viewGroup, false);
        return new ModelItemViewHolder(view, modelItemClickListener);
    }

    @Override
    public void onBindViewHolder(ModelItemViewHolder holder, int position) {
        Model model = this.modelsList.get(position);

        // A car with one model shows the short name; with several models each row shows the full
        // name so rows can be told apart.
        if (isSingleItem()) {
            holder.name.setText(model.getName());
        } else {
            holder.name.setText(model.getFullName());
        }


        // Presets are looked up by model id, and the drawables come from the model itself.
        holder.frontRearCarView.init(
                CarStorage.getFrontRearPresetById(model.getId()),
                model.getFrontDrawableId(),
                model.getRearDrawableId()
        );

        holder.sideCarView.init(
                CarStorage.getSidePresetById(model.getId()),
                model.getSideDrawableId(),
                model.getWheelsDrawableId()
        );

        holder.setSelected(model.isSelected());
    }

    private boolean isSingleItem() {
        return modelsList.size() == 1;
    }

    @Override
    public int getItemCount() {
        return this.modelsList.size();
    }

    Model getCurrentModel() {
        return currentModel;
    }

    /**
     * Example: previous index 1, tap 3. Model 3 is set true, model 1 is cleared, and the previous
     * index becomes 3. Tapping 3 again clears nothing, so the model stays selected.
     */
    void setSelectedItem(int position) {
        this.currentModel = modelsList.get(position);
        this.currentModel.setSelected(true);

        updatePreviousSelectedModel(position);
        previousSelectedItemId = position;
        notifyDataSetChanged();
    }

    private void updatePreviousSelectedModel(int position) {
        boolean isPreviousSelectedItemExists = previousSelectedItemId != -1;
        boolean isOtherItemClicked = previousSelectedItemId != position;

        if (isPreviousSelectedItemExists && isOtherItemClicked) {
            modelsList.get(previousSelectedItemId).setSelected(false);
        }
    }

    /**
     * Only the first model flagged as selected is taken. If none is flagged, the index stays -1.
     */
    private void setSelectedModelIds() {
        for (Model model : modelsList) {
            if (model.isSelected()) {
                previousSelectedItemId = modelsList.indexOf(model);
                break;
            }
        }
    }

    static class ModelItemViewHolder extends RecyclerView.ViewHolder {

        private TextView name;
        private FrontRearCarView frontRearCarView;
        private SideCarView sideCarView;
        private View view;

        ModelItemViewHolder(View view, final ModelItemClickListener clickListener) {
            super(view);
            this.view = view;
            this.name = view.findViewById(R.id.car_model_name);
            this.frontRearCarView = view.findViewById(R.id.car_front_and_rear_image);
            this.sideCarView = view.findViewById(R.id.car_side_image);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at tap time, so it follows any shifts in the list since
                    // binding.
                    int tappedItemPosition = ModelItemViewHolder.this.getAdapterPosition();
                    clickListener.onModelItemClicked(tappedItemPosition);
                }
            });
        }

        void setSelected(boolean selected) {
            // Sets the selected state on the row's root view, which drives the row's selected
            // appearance.
            view.setSelected(selected);
        }
    }

    interface ModelItemClickListener {
        void onModelItemClicked(int position);
    }
}
