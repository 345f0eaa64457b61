package com.bridador.json;

/**
 * Plain holder for the target of an interface change or an event. id and interfaceName start as
 * empty strings, orientation as 0, adapterId as -1 and applyAll as false. ABInterface and ABEvent
 * fill these through the setters while decoding.
 */
public class ABSelector {
    private String id = "";
    private String interfaceName = "";
    private int orientation;
    /**
     * -1 matches the default ABInterface uses when the selector has no "aI" key.
     */
    private int adapterId = -1;
    private boolean applyAll = false;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getInterfaceName() {
        return interfaceName;
    }

    public void setInterfaceName(String interfaceName) {
        this.interfaceName = interfaceName;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getAdapterId() {
        return adapterId;
    }

    public void setAdapterId(int adapterId) {
        this.adapterId = adapterId;
    }

    public boolean isApplyAll() {
        return applyAll;
    }

    public void setApplyAll(boolean applyToAll) {
        this.applyAll = applyToAll;
    }
}
