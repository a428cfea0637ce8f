/*
 * Mutable waypoint record. It holds a numeric id that Gson fills from the JSON key "id", a uuid,
 * place id and name, creator id, and creation time and location kept as plain strings. It also
 * holds free text, an audio file name, several boolean flags and optional weather readings.
 * Callers fill it either through the long constructor or through setters. Nothing here parses,
 * checks or links these values to other entities.
 */
package com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities;

import com.google.gson.annotations.SerializedName;

public class WaypointEntity {
    @SerializedName("id")
    private int waypointId;
    private String uuid;
    private int placeId;
    private String placeName;
    private int createdBy;
    /**
     * createdAt is kept as a raw string; no date parsing or format check happens in this class.
     */
    private String createdAt;
    private String text;
    private boolean active;
    private boolean fromMobile;
    private String createLocation;
    private boolean resources;
    /**
     * The field is named isChecklist, while its accessors are isChecklist and setChecklist.
     * isResponseTask below follows the same naming.
     */
    private boolean isChecklist;
    private boolean haveTask;
    private String audioFile;
    private boolean isResponseTask;
    /**
     * edited is not a constructor parameter: it starts false and changes only through setEdited.
     */
    private boolean edited;
    /**
     * The weather readings are boxed Double, so null means no value. The constructor does not take
     * them, and they stay null until their setters are called.
     */
    private Double temperature, pressure, humidity, windSpeed;
    private String weatherIconCode;


    public WaypointEntity() { }

    /**
     * Parameter order differs from field order: audioFile comes right after placeName, and
     * createLocation comes after isChecklist. Several booleans sit next to each other here, so a
     * swapped positional argument still compiles. Take the order from this signature, not from the
     * field list.
     */
    public WaypointEntity(int waypointId, String uuid, int placeId, String placeName, String audioFile, int createdBy,
                   String createdAt, String text, boolean active, boolean fromMobile, boolean resources,
                   boolean isChecklist, String createLocation, boolean haveTask, boolean isResponseTask) {
        this.waypointId = waypointId;
        this.uuid = uuid;
        this.placeId = placeId;
        this.placeName = placeName;
        this.audioFile = audioFile;
        this.createdBy = createdBy;
        this.createdAt = createdAt;
        this.text = text;
        this.active = active;
        this.fromMobile = fromMobile;
        this.resources = resources;
        this.isChecklist = isChecklist;
        this.createLocation = createLocation;
        this.haveTask = haveTask;
        this.isResponseTask = isResponseTask;
    }

    public int getWaypointId() { return waypointId; }
    public void setWaypointId(int waypointId) { this.waypointId = waypointId; }

    public String getUuid() { return uuid; }
    public void setUuid(String uuid) { this.uuid = uuid; }

    public int getPlaceId() { return placeId; }
    public void setPlaceId(int placeId) { this.placeId = placeId; }

    public String getPlaceName() { return placeName; }
    public void setPlaceName(String placeName) { this.placeName = placeName; }

    public String getAudioFile() { return audioFile; }
    public void setAudioFile(String audioFile) { this.audioFile = audioFile; }

    /**
     * The getter keeps the field's name, but the setter drops the "is" prefix and is named
     * setResponseTask.
     */
    public boolean isResponseTask() {
        return isResponseTask;
    }
    public void setResponseTask(boolean responseTask) {
        isResponseTask = responseTask;
    }

    public int getCreatedBy() { return createdBy; }
    public void setCreatedBy(int createdBy) { this.createdBy = createdBy; }

    public String getCreatedAt() { return createdAt; }
    public void setCreatedAt(String createdAt) { this.createdAt = createdAt; }

    public String getText() { return text; }
    public void setText(String text) { this.text = text; }

    public boolean isActive() { return active; }
    public void setActive(boolean active) { this.active = active; }

    public boolean isFromMobile() { return fromMobile; }
    public void setFromMobile(boolean fromMobile) { this.fromMobile = fromMobile; }

    public boolean isResources() { return resources; }
    public void setResources(boolean resources) { this.resources = resources; }

    public boolean isChecklist() { return isChecklist; }
    public void setChecklist(boolean checklist) {
        isChecklist = checklist;
    }

    public boolean isHaveTask() {
        return haveTask;
    }

    public void setHaveTask(boolean haveTask) {
        this.haveTask = haveTask;
    }

    public String getCreateLocation() { return createLocation; }
    public void setCreateLocation(String createLocation) { this.createLocation = createLocation; }

    /**
     * edited is a plain flag with no link to other fields; changing text or any other field
     * through setters does not set it.
     */
    public boolean isEdited() {
        return edited;
    }

    public void setEdited(boolean edited) {
        this.edited = edited;
    }

    /**
     * These accessors pass boxed values straight through, so callers reading into a primitive
     * double must handle null first.
     */
    public Double getTemperature() { return temperature; }
    public void setTemperature(Double temperature) { this.temperature = temperature; }
    public Double getPressure() { return pressure; }
    public void setPressure(Double pressure) { this.pressure = pressure; }
    public Double getHumidity() { return humidity; }
    public void setHumidity(Double humidity) { this.humidity = humidity; }
    public Double getWindSpeed() { return windSpeed; }
    public void setWindSpeed(Double windSpeed) { this.windSpeed = windSpeed; }
    public String getWeatherIconCode() { return weatherIconCode; }
    public void setWeatherIconCode(String weatherIconCode) { this.weatherIconCode = weatherIconCode; }

}
