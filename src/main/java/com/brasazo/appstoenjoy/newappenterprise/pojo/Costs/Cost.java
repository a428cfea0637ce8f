package com.brasazo.appstoenjoy.newappenterprise.pojo.Costs;

/**
 * Two costs are equal when their ids are, so a cost loaded again with another group is found in
 * the list of costs already shown.
 */
public class Cost {

    private int id;
    private String costName;
    private String costType;
    private double extraPrice;

    public int getId() {
        return id;
    }

    public String getCostName() {
        return costName;
    }

    public String getCostType() {
        return costType;
    }

    public double getExtraPrice() {
        return extraPrice;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Cost && ((Cost) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
