package com.brasazo.appstoenjoy.newappenterprise.pojo;

import java.util.List;

/**
 * A post shown in the alerts list, with who made it and the workgroups it went to.
 */
public class Alert {

    private Waypoint waypointData;
    private String userName;
    private String createdAt;
    private List<WorkgroupName> groupNames;

    public Waypoint getWaypointData() {
        return waypointData;
    }

    public String getUserName() {
        return userName;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public List<WorkgroupName> getGroupNames() {
        return groupNames;
    }
}
