package com.brasazo.appstoenjoy.newappenterprise.pojo.Costs;

/**
 * One entry of CostBody.costs. A new value names its cost (costId); an edit names the stored
 * value row (id). The id left null is not sent.
 */
public class CostValueBody {

    private Integer id;
    private Integer costId;
    private String value;
    private String extraValue;

    public CostValueBody(int costId, String value, String extraValue) {
        this.costId = costId;
        this.value = value;
        this.extraValue = extraValue;
    }

    public CostValueBody(String value, String extraValue, int id) {
        this.id = id;
        this.value = value;
        this.extraValue = extraValue;
    }
}
