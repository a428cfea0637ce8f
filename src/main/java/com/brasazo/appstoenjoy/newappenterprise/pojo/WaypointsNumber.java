/*
 * Wraps one int, waypointsNumber, which reads 0 until setWaypointsNumber is called; the class is
 * Serializable.
 */
package com.brasazo.appstoenjoy.newappenterprise.pojo;

import java.io.Serializable;

public class WaypointsNumber implements Serializable {

    private int waypointsNumber;

    public int getWaypointsNumber() {
        return waypointsNumber;
    }

    public void setWaypointsNumber(int waypointsNumber) {
        this.waypointsNumber = waypointsNumber;
    }
}
