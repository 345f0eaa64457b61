package com.bridador;

/**
 * Enum to keep in memory all the event to track.
 */
public enum ETrack {

    /**
     * The track to declare a click.
     */
    CLICK("click"),

    /**
     * The track to declare an user event.
     */
    EVENT("event");

    // value of the track kind (key of the JSON).
    private String trackValue;

    /**
     * Build the track kind.
     *
     * @param value The name of track kind.
     */
    ETrack(String value){
        // TrackValue is the string written to the JSON, not the constant name: CLICK maps to click
        // and EVENT to event.
        this.trackValue = value;
    }

    /**
     * Get the value of the track kind.
     *
     * @return The track kind value.
     */
    public String getValue(){
        return trackValue;
    }
}
