/*
 * A serializable record describing one measure. It holds type id and name, name and description,
 * numeric totals, workgroup id and name, an admin id and an authorized value. It has no explicit
 * constructor, so every field starts at its default until a setter runs and nothing enforces which
 * ones get filled. The class does no computation: costTotal, done and the other numbers are stored
 * as given, never derived from each other.
 */
package com.brasazo.appstoenjoy.newappenterprise.pojo.Measure;

import java.io.Serializable;

public class Measure implements Serializable {

    private int id;
    private int measureTypeId;
    private String measureName;
    private String measureDesc;
    private String measureTypeName;
    /**
     * The numeric measurements are boxed Doubles, so any of them may be null. A caller doing
     * arithmetic on them must check first, or unboxing throws NullPointerException.
     */
    private Double total;
    private Double actual;
    private Double price;
    private Double done;
    private Double density;
    private Double costTotal;
    /**
     * Boxed Integer, so it can be null, unlike the int ids, which default to 0.
     */
    private Integer customType;
    private int workgroupId;
    private String workgroupName;
    private int adminId;
    /**
     * A plain int; this class gives no meaning to its values and accepts any number.
     */
    private int authorized;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getMeasureTypeId() {
        return measureTypeId;
    }

    public void setMeasureTypeId(int measureTypeId) {
        this.measureTypeId = measureTypeId;
    }

    public String getMeasureName() {
        return measureName;
    }

    public void setMeasureName(String measureName) {
        this.measureName = measureName;
    }

    public String getMeasureDesc() {
        return measureDesc;
    }

    public void setMeasureDesc(String measureDesc) {
        this.measureDesc = measureDesc;
    }

    public Double getTotal() {
        return total;
    }

    public void setTotal(Double total) {
        this.total = total;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public Double getDone() {
        return done;
    }

    public void setDone(Double done) {
        this.done = done;
    }

    public int getWorkgroupId() {
        return workgroupId;
    }

    public void setWorkgroupId(int workgroupId) {
        this.workgroupId = workgroupId;
    }

    public String getMeasureTypeName() {
        return measureTypeName;
    }

    public void setMeasureTypeName(String measureTypeName) {
        this.measureTypeName = measureTypeName;
    }

    public String getWorkgroupName() {
        return workgroupName;
    }

    public void setWorkgroupName(String workgroupName) {
        this.workgroupName = workgroupName;
    }

    public Double getActual() {
        return actual;
    }

    public void setActual(Double actual) {
        this.actual = actual;
    }

    public Double getDensity() {
        return density;
    }

    public void setDensity(Double density) {
        this.density = density;
    }

    public Double getCostTotal() {
        return costTotal;
    }

    public void setCostTotal(Double costTotal) {
        this.costTotal = costTotal;
    }

    public Integer getCustomType() {
        return customType;
    }

    public void setCustomType(Integer customType) {
        this.customType = customType;
    }

    public int getAdminId() {
        return adminId;
    }

    public void setAdminId(int adminId) {
        this.adminId = adminId;
    }

    public int getAuthorized() {
        return authorized;
    }

    public void setAuthorized(int authorized) {
        this.authorized = authorized;
    }

}
