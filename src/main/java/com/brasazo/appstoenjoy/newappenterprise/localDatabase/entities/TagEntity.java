/*
 * A serializable tag row whose identity is tagId alone: equals and hashCode ignore the name, the
 * English name, the workspace and both flags.
 */
package com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TagEntity implements Serializable {
    @SerializedName("id")
    private int tagId;
    private String tagName;
    private String tagNameEN;
    /**
     * Boxed, so a tag can have a null workspace.
     */
    private Integer workspaceId;
    private boolean customTag;
    private boolean deleted;

    public TagEntity() { }

    /**
     * Sets every field except tagNameEN, which stays null until setTagNameEN is called.
     */
    public TagEntity(int tagId, String tagName, Integer workspaceId, boolean customTag, boolean deleted) {
        this.tagId = tagId;
        this.tagName = tagName;
        this.workspaceId = workspaceId;
        this.customTag = customTag;
        this.deleted = deleted;
    }

    public int getTagId() { return tagId; }
    public void setTagId(int tagId) { this.tagId = tagId; }

    public String getTagName() { return tagName; }
    public void setTagName(String tagName) { this.tagName = tagName; }

    public String getTagNameEN() { return tagNameEN; }
    public void setTagNameEN(String tagNameEN) { this.tagNameEN = tagNameEN; }

    public Integer getWorkspaceId() { return workspaceId; }
    public void setWorkspaceId(Integer workspaceId) { this.workspaceId = workspaceId; }

    public boolean isCustomTag() { return customTag; }
    public void setCustomTag(boolean customTag) { this.customTag = customTag; }

    public boolean isDeleted() { return deleted; }
    public void setDeleted(boolean deleted) { this.deleted = deleted; }

    /**
     * Equal when tag ids match, so a tag from a new query result still matches a checked one.
     */
    @Override
    public boolean equals(Object obj) {
        // Subclass instances also compare by tagId, and null fails the instanceof test, so
        // equals(null) returns false.
        return obj instanceof TagEntity
                && ((TagEntity) obj).tagId == this.tagId;
    }

    /**
     * Returns tagId itself, so equal tags always share a hash and behave correctly as HashSet or
     * HashMap keys; tag 7 hashes to 7.
     */
    @Override
    public int hashCode() {
        return tagId;
    }
}
