/*
 * Data holder for one check item kept for offline use: its id, a conforme value, an amount, a
 * resource count, text and a list of resource UUID strings. The constructor fills every field, and
 * each field also has a plain getter and setter. OfflineWaypoint holds a list of these.
 */
package com.brasazo.appstoenjoy.newappenterprise.pojo.Offline;

import java.util.ArrayList;

public class CheckitemBodyOffline {
    private int idCheckitem;
    private int conforme;
    /**
     * The only boxed number here, so it can be null while the int fields default to 0.
     */
    private Double amount;
    private int resources;
    private String text;
    /**
     * The constructor and setter keep the caller's list itself, not a copy, so later changes to
     * that list show up here and in the getter's result.
     */
    private ArrayList<String> resourceUuids;

    public CheckitemBodyOffline(int idCheckitem, int conforme, Double amount,
                                int resources, String text, ArrayList<String> resourceUuids) {
        this.idCheckitem = idCheckitem;
        this.conforme = conforme;
        this.amount = amount;
        this.resources = resources;
        this.text = text;
        this.resourceUuids = resourceUuids;
    }

    public int getIdCheckitem() {
        return idCheckitem;
    }

    public void setIdCheckitem(int idCheckitem) {
        this.idCheckitem = idCheckitem;
    }

    public int getConforme() {
        return conforme;
    }

    public void setConforme(int conforme) {
        this.conforme = conforme;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public int getResources() {
        return resources;
    }

    public void setResources(int resources) {
        this.resources = resources;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public ArrayList<String> getResourceUuids() {
        return resourceUuids;
    }

    public void setResourceUuids(ArrayList<String> resourceUuids) {
        this.resourceUuids = resourceUuids;
    }
}
