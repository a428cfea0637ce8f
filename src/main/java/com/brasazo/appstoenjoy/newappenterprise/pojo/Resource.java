/*
 * Carries four values for each item, and Gson binds each one to the JSON key of the same name: an
 * id, a waypointId, a resourceUuid string and an int pos. The four-argument constructor fills all
 * of them. Because it is the only constructor declared, Java gives the class no no-argument
 * constructor.
 */
package com.brasazo.appstoenjoy.newappenterprise.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Resource implements Serializable {

    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("waypointId")
    @Expose
    private int waypointId;
    @SerializedName("resourceUuid")
    @Expose
    private String resourceUuid;
    /**
     * Like id and waypointId, pos is a primitive int and cannot be null; until it is set it reads
     * 0.
     */
    @SerializedName("pos")
    @Expose
    private int pos;

    public Resource(int id, int waypointId, String resourceUuid, int pos) {
        this.id = id;
        this.waypointId = waypointId;
        this.resourceUuid = resourceUuid;
        this.pos = pos;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getWaypointId() {
        return waypointId;
    }

    public void setWaypointId(int waypointId) {
        this.waypointId = waypointId;
    }

    public String getResourceUuid() {
        return resourceUuid;
    }

    public void setResourceUuid(String resourceUuid) {
        this.resourceUuid = resourceUuid;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

}
