package biz.valnonix.temp.activesuspensioncontrol.presentation.menu.finddevices;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import biz.valnonix.temp.activesuspensioncontrol.R;

import java.util.ArrayList;

/**
 * Keeps at most one row selected, tracked by its index in itemsList.
 */
class BluetoothDevicesAdapter extends RecyclerView.Adapter<BluetoothDevicesAdapter.DeviceItemViewHolder> {

    private static final int WRONG_ID = -1;

    private DeviceItemClickListener itemClickListener;
    private BluetoothDeviceItem selectedItem;
    /**
     * Holds WRONG_ID when no row is selected. Items are only ever appended, so a stored index
     * keeps pointing at the same item.
     */
    private int previousSelectedItemId = WRONG_ID;
    private ArrayList<BluetoothDeviceItem> itemsList = new ArrayList<>();

    /**
     * Adapter constructor
     *
     * @param itemClickListener - the interface listener which handles item's click events
     */
    BluetoothDevicesAdapter(DeviceItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public DeviceItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int itemViewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.bluetooth_device_item, viewGroup, false);

        return new DeviceItemViewHolder(view, itemClickListener);
    }

    @Override
    public void onBindViewHolder(DeviceItemViewHolder deviceItemViewHolder, int position) {
        BluetoothDeviceItem deviceItem = itemsList.get(position);
        deviceItemViewHolder.textView.setText(deviceItem.getName());
        deviceItemViewHolder.textView.setSelected(deviceItem.isSelected());
        deviceItemViewHolder.bottomLine.setVisibility(deviceItem.isSelected() ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return itemsList.size();
    }

    /**
     * @return BluetoothDeviceItem-the selected item
     */
    BluetoothDeviceItem getSelectedItem() {
        return selectedItem;
    }

    /**
     * Toggles selection of the item with the given id
     *
     * @param selectedItemId - the id of the selected item
     */
    void setSelectedItem(int selectedItemId) {
        // Tapping the selected row again clears its selection. selectedItem still refers to that
        // item, so callers check isSelected() rather than null.
        if (previousSelectedItemId == selectedItemId) {
            // Unselect the previously selected device
            previousSelectedItemId = WRONG_ID; // No selected devices
            selectedItem.setSelected(false);
        } else {
            // Select clicked device
            selectedItem = itemsList.get(selectedItemId);
            selectedItem.setSelected(true);
            // This must run before previousSelectedItemId is overwritten, because it reads the old
            // index.
            updatePreviousSelectedDevice(selectedItemId);
            previousSelectedItemId = selectedItemId; // Remember previously selected device
        }

        // A full refresh rebinds both the newly selected row and the previously selected one.
        notifyDataSetChanged();
    }

    /**
     * Removes selection from previously selected device.
     */
    void refreshList() {
        // Clears the highlight and the index but keeps selectedItem, which callers still read
        // afterwards.
        if (previousSelectedItemId != WRONG_ID) {
            itemsList.get(previousSelectedItemId).setSelected(false);
        }
        previousSelectedItemId = WRONG_ID;
        notifyDataSetChanged();
    }

    /**
     * Adds a found device to the list and updates RecyclerView
     *
     * @param deviceItem - found Bluetooth device
     */
    void addDevice(BluetoothDeviceItem deviceItem) {
        // contains uses BluetoothDeviceItem.equals, so repeated scan reports with the same name
        // and address are added only once.
        if (!itemsList.contains(deviceItem)) {
            itemsList.add(deviceItem);
            notifyDataSetChanged();
        }
    }

    /**
     * Unselects previously selected device, if user selects another one
     *
     * @param selectedItemId - the id of the current selected device
     */
    private void updatePreviousSelectedDevice(int selectedItemId) {
        boolean canDeselectPrevDevice = previousSelectedItemId != WRONG_ID
                && previousSelectedItemId != selectedItemId;

        if (canDeselectPrevDevice) {
            itemsList.get(previousSelectedItemId).setSelected(false);
        }
    }

    /**
     * Listener which handles RecyclerView items click events
     */
    interface DeviceItemClickListener {
        void onDeviceItemClicked(int itemId);
    }

    /**
     * Holding the references of views from recycler's items layout
     */
    class DeviceItemViewHolder extends RecyclerView.ViewHolder {

        private TextView textView;
        private View bottomLine;

        DeviceItemViewHolder(View view, final DeviceItemClickListener deviceItemClickListener) {
            super(view);
            textView = view.findViewById(R.id.bluetooth_device_name);
            bottomLine = view.findViewById(R.id.bottom_line);


            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so it matches the row's current place in
                    // the list. It is unknown after a refresh until the next layout pass.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        deviceItemClickListener.onDeviceItemClicked(position);
                    }
                }
            });
        }
    }
}
