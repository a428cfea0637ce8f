/*
 * Workspace settings record. It holds an id and a name, which Gson fills from the JSON keys "id"
 * and "name", plus a company id, two admin ids and an authorized flag. It also has four feature
 * flags and a currency string. It offers an empty constructor and one that sets every field, and
 * otherwise only getters and setters.
 */
package com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities;

import com.google.gson.annotations.SerializedName;

public class WorkspaceEntity {
    @SerializedName("id")
    private int workspaceId;
    /**
     * Because of the "name" mapping, Gson writes and reads this field under the key "name", not
     * "workspaceName".
     */
    @SerializedName("name")
    private String workspaceName;
    private int companyId;
    /**
     * companyAdmin and spaceAdmin are primitive ints, so a value that is never set reads as 0.
     */
    private int companyAdmin;
    private int spaceAdmin;
    private boolean authorized;
    /**
     * The four feature flags are primitive booleans. Each one is false unless set through the
     * constructor, a setter or deserialization.
     */
    private boolean documentationEnabled;
    private boolean checklistEnabled;
    private boolean productionEnabled;
    private boolean costEnabled;
    /**
     * currency is stored exactly as given; this class does no validation or formatting.
     */
    private String currency;

    public WorkspaceEntity() { }

    /**
     * Parameters follow the field declaration order. The six booleans are adjacent, so swapping
     * two of them in a positional call compiles without error.
     */
    public WorkspaceEntity(int workspaceId, String workspaceName, int companyId, int companyAdmin, int spaceAdmin,
                           boolean authorized, boolean documentationEnabled, boolean checklistEnabled,
                           boolean productionEnabled, boolean costEnabled, String currency) {
        this.workspaceId = workspaceId;
        this.workspaceName = workspaceName;
        this.companyId = companyId;
        this.companyAdmin = companyAdmin;
        this.spaceAdmin = spaceAdmin;
        this.authorized = authorized;
        this.documentationEnabled = documentationEnabled;
        this.checklistEnabled = checklistEnabled;
        this.productionEnabled = productionEnabled;
        this.costEnabled = costEnabled;
        this.currency = currency;
    }

    public int getWorkspaceId() { return workspaceId; }
    public void setWorkspaceId(int workspaceId) { this.workspaceId = workspaceId; }

    public String getWorkspaceName() { return workspaceName; }
    public void setWorkspaceName(String workspaceName) { this.workspaceName = workspaceName; }

    public int getCompanyId() { return companyId; }
    public void setCompanyId(int companyId) { this.companyId = companyId; }

    public int getCompanyAdmin() { return companyAdmin; }
    public void setCompanyAdmin(int companyAdmin) { this.companyAdmin = companyAdmin; }

    public int getSpaceAdmin() { return spaceAdmin; }
    public void setSpaceAdmin(int spaceAdmin) { this.spaceAdmin = spaceAdmin; }

    public boolean isAuthorized() { return authorized; }
    public void setAuthorized(boolean authorized) { this.authorized = authorized; }

    public boolean isDocumentationEnabled() { return documentationEnabled; }
    public void setDocumentationEnabled(boolean documentationEnabled) { this.documentationEnabled = documentationEnabled; }

    public boolean isChecklistEnabled() { return checklistEnabled; }
    public void setChecklistEnabled(boolean checklistEnabled) { this.checklistEnabled = checklistEnabled; }

    public boolean isProductionEnabled() { return productionEnabled; }
    public void setProductionEnabled(boolean productionEnabled) { this.productionEnabled = productionEnabled; }

    public boolean isCostEnabled() { return costEnabled; }
    public void setCostEnabled(boolean costEnabled) { this.costEnabled = costEnabled; }

    public String getCurrency() { return currency; }
    public void setCurrency(String currency) { this.currency = currency; }
}
