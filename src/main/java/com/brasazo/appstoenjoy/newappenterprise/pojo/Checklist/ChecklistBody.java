/*
 * Bundles a checklist name, its item names as plain strings, a workspace id and an idToken into
 * one serializable object. All four fields come from the single constructor, which has no
 * no-argument alternative. The item-name list is stored by reference, so later edits to the
 * caller's list show up here.
 */
package com.brasazo.appstoenjoy.newappenterprise.pojo.Checklist;

import java.io.Serializable;
import java.util.ArrayList;

public class ChecklistBody implements Serializable {
    private String idToken;
    private int workspaceId;
    /**
     * May be null or empty if the caller passes that; the constructor does no check.
     */
    private ArrayList<String> checkItemNames;
    private String checklistName;

    public ChecklistBody(int workspaceId, ArrayList<String> checkItemNames, String checklistName, String idToken) {
        this.workspaceId = workspaceId;
        this.checkItemNames = checkItemNames;
        this.checklistName = checklistName;
        this.idToken = idToken;
    }

    public String getIdToken() {
        return idToken;
    }

    public void setIdToken(String idToken) {
        this.idToken = idToken;
    }

    public int getWorkspaceId() {
        return workspaceId;
    }

    public void setWorkspaceId(int workspaceId) {
        this.workspaceId = workspaceId;
    }

    public ArrayList<String> getCheckItemNames() {
        return checkItemNames;
    }

    public void setCheckItemNames(ArrayList<String> checkItemNames) {
        this.checkItemNames = checkItemNames;
    }

    public String getChecklistName() {
        return checklistName;
    }

    public void setChecklistName(String checklistName) {
        this.checklistName = checklistName;
    }
}
