/*
 * A serializable value object for one checklist item's answer. It holds which item it is (by id or
 * by idCheckitem), the conforme and resources integers, optional text, optional uuids and an
 * optional amount. Each of the five constructors fills a different subset of fields. Any int it
 * skips stays 0 and any reference it skips stays null, so a reader cannot tell an omitted int from
 * a real 0. Setters can fill the remaining fields after construction.
 */
package com.brasazo.appstoenjoy.newappenterprise.pojo.Checklist;

import java.io.Serializable;
import java.util.ArrayList;

public class CheckitemBody implements Serializable {
    /**
     * Set only by the first constructor or by setId; every other constructor leaves it 0.
     */
    private int id;
    private String name;
    /**
     * The first constructor never sets this, so an object built that way reports idCheckitem 0.
     */
    private int idCheckitem;
    private int conforme;
    private int resources;
    private String text;
    private ArrayList<String> uuids;
    /**
     * Boxed Double, so it can be null. The three-int constructor always leaves it null.
     */
    private Double amount;

    /**
     * The only constructor that takes id and name. It leaves idCheckitem at 0 and uuids null.
     */
    public CheckitemBody(int id, String name, int conforme, Double amount, int resources, String text) {
        this.id = id;
        this.name = name;
        this.conforme = conforme;
        this.amount = amount;
        this.resources = resources;
        this.text = text;
    }

    public CheckitemBody(int idCheckitem, int conforme, int resources) {
        this.idCheckitem = idCheckitem;
        this.conforme = conforme;
        this.resources = resources;
    }

    public CheckitemBody(int idCheckitem, int conforme, int resources, String text, Double amount) {
        this.idCheckitem = idCheckitem;
        this.conforme = conforme;
        this.resources = resources;
        this.text = text;
        this.amount = amount;
    }

    /**
     * Like the text variant, but it stores uuids instead, so text stays null.
     */
    public CheckitemBody(int idCheckitem, int conforme, int resources, ArrayList<String> uuids, Double amount) {
        this.idCheckitem = idCheckitem;
        this.conforme = conforme;
        this.resources = resources;
        this.uuids = uuids;
        this.amount = amount;
    }

    /**
     * The only constructor that sets both text and uuids together.
     */
    public CheckitemBody(int idCheckitem, int conforme, int resources, String text, ArrayList<String> uuids, Double amount) {
        this.idCheckitem = idCheckitem;
        this.conforme = conforme;
        this.resources = resources;
        this.text = text;
        this.uuids = uuids;
        this.amount = amount;
    }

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

    /**
     * Returns the stored list itself rather than a copy, so changes made through it alter this
     * object.
     */
    public ArrayList<String> getUuids() {
        return uuids;
    }

    public void setUuids(ArrayList<String> uuids) {
        this.uuids = uuids;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }


}
