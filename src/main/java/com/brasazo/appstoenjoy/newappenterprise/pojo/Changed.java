/*
 * Wraps a single string and is Serializable, so it can pass through Java object streams.
 */
package com.brasazo.appstoenjoy.newappenterprise.pojo;

import java.io.Serializable;

public class Changed implements Serializable {

    private String Changed;

    public String getChanged() {
        return Changed;
    }

    public void setChanged(String changed) {
        this.Changed = changed;
    }
}
