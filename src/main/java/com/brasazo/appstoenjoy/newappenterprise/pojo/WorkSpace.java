/*
 * Holds an id, a name and a companyId, plus seven int fields: companyAdmin, spaceAdmin, authorized
 * and four fields named for checklist, documentation, production and cost with the suffix Enabled.
 * Every field except name is primitive, so a new instance reads 0 for each of them and null only
 * for name.
 */
package com.brasazo.appstoenjoy.newappenterprise.pojo;

import java.io.Serializable;

public class WorkSpace implements Serializable {

    private int id;
    private String name;
    private int companyId;
    /**
     * companyAdmin, spaceAdmin and authorized are ints rather than booleans; nothing in this class
     * limits them to 0 and 1, so any int is accepted.
     */
    private int companyAdmin;
    private int spaceAdmin;
    private int authorized;

    /**
     * The four Enabled fields use the same int form with no range check; the getters and setters
     * below come in a different order from the fields, which has no effect on behaviour.
     */
    private int checklistEnabled;

    private int documentationEnabled;

    private int productionEnabled;

    private int costEnabled;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public int getAuthorized() {
        return authorized;
    }

    public void setAuthorized(int authorized) {
        this.authorized = authorized;
    }

    public int getDocumentationEnabled() {
        return documentationEnabled;
    }

    public void setDocumentationEnabled(int documentationEnabled) {
        this.documentationEnabled = documentationEnabled;
    }

    public int getChecklistEnabled() {
        return checklistEnabled;
    }

    public void setChecklistEnabled(int checklistEnabled) {
        this.checklistEnabled = checklistEnabled;
    }

    public int getProductionEnabled() {
        return productionEnabled;
    }

    public void setProductionEnabled(int productionEnabled) {
        this.productionEnabled = productionEnabled;
    }

    public int getCostEnabled() {
        return costEnabled;
    }

    public void setCostEnabled(int costEnabled) {
        this.costEnabled = costEnabled;
    }
}
