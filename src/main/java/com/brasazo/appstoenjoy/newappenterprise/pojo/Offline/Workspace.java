/*
 * Data holder for one workspace: its id and name, a company id, two int admin values, five boolean
 * flags and a currency string. No constructor is declared, so Java's default no-argument
 * constructor creates it. Every field starts at 0, false or null until its setter is called, and
 * there is a getter and setter for each one.
 */
package com.brasazo.appstoenjoy.newappenterprise.pojo.Offline;

public class Workspace {
    private int workspaceId;
    private String workspaceName;
    private int companyId;
    /**
     * The two admin values are ints, not booleans, so their meaning comes from whatever sets them.
     * This class applies no checks.
     */
    private int companyAdmin;
    private int spaceAdmin;
    /**
     * The five flags all default to false, so a freshly built Workspace reports every feature as
     * off until the flags are set.
     */
    private boolean authorized;
    private boolean documentationEnabled;
    private boolean checklistEnabled;
    private boolean productionEnabled;
    private boolean costEnabled;
    /**
     * Stored as a plain String. Nothing here checks its format.
     */
    private String currency;

    public int getWorkspaceId() {
        return workspaceId;
    }

    public void setWorkspaceId(int workspaceId) {
        this.workspaceId = workspaceId;
    }

    public String getWorkspaceName() {
        return workspaceName;
    }

    public void setWorkspaceName(String workspaceName) {
        this.workspaceName = workspaceName;
    }

    public int getCompanyId() {
        return companyId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public int getCompanyAdmin() {
        return companyAdmin;
    }

    public void setCompanyAdmin(int companyAdmin) {
        this.companyAdmin = companyAdmin;
    }

    public int getSpaceAdmin() {
        return spaceAdmin;
    }

    public void setSpaceAdmin(int spaceAdmin) {
        this.spaceAdmin = spaceAdmin;
    }

    public boolean isAuthorized() {
        return authorized;
    }

    public void setAuthorized(boolean authorized) {
        this.authorized = authorized;
    }

    public boolean isDocumentationEnabled() {
        return documentationEnabled;
    }

    public void setDocumentationEnabled(boolean documentationEnabled) {
        this.documentationEnabled = documentationEnabled;
    }

    public boolean isChecklistEnabled() {
        return checklistEnabled;
    }

    public void setChecklistEnabled(boolean checklistEnabled) {
        this.checklistEnabled = checklistEnabled;
    }

    public boolean isProductionEnabled() {
        return productionEnabled;
    }

    public void setProductionEnabled(boolean productionEnabled) {
        this.productionEnabled = productionEnabled;
    }

    public boolean isCostEnabled() {
        return costEnabled;
    }

    public void setCostEnabled(boolean costEnabled) {
        this.costEnabled = costEnabled;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }
}
