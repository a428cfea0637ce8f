/*
 * Gathers about thirty fields for one waypoint record: ids and a uuid, text and an audio file,
 * lists of tags, resources, checklist items, measure and workgroup ids, author and place details,
 * dates and task data. Four constructors each fill a different subset of these fields. Any field a
 * constructor skips keeps Java's default of 0, false or null until a setter fills it. Which
 * constructor built an object therefore decides which getters return real values; an object from
 * the four-argument constructor, for example, reads getId() as 0 and getUuid() as null.
 */
package com.brasazo.appstoenjoy.newappenterprise.pojo;

import com.brasazo.appstoenjoy.newappenterprise.pojo.Checklist.CheckitemBody;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Waypoint implements Serializable {

    /**
     * id and waypointId are separate fields: only the first constructor sets id and only the last
     * sets waypointId, so at construction at most one of them is filled.
     */
    private int id;
    private String uuid;
    private int placeId;
    private String audioFile;
    /**
     * An int kept apart from resourcesList. The second and third constructors set it, no
     * constructor sets resourcesList, and nothing here keeps the two in step.
     */
    private int resources;
    private int createdBy;
    private String text;
    private int workspaceId;
    private String waypointName;
    private int routeId;
    /**
     * Set by the second, third and fourth constructors; the first leaves it null.
     */
    private String idToken;
    /**
     * Declared as List, while uuids, measureIds and tagIds are declared as ArrayList, so their
     * constructors and setters accept only ArrayList instances.
     */
    private List<Integer> workgroupIds;
    /**
     * Only the second constructor sets uuids; an object built by the third constructor, whose
     * other arguments match, keeps it null.
     */
    private ArrayList<String> uuids;
    /**
     * Set by the second and third constructors; the first and fourth leave it null.
     */
    private ArrayList<Integer> measureIds;
    private int waypointId;
    /**
     * tags holds full Tag objects and tagIds holds plain ids. Constructors fill only tagIds, tags
     * is filled only through setTags, and nothing derives one from the other.
     */
    private List<Tag> tags;
    private ArrayList<Integer> tagIds;
    /**
     * No constructor sets this list; it is filled only through setCheckitems and is otherwise
     * null.
     */
    private List<CheckitemBody> checkitems;
    private String createLocation;
    /**
     * An int rather than a boolean, read with getIsChecklist; no constructor sets it, so it reads
     * 0 until setIsChecklist is called.
     */
    private int isChecklist;
    private List<Resource> resourcesList;
    private String email;
    private String userName;
    private String placeName;
    /**
     * Set only by the first constructor; objects from the other three read 0.
     */
    private int fromMobile;
    /**
     * Set only by the first constructor; its accessors are getnComments and setnComments, with a
     * lowercase n.
     */
    private int nComments;
    /**
     * A string rather than a parsed date, so its format is whatever the caller supplies; the first
     * three constructors set it.
     */
    private String createdAt;

    /**
     * expireDate and completedDate are strings with no format check here, and no constructor sets
     * them.
     */
    private String expireDate;
    private String completedDate;
    /**
     * A boxed Boolean, so it can be null as well as false; unboxing a null from getCompleted into
     * a boolean throws NullPointerException.
     */
    private Boolean completed;
    /**
     * A boxed Integer that stays null until setResponseWaypointId is called.
     */
    private Integer responseWaypointId;
    //Tarea
    private boolean haveTask;// 0: sin tarea, 1: tiene tarea
    /**
     * Because the field name carries the is prefix, its accessors are isResponseTask and
     * setResponseTask, and the setter assigns it without this, since the parameter name differs.
     */
    private boolean isResponseTask;// 0: normal, 1: respuesta de tarea

    /**
     * taskId and userTaskId are boxed Integer values that no constructor fills, so they stay null
     * until their setters run; unboxing them into an int would throw.
     */
    private Integer taskId;
    private Integer userTaskId;
    private String userTaskName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getPlaceId() {
        return placeId;
    }

    public void setPlaceId(int placeId) {
        this.placeId = placeId;
    }

    public String getAudioFile() {
        return audioFile;
    }

    public void setAudioFile(String audioFile) {
        this.audioFile = audioFile;
    }

    public int getResources() {
        return resources;
    }

    public void setResources(int resources) {
        this.resources = resources;
    }

    public int getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(int createdBy) {
        this.createdBy = createdBy;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getWorkspaceId() {
        return workspaceId;
    }

    public void setWorkspaceId(int workspaceId) {
        this.workspaceId = workspaceId;
    }

    public String getWaypointName() {
        return waypointName;
    }

    public void setWaypointName(String waypointName) {
        this.waypointName = waypointName;
    }

    public int getRouteId() {
        return routeId;
    }

    public void setRouteId(int routeId) {
        this.routeId = routeId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getnComments() {
        return nComments;
    }

    public void setnComments(int nComments) {
        this.nComments = nComments;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this object; every list
     * getter here works the same way.
     */
    public List<Resource> getResourcesList() {
        return resourcesList;
    }

    public int getFromMobile() {
        return fromMobile;
    }

    public void setFromMobile(int fromMobile) {
        this.fromMobile = fromMobile;
    }

    public void setResourcesList(List<Resource> resourcesList) {
        this.resourcesList = resourcesList;
    }

    public String getPlaceName() {
        return placeName;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    public String getIdToken() {
        return idToken;
    }

    public void setIdToken(String idToken) {
        this.idToken = idToken;
    }

    public List<Integer> getWorkgroupIds() {
        return workgroupIds;
    }

    public void setWorkgroupIds(List<Integer> workgroupIds) {
        this.workgroupIds = workgroupIds;
    }

    public int getWaypointId() {
        return waypointId;
    }

    public void setWaypointId(int waypointId) {
        this.waypointId = waypointId;
    }

    public List<Tag> getTags() {
        return tags;
    }

    public void setTags(List<Tag> tags) {
        this.tags = tags;
    }

    public ArrayList<String> getUuids() {
        return uuids;
    }

    public void setUuids(ArrayList<String> uuids) {
        this.uuids = uuids;
    }

    public ArrayList<Integer> getTagIds() {
        return tagIds;
    }

    public void setTagIds(ArrayList<Integer> tagIds) {
        this.tagIds = tagIds;
    }

    public int getIsChecklist() {
        return isChecklist;
    }

    public void setIsChecklist(int isChecklist) {
        this.isChecklist = isChecklist;
    }

    public List<CheckitemBody> getCheckitems() {
        return checkitems;
    }

    public void setCheckitems(List<CheckitemBody> checkitems) {
        this.checkitems = checkitems;
    }

    public String getCreateLocation() {
        return createLocation;
    }

    public void setCreateLocation(String createLocation) {
        this.createLocation = createLocation;
    }

    public ArrayList<Integer> getMeasureIds() {
        return measureIds;
    }

    public void setMeasureIds(ArrayList<Integer> measureIds) {
        this.measureIds = measureIds;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public String getCompletedDate() {
        return completedDate;
    }

    public void setCompletedDate(String completedDate) {
        this.completedDate = completedDate;
    }

    public Boolean getCompleted() {
        return completed;
    }

    public void setCompleted(Boolean completed) {
        this.completed = completed;
    }

    public Integer getResponseWaypointId() {
        return responseWaypointId;
    }

    public void setResponseWaypointId(Integer responseWaypointId) {
        this.responseWaypointId = responseWaypointId;
    }

    public boolean isHaveTask() {
        return haveTask;
    }

    public void setHaveTask(boolean haveTask) {
        this.haveTask = haveTask;
    }

    public boolean isResponseTask() {
        return isResponseTask;
    }

    public void setResponseTask(boolean responseTask) {
        isResponseTask = responseTask;
    }

    public Integer getUserTaskId() {
        return userTaskId;
    }

    public Integer getTaskId() {
        return taskId;
    }

    public void setTaskId(Integer taskId) {
        this.taskId = taskId;
    }

    public void setUserTaskId(Integer userTaskId) {
        this.userTaskId = userTaskId;
    }

    public String getUserTaskName() {
        return userTaskName;
    }

    public void setUserTaskName(String userTaskName) {
        this.userTaskName = userTaskName;
    }

    /**
     * Fills fourteen fields, including id, email, userName, placeName, nComments and fromMobile,
     * which no other constructor sets. resources, waypointName, routeId, idToken and every list
     * stay at their defaults.
     */
    public Waypoint(int id, String uuid, int placeId, String audioFile, int createdBy, String createdAt, String text, int workspaceId, String email, String userName, int nComments, String placeName, int fromMobile, String createLocation) {
        this.id = id;
        this.uuid = uuid;
        this.placeId = placeId;
        this.audioFile = audioFile;
        this.createdBy = createdBy;
        this.createdAt = createdAt;
        this.text = text;
        this.workspaceId = workspaceId;
        this.email = email;
        this.userName = userName;
        this.nComments = nComments;
        this.placeName = placeName;
        this.fromMobile = fromMobile;
        this.createLocation = createLocation;
    }

    /**
     * Fills sixteen fields but not id, which stays 0, nor email, userName, placeName, nComments or
     * fromMobile. It is the only constructor that sets uuids.
     */
    public Waypoint(String uuid, int placeId, String audioFile, int resources,
                    int createdBy, String createdAt, String text, int workspaceId,
                    String waypointName, int routeId, String idToken,
                    List<Integer> workgroupIds, ArrayList<String> uuids,
                    ArrayList<Integer> tagIds, String createLocation, ArrayList<Integer> measureIds) {
        this.uuid = uuid;
        this.placeId = placeId;
        this.audioFile = audioFile;
        this.resources = resources;
        this.createdBy = createdBy;
        this.createdAt = createdAt;
        this.text = text;
        this.workspaceId = workspaceId;
        this.waypointName = waypointName;
        this.routeId = routeId;
        this.idToken = idToken;
        this.workgroupIds = workgroupIds;
        this.uuids = uuids;
        this.tagIds = tagIds;
        this.createLocation = createLocation;
        this.measureIds = measureIds;

    }

    /**
     * Takes the same arguments as the previous constructor except uuids, which stays null, so
     * getUuids returns null for objects built here.
     */
    public Waypoint(String uuid, int placeId, String audioFile, int resources,
                    int createdBy, String createdAt, String text, int workspaceId,
                    String waypointName, int routeId, String idToken,
                    List<Integer> workgroupIds, ArrayList<Integer> tagIds,
                    String createLocation, ArrayList<Integer> measureIds) {
        this.uuid = uuid;
        this.placeId = placeId;
        this.audioFile = audioFile;
        this.resources = resources;
        this.createdBy = createdBy;
        this.createdAt = createdAt;
        this.text = text;
        this.workspaceId = workspaceId;
        this.waypointName = waypointName;
        this.routeId = routeId;
        this.idToken = idToken;
        this.workgroupIds = workgroupIds;
        this.tagIds = tagIds;
        this.createLocation = createLocation;
        this.measureIds = measureIds;
    }

    /**
     * Sets only waypointId, idToken, text and tagIds, with the arguments ordered idToken, text,
     * waypointId, tagIds. A call new Waypoint(t, s, 12, ids) therefore stores 12 in waypointId and
     * leaves id at 0 and uuid null.
     */
    public Waypoint(String idToken, String text, int waypointId, ArrayList<Integer> tagIds) {
        this.waypointId = waypointId;
        this.idToken = idToken;
        this.text = text;
        this.tagIds = tagIds;
    }
}
