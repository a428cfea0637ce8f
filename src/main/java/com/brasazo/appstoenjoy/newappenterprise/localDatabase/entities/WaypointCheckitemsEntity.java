/*
 * Holds one checklist item result tied to a waypoint through waypointId. It carries the checklist
 * and item names, an integer conforme value, an optional amount, free text and a resources flag.
 * Gson reads the JSON key "id" into waypointCheckitemId. Only getters and setters follow, with no
 * checks on any value.
 */
package com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities;

import com.google.gson.annotations.SerializedName;

public class WaypointCheckitemsEntity {
    @SerializedName("id")
    private int waypointCheckitemId;
    private int waypointId;
    private String checklistName;
    private String checkitemName;
    private int conforme;
    /**
     * amount and resources are boxed types, so they can be null, while conforme and the ids fall
     * back to 0 when never set.
     */
    private Double amount;
    private String text;
    private Boolean resources;

    public WaypointCheckitemsEntity() { }

    /**
     * This constructor takes no checklistName, so that field stays null until setChecklistName is
     * called. Arguments are positional: the two leading ints and the trailing Double, String and
     * Boolean must follow this exact order.
     */
    public WaypointCheckitemsEntity(int waypointCheckitemId, int waypointId, String checkitemName, int conforme, Double amount, String text, Boolean resources) {
        this.waypointCheckitemId = waypointCheckitemId;
        this.waypointId = waypointId;
        this.checkitemName = checkitemName;
        this.conforme = conforme;
        this.amount = amount;
        this.text = text;
        this.resources = resources;
    }

    public int getWaypointCheckitemId() { return waypointCheckitemId; }
    public void setWaypointCheckitemId(int waypointCheckitemId) { this.waypointCheckitemId = waypointCheckitemId; }

    public int getWaypointId() { return waypointId; }
    public void setWaypointId(int waypointId) { this.waypointId = waypointId; }

    public String getChecklistName() { return checklistName; }
    public void setChecklistName(String checklistName) { this.checklistName = checklistName; }

    public String getCheckitemName() { return checkitemName; }
    public void setCheckitemName(String checkitemName) { this.checkitemName = checkitemName; }

    public int getConforme() { return conforme; }
    public void setConforme(int conforme) { this.conforme = conforme; }

    public Double getAmount() { return amount; }
    public void setAmount(Double amount) { this.amount = amount; }

    public String getText() { return text; }
    public void setText(String text) { this.text = text; }

    public Boolean getResources() { return resources; }
    public void setResources(Boolean resources) { this.resources = resources; }

}
