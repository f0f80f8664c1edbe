package com.dordedex.axiom.galaxy.pro.adapter;

/**
 * A device shown in a list: its icon, name, address and the icon of its link state.
 */
public class Device {

    private final int iconResId;
    private final String name;
    private final String address;
    private final int linkIconResId;

    public Device(int iconResId, String name, String address, int linkIconResId) {
        this.iconResId = iconResId;
        this.name = name;
        this.address = address;
        this.linkIconResId = linkIconResId;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Stable for the same address, so a rebuilt list keeps its item ids.
     */
    public long getId() {
        // Two devices with the same address get the same id. Different addresses can still hash
        // alike. A null address throws here.
        return address.hashCode();
    }
}
