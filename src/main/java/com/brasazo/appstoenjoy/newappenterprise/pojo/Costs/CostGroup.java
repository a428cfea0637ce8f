/*
 * A cost group's id and name, read-only once deserialized.
 */
package com.brasazo.appstoenjoy.newappenterprise.pojo.Costs;

public class CostGroup {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
