/*
 * A place reduced to its id and name, read-only.
 */
package com.brasazo.appstoenjoy.newappenterprise.pojo;

public class Place {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
