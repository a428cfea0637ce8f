/*
 * Wraps a single GoogleResult in the result field. Unlike most classes here, it does not implement
 * Serializable.
 */
package com.brasazo.appstoenjoy.newappenterprise.pojo.GoogleDetails;

public class GoogleDetails {

    private GoogleResult result;

    public GoogleResult getResult() {
        return result;
    }

    public void setResult(GoogleResult result) {
        this.result = result;
    }

}
