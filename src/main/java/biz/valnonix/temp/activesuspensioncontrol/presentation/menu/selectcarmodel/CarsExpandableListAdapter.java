/*
 * Feeds an expandable list in which each Car is a group and its Models are children. A car with a
 * single model is drawn with a check layout whose icon shows that model's selection; other cars
 * are drawn expandable. Tapping any car or model name opens CarsActivity for that car. Selection
 * is tracked as a pair of indices, a car position and a model position. Before a new model is
 * marked, the model at the stored pair is unselected, which keeps at most one model selected
 * through these methods. addList replaces the data and rebuilds the pair from the models' own
 * selected flags.
 */
package biz.valnonix.temp.activesuspensioncontrol.presentation.menu.selectcarmodel;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import biz.valnonix.temp.activesuspensioncontrol.R;
import biz.valnonix.temp.activesuspensioncontrol.model.Car;
import biz.valnonix.temp.activesuspensioncontrol.model.Model;

import java.util.ArrayList;
import java.util.List;

class CarsExpandableListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<Car> carList = new ArrayList<>();
    /**
     * Default 0, so when nothing is selected yet the pair points at the first model of the first
     * car.
     */
    private int previousSelectedCarId;
    private int previousSelectedModelId;

    private enum GroupType {CHECKABLE, UNCHECKABLE}

    CarsExpandableListAdapter(List<Car> carList, Context context) {
        this.carList = carList;
        this.context = context;
    }

    /**
     * Works on model 0 of the given car, and callers pass that car's group position. Example: pair
     * is (2,0) and car 2 is tapped again. The clear step sets model 0 false, then the toggle makes
     * it true, so a second tap keeps the model selected.
     */
    void setSingleModelSelected(Car car, int selectedId) {
        clearPreviousSelectedCar();

        Model model = car.getModels().get(0);
        model.setSelected(!model.isSelected());
        notifyDataSetChanged();

        this.previousSelectedCarId = selectedId;
        this.previousSelectedModelId = 0;
    }

    /**
     * selectedId and selectedIdInner become the new pair, so callers must pass the group and child
     * positions of the model passed in. The clear-then-toggle order makes a repeated tap keep the
     * model selected.
     */
    void setModelSelected(Model model, int selectedId, int selectedIdInner) {
        clearPreviousSelectedCar();

        model.setSelected(!model.isSelected());
        notifyDataSetChanged();

        this.previousSelectedCarId = selectedId;
        this.previousSelectedModelId = selectedIdInner;
    }

    /**
     * The indices are rebuilt before notifying, so the next selection clears the model that is
     * actually flagged in the new list.
     */
    void addList(List<Car> carList) {
        this.carList = carList;
        setSelectedModelIds();
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return carList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return carList.get(groupPosition).getModels().size();
    }

    @Override
    public Car getGroup(int groupPosition) {
        return carList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return carList.get(groupPosition).getModels().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids come from hashCode, and hasStableIds reports them as stable.
        return carList.get(groupPosition).hashCode();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return carList.get(groupPosition).getModels().get(childPosition).hashCode();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View groupView = null;
        // Chosen per group from isSingleModel: single-model cars get the check layout, all others
        // the expandable one.
        GroupType groupType = getCarType(groupPosition);
        switch (groupType) {
            case UNCHECKABLE:
                groupView = getUncheckedView(groupPosition, isExpanded, convertView, parent);
                break;

            case CHECKABLE:
                groupView = getCheckedView(groupPosition, convertView, parent);
                break;
        }

        return groupView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Children reuse the check layout, so each model row shows a check icon for its own
        // selected flag.
        View childView = convertView;
        if (childView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            childView = inflater.inflate(R.layout.group_check_layout, parent, false);
        }

        final Car car = carList.get(groupPosition);
        final Model model = car.getModels().get(childPosition);
        boolean isSelected = model.isSelected();

        TextView carName = childView.findViewById(R.id.group_name);
        carName.setText(model.getType());
        carName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CarsActivity.start((Activity)context, car);
            }
        });

        ImageView carIcon = childView.findViewById(R.id.group_check_icon);
        carIcon.setSelected(isSelected);

        View lineView = childView.findViewById(R.id.group_bottom_line);
        // The divider is hidden under the last child, so the next group starts without a separator
        // line.
        lineView.setVisibility(isLastChild ? View.GONE : View.VISIBLE);

        childView.setBackgroundResource(R.color.blue);
        return childView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * The break leaves only the inner loop. With selected models in several cars, the last such
     * car wins, and within it the first selected model. If no model is selected, the old indices
     * are kept.
     */
    private void setSelectedModelIds() {
        for (Car car : carList) {
            ArrayList<Model> models = car.getModels();
            for (Model model : models) {
                if (model.isSelected()) {
                    previousSelectedCarId = carList.indexOf(car);
                    previousSelectedModelId = models.indexOf(model);
                    break;
                }
            }
        }
    }

    /**
     * Needs a non-empty list and a pair in range, otherwise getGroup or get throws
     * IndexOutOfBoundsException. With the default (0,0), the first car's first model is
     * unselected.
     */
    private void clearPreviousSelectedCar() {
        Car selectedCar = getGroup(previousSelectedCarId);
        List<Model> models = selectedCar.getModels();
        models.get(previousSelectedModelId).setSelected(false);
    }

    private GroupType getCarType(int groupPosition) {
        return getGroup(groupPosition).isSingleModel()
                ? GroupType.CHECKABLE
                : GroupType.UNCHECKABLE;
    }

    private View getUncheckedView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View unCheckedView = convertView;

        // A recycled view is reused only when its tag equals UNCHECKABLE; otherwise a new
        // group_expand_layout is inflated.
        if (unCheckedView == null || convertView.getTag() != GroupType.UNCHECKABLE) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            unCheckedView = inflater.inflate(R.layout.group_expand_layout, parent, false);
        }

        final Car car = carList.get(groupPosition);

        TextView carName = unCheckedView.findViewById(R.id.group_name);
        carName.setText(car.getName());
        // The expanded flag drives the selected state of both the name and the icon, so their
        // selector drawables can show open or closed.
        carName.setSelected(isExpanded);
        carName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CarsActivity.start((Activity)context, car);
            }
        });

        ImageView carIcon = unCheckedView.findViewById(R.id.group_expand_icon);
        carIcon.setSelected(isExpanded);

        return unCheckedView;
    }

    private View getCheckedView(int groupPosition, View convertView, ViewGroup parent) {
        View checkedView = convertView;
        // Uses the same tag test as the expandable path before inflating group_check_layout.
        if (checkedView == null || convertView.getTag() != GroupType.UNCHECKABLE) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            checkedView = inflater.inflate(R.layout.group_check_layout, parent, false);
        }

        final Car car = carList.get(groupPosition);

        TextView carName = checkedView.findViewById(R.id.group_name);
        carName.setText(car.getName());
        carName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CarsActivity.start((Activity) context, car);
            }
        });

        ImageView carIcon = checkedView.findViewById(R.id.group_check_icon);
        // A single-model car is shown as checked exactly when its only model is selected.
        carIcon.setSelected(car.getModels().get(0).isSelected());

        return checkedView;
    }
}
