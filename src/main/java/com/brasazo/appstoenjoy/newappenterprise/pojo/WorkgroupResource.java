/*
 * Serializable holder of one resource UUID, set once by the constructor and read through its
 * getter.
 */
package com.brasazo.appstoenjoy.newappenterprise.pojo;

import java.io.Serializable;

public class WorkgroupResource implements Serializable {

    private String resourceUuid;

    public WorkgroupResource(String resourceUuid) {
        this.resourceUuid = resourceUuid;
    }

    public String getResourceUuid() {
        return resourceUuid;
    }
}
