/*
 * Pairs two ints, firstId and quantity; both read 0 until set, and nothing here checks that either
 * is positive.
 */
package com.brasazo.appstoenjoy.newappenterprise.pojo;

public class InsertResponse {


    private int firstId;

    private int quantity;

    public int getFirstId() {
        return firstId;
    }

    public void setFirstId(int firstId) {
        this.firstId = firstId;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
}
