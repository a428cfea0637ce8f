package com.brasazo.appstoenjoy.newappenterprise.pojo.GooglePrediction;

/**
 * place_id keeps Google's key as its name.
 */
public class Prediction {

    private String description;
    private String place_id;

    public String getDescription() {
        return description;
    }

    public String getPlace_id() {
        return place_id;
    }
}
