/*
 * A serializable record of one cost type: an int id plus long, short and long-EN name strings. It
 * declares no constructor, so only the implicit no-argument one exists. Every field starts at 0 or
 * null until its setter runs, and nothing here checks that the names are filled.
 */
package com.brasazo.appstoenjoy.newappenterprise.pojo.Costs;

import java.io.Serializable;

public class CostType implements Serializable {

    private int id;
    private String costTypeNameLong;
    private String costTypeNameShort;
    private String costTypeNameLongEN;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCostTypeNameLong() {
        return costTypeNameLong;
    }

    public void setCostTypeNameLong(String costTypeNameLong) {
        this.costTypeNameLong = costTypeNameLong;
    }

    public String getCostTypeNameShort() {
        return costTypeNameShort;
    }

    public void setCostTypeNameShort(String costTypeNameShort) {
        this.costTypeNameShort = costTypeNameShort;
    }

    public String getCostTypeNameLongEN() {
        return costTypeNameLongEN;
    }

    public void setCostTypeNameLongEN(String costTypeNameLongEN) {
        this.costTypeNameLongEN = costTypeNameLongEN;
    }
}
