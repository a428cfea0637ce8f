/*
 * One recorded cost value with its creation time, cost name and type, and both the entered amounts
 * and the unit prices, all read-only through getters.
 */
package com.brasazo.appstoenjoy.newappenterprise.pojo.Costs;

/**
 * value and extraValue are primitives: callers compare them with != against typed numbers.
 */
public class CostValue {

    private int id;
    private String createdAt;
    private String costName;
    private String costType;
    /**
     * A number missing from the JSON leaves these fields at 0.0 instead of null.
     */
    private double value;
    private double extraValue;
    private double price;
    private double extraPrice;

    public int getId() {
        return id;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getCostName() {
        return costName;
    }

    public String getCostType() {
        return costType;
    }

    public double getValue() {
        return value;
    }

    public double getExtraValue() {
        return extraValue;
    }

    public double getPrice() {
        return price;
    }

    public double getExtraPrice() {
        return extraPrice;
    }
}
