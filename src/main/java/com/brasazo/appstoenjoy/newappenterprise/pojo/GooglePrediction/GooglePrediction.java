package com.brasazo.appstoenjoy.newappenterprise.pojo.GooglePrediction;

/**
 * Answer of Google's place autocomplete.
 */
public class GooglePrediction {

    private Prediction[] predictions;

    public Prediction[] getPredictions() {
        return predictions;
    }
}
