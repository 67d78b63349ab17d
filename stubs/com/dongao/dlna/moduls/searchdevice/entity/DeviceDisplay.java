// Stand-in for the DLNA library's DeviceDisplay: a found device as a list shows it, and whether it is chosen.
package com.dongao.dlna.moduls.searchdevice.entity;

public class DeviceDisplay {
    private final Device device;
    private boolean select;

    public DeviceDisplay(Device device) {
        this.device = device;
    }

    public Device getDevice() {
        return device;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
