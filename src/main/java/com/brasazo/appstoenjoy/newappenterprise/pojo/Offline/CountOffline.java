/*
 * Holds one int total, read and written through a getter and setter.
 */
package com.brasazo.appstoenjoy.newappenterprise.pojo.Offline;

public class CountOffline {
    int total;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
