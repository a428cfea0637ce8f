/*
 * Holds one check item of a checklist together with the answer being given to it, so the same
 * object carries both the stored columns and the in-progress input.
 */
package com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The columns are checkitemId, checkitemName, idChecklist and deleted. conforme, amount, text and
 * filePaths hold the user's answer while a checklist is filled in; conforme -1 means unanswered.
 */
public class CheckItemEntity implements Serializable {
    /**
     * Gson reads the JSON key id into checkitemId.
     */
    @SerializedName("id")
    private int checkitemId;
    private String checkitemName;
    private int idChecklist;
    private boolean deleted;

    /**
     * Starts at -1, so a new item reads as unanswered until setConforme stores a choice.
     */
    private int conforme = -1;
    /**
     * Boxed, so an amount that was never entered stays null rather than reading as 0.
     */
    private Double amount;
    /**
     * The empty string here and the empty list below are defaults, so callers can read text and
     * filePaths on a fresh item without a null check.
     */
    private String text = "";
    private ArrayList<String> filePaths = new ArrayList<>();

    public CheckItemEntity() { }

    public int getCheckitemId() { return checkitemId; }
    public void setCheckitemId(int checkitemId) { this.checkitemId = checkitemId; }

    public String getCheckitemName() { return checkitemName; }
    public void setCheckitemName(String checkitemName) { this.checkitemName = checkitemName; }

    public int getIdChecklist() { return idChecklist; }
    public void setIdChecklist(int idChecklist) { this.idChecklist = idChecklist; }

    public boolean isDeleted() { return deleted; }
    public void setDeleted(boolean deleted) { this.deleted = deleted; }

    public int getConforme() { return conforme; }
    public void setConforme(int conforme) { this.conforme = conforme; }

    public Double getAmount() { return amount; }
    public void setAmount(Double amount) { this.amount = amount; }

    public String getText() { return text; }
    public void setText(String text) { this.text = text; }

    public ArrayList<String> getFilePaths() { return filePaths; }
    public void setFilePaths(ArrayList<String> filePaths) { this.filePaths = filePaths; }
}
