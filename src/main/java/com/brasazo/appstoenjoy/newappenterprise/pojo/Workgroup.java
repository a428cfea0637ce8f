/*
 * Holds an id, a workgroupName, a workspaceId, an int haveMap and a list of WorkgroupResource
 * items, each read and replaced through its own getter and setter.
 */
package com.brasazo.appstoenjoy.newappenterprise.pojo;

import java.io.Serializable;
import java.util.List;

public class Workgroup implements Serializable {

    private int id;
    private String workgroupName;
    private int workspaceId;
    private int haveMap;
    /**
     * resourcesList starts null and is stored and returned by reference, so edits made through the
     * list from getResourcesList change this object's list.
     */
    private List<WorkgroupResource> resourcesList;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getWorkgroupName() {
        return workgroupName;
    }

    public void setWorkgroupName(String workgroupName) {
        this.workgroupName = workgroupName;
    }

    public int getWorkspaceId() {
        return workspaceId;
    }

    public void setWorkspaceId(int workspaceId) {
        this.workspaceId = workspaceId;
    }

    public int getHaveMap() {
        return haveMap;
    }

    public void setHaveMap(int haveMap) {
        this.haveMap = haveMap;
    }

    public List<WorkgroupResource> getResourcesList() {
        return resourcesList;
    }

    public void setResourcesList(List<WorkgroupResource> resourcesList) {
        this.resourcesList = resourcesList;
    }
}
