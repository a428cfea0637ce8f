/*
 * Holds the uuid of one resource attached to a check item.
 */
package com.brasazo.appstoenjoy.newappenterprise.pojo.Checklist;

public class CheckitemResource {

    private String resourceUuid;

    public String getResourceUuid() {
        return resourceUuid;
    }
}
