/*
 * A fixed cost with a name, a date range and a daily price; dailyPrice is boxed, so it can be null
 * and must be checked before unboxing.
 */
package com.brasazo.appstoenjoy.newappenterprise.pojo.Costs;

/**
 * startDate and endDate come as yyyy-MM-dd.
 */
public class FixedCost {

    private String costName;
    private String startDate;
    private String endDate;
    private Double dailyPrice;

    public String getCostName() {
        return costName;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public Double getDailyPrice() {
        return dailyPrice;
    }
}
