/*
 * A checklist row with its id, name, owning workspace and deleted flag, filled from server JSON
 * and exposed through plain getters and setters.
 */
package com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities;

import com.google.gson.annotations.SerializedName;

public class CheckListEntity {
    /**
     * Maps the JSON key id onto checklistId, since the field name differs.
     */
    @SerializedName("id")
    private int checklistId;
    private String checklistName;
    private int idWorkspace;
    private boolean deleted;

    public CheckListEntity() { }

    public int getChecklistId() { return checklistId; }
    public void setChecklistId(int checklistId) { this.checklistId = checklistId; }

    public String getChecklistName() { return checklistName; }
    public void setChecklistName(String checklistName) { this.checklistName = checklistName; }

    public int getIdWorkspace() { return idWorkspace; }
    public void setIdWorkspace(int idWorkspace) { this.idWorkspace = idWorkspace; }

    public boolean isDeleted() { return deleted; }
    public void setDeleted(boolean deleted) { this.deleted = deleted; }
}
