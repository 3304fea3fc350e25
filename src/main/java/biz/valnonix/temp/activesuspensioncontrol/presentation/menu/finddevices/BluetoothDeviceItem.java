/*
 * Holds one scanned device's name and address, plus a selection flag that the list adapter
 * toggles. Equality compares name and address with null-safe checks and ignores the flag, so the
 * adapter's contains check treats a repeat sighting of the same device as a duplicate.
 */
package biz.valnonix.temp.activesuspensioncontrol.presentation.menu.finddevices;

import java.util.Objects;

public class BluetoothDeviceItem {

    private String name;
    private String address;
    private boolean isSelected;

    BluetoothDeviceItem(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    boolean isSelected() {
        return isSelected;
    }

    void setSelected(boolean selected) {
        isSelected = selected;
    }

    @Override
    public boolean equals(Object o) {
        boolean equals = false;

        if (this == o) {
            equals = true;
        } else if (o instanceof BluetoothDeviceItem) {
            BluetoothDeviceItem deviceItem = (BluetoothDeviceItem) o;
            equals = Objects.equals(getName(), deviceItem.getName()) &&
                    Objects.equals(getAddress(), deviceItem.getAddress());
        }

        return equals;
    }

}
