package biz.valnonix.temp.activesuspensioncontrol.model;

/**
 * A device the user unlocked: its name, address and pin, saved as the current device.
 */
public class BleDevice {

    private String name;
    private String address;
    private String password;

    public BleDevice(String name, String address, String password) {
        this.name = name;
        this.address = address;
        this.password = password;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getPassword() {
        return password;
    }
}
