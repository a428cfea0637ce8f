/*
 * Holds an id, a tagName, a workspaceId, an int customTag and a second name field, tagNameEN. The
 * fields are plain values read and replaced through getters and setters, and the class is
 * Serializable.
 */
package com.brasazo.appstoenjoy.newappenterprise.pojo;

import java.io.Serializable;

public class Tag implements Serializable {

    private int id;

    private String tagName;

    private int workspaceId;

    private int customTag;

    /**
     * tagNameEN is the one field the constructor leaves out, so it stays null until setTagNameEN
     * is called.
     */
    private String tagNameEN;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public int getWorkspaceId() {
        return workspaceId;
    }

    public void setWorkspaceId(int workspaceId) {
        this.workspaceId = workspaceId;
    }

    public int getCustomTag() {
        return customTag;
    }

    public void setCustomTag(int customTag) {
        this.customTag = customTag;
    }

    public String getTagNameEN() {
        return tagNameEN;
    }

    public void setTagNameEN(String tagNameEN) {
        this.tagNameEN = tagNameEN;
    }

    /**
     * This is the only constructor, so Java supplies no no-argument one; it fills every field
     * except tagNameEN.
     */
    public Tag(int id, String tagName, int workspaceId, int customTag) {
        this.id = id;
        this.tagName = tagName;
        this.workspaceId = workspaceId;
        this.customTag = customTag;
    }
}
