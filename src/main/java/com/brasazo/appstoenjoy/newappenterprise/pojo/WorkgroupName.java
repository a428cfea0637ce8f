/*
 * Wraps one string, workgroupName, which is null until set; the class is Serializable.
 */
package com.brasazo.appstoenjoy.newappenterprise.pojo;

import java.io.Serializable;

public class WorkgroupName implements Serializable {

    private String workgroupName;

    public String getWorkgroupName() {
        return workgroupName;
    }

    public void setWorkgroupName(String workgroupName) {
        this.workgroupName = workgroupName;
    }
}
