/*
 * Bundles everything sent for one checklist entry at a place into a serializable object. That
 * covers the idToken, a uuid, the place, creator and workspace ids, lists of workgroup and tag
 * ids, the answered items as CheckitemBody objects, and a createLocation string. The single
 * constructor sets all nine fields in one call. Each list is stored by reference, not copied, so
 * the caller must not reuse and change a list after building the object if the original contents
 * are wanted.
 */
package com.brasazo.appstoenjoy.newappenterprise.pojo.Checklist;

import java.io.Serializable;
import java.util.ArrayList;

public class ChecklistWaypointBody implements Serializable {
    private String idToken;
    private String uuid;
    private int placeId;
    private int createdBy;
    private int workspaceId;
    /**
     * Boxed Integer list, so individual entries may be null; nothing here filters them.
     */
    private ArrayList<Integer> workgroupIds;
    private ArrayList<Integer> tagIds;
    /**
     * Each element carries its own conforme, resources, text, uuids and amount, as built by one of
     * the CheckitemBody constructors.
     */
    private ArrayList<CheckitemBody> checkitems;
    /**
     * A free-form string; nothing in this class parses or validates its format.
     */
    private String createLocation;

    public ChecklistWaypointBody(String idToken, String uuid, int placeId, int createdBy, int workspaceId, ArrayList<Integer> workgroupIds, ArrayList<Integer> tagIds, ArrayList<CheckitemBody> checkitems, String createLocation) {
        this.idToken = idToken;
        this.uuid = uuid;
        this.placeId = placeId;
        this.createdBy = createdBy;
        this.workspaceId = workspaceId;
        this.workgroupIds = workgroupIds;
        this.tagIds = tagIds;
        this.checkitems = checkitems;
        this.createLocation = createLocation;
    }

    public String getCreateLocation() {
        return createLocation;
    }

    public void setCreateLocation(String createLocation) {
        this.createLocation = createLocation;
    }

    public String getIdToken() {
        return idToken;
    }

    public void setIdToken(String idToken) {
        this.idToken = idToken;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getPlaceId() {
        return placeId;
    }

    public void setPlaceId(int placeId) {
        this.placeId = placeId;
    }

    public int getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(int createdBy) {
        this.createdBy = createdBy;
    }

    public int getWorkspaceId() {
        return workspaceId;
    }

    public void setWorkspaceId(int workspaceId) {
        this.workspaceId = workspaceId;
    }

    public ArrayList<Integer> getWorkgroupIds() {
        return workgroupIds;
    }

    public void setWorkgroupIds(ArrayList<Integer> workgroupIds) {
        this.workgroupIds = workgroupIds;
    }

    public ArrayList<Integer> getTagIds() {
        return tagIds;
    }

    public void setTagIds(ArrayList<Integer> tagIds) {
        this.tagIds = tagIds;
    }

    public ArrayList<CheckitemBody> getCheckitems() {
        return checkitems;
    }

    public void setCheckitems(ArrayList<CheckitemBody> checkitems) {
        this.checkitems = checkitems;
    }

}
