/*
 * Holds one checkitem row: its own waypointCheckitemId key, the waypointId and checkitemId it
 * refers to, an int conforme value, a double ammount and free text. It carries no logic.
 * UploadCheckitemData pairs one of these with its list of UploadCheckitemResourcesEntity, and
 * waypointCheckitemId is the one field the two classes share.
 */
package com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.uploadEntities;

public class UploadCheckitemsEntity {

    /**
     * Neither constructor sets this key, so it reads 0 until setWaypointCheckitemId is called.
     */
    private int waypointCheckitemId;

    private int waypointId;

    private int checkitemId;
    private int conforme;
    private double ammount;
    private String text;

    public UploadCheckitemsEntity() {

    }

    /**
     * Arguments are positional and waypointId, checkitemId and conforme are all int, so swapping
     * any two of them still compiles and fills the wrong field.
     */
    public UploadCheckitemsEntity(int waypointId, int checkitemId, int conforme, double ammount, String text) {
        this.waypointId = waypointId;
        this.checkitemId = checkitemId;
        this.conforme = conforme;
        this.ammount = ammount;
        this.text = text;
    }

    /**
     * Getters and setters
     */

    public int getWaypointCheckitemId() {
        return waypointCheckitemId;
    }

    public void setWaypointCheckitemId(int waypointCheckitemId) {
        this.waypointCheckitemId = waypointCheckitemId;
    }

    public int getWaypointId() {
        return waypointId;
    }

    public void setWaypointId(int waypointId) {
        this.waypointId = waypointId;
    }

    public int getCheckitemId() {
        return checkitemId;
    }

    public void setCheckitemId(int checkitemId) {
        this.checkitemId = checkitemId;
    }

    public int getConforme() {
        return conforme;
    }

    public void setConforme(int conforme) {
        this.conforme = conforme;
    }

    public double getAmmount() {
        return ammount;
    }

    public void setAmmount(double ammount) {
        this.ammount = ammount;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
