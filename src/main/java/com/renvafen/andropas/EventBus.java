package com.renvafen.andropas;

import com.squareup.otto.Bus;

public class EventBus {

    /**
     * Keys for event payloads and event names passed over the bus.
     */
    public static final String EVENT = "event";
    public static final String DATA = "data";
    public static final String LOCATION_SELECTED = "location_selected";
    public static final String DATE = "date";
    public static final String TIME = "time";
    public static final String FAVORITE_EDITED = "favorite_edited";

    private static Bus bus;

    /**
     * Static access to the bus object. If the bus doesn't exists yet it will be created
     *
     * @return Event's bus
     */
    public static synchronized Bus getBus() {
        if (bus == null) {
            bus = new Bus();
        }
        return bus;
    }

}
