/*
 * Packages one measurement for sending. It carries an idToken, a list of MeasureCoordinate points,
 * an optional measure id and start position, a comment, a total, a byHand value and a creator id.
 * The only constructor takes all eight values. total is kept as a primitive double while its
 * accessors use Double, so the boxed forms are converted on every call.
 */
package com.brasazo.appstoenjoy.newappenterprise.pojo.Measure;

import java.io.Serializable;
import java.util.ArrayList;

public class MeasureBody implements Serializable {

    private String idToken;
    private ArrayList<MeasureCoordinate> coordinates;
    private Integer measureId;
    private Integer initpos;
    private String comment;
    /**
     * A primitive double, so it can never hold null even though getTotal returns a Double.
     */
    private double total;
    private Integer byHand;
    private Integer createdBy;

    /**
     * One of two setTotal overloads. A primitive argument binds here, while a boxed Double binds
     * to the other one and is unboxed.
     */
    public void setTotal(double total) {
        this.total = total;
    }

    public Integer getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(Integer createdBy) {
        this.createdBy = createdBy;
    }

    public ArrayList<MeasureCoordinate> getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(ArrayList<MeasureCoordinate> coordinates) {
        this.coordinates = coordinates;
    }

    public String getIdToken() {
        return idToken;
    }

    public void setIdToken(String idToken) {
        this.idToken = idToken;
    }

    public Integer getMeasureId() {
        return measureId;
    }

    public void setMeasureId(Integer measureId) {
        this.measureId = measureId;
    }

    public Integer getInitpos() {
        return initpos;
    }

    public void setInitpos(Integer initpos) {
        this.initpos = initpos;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Boxes the stored primitive, so the result is never null and defaults to 0.0.
     */
    public Double getTotal() {
        return total;
    }

    /**
     * Unboxes its argument, so passing null throws NullPointerException instead of clearing the
     * total.
     */
    public void setTotal(Double total) {
        this.total = total;
    }

    public Integer getByHand() {
        return byHand;
    }

    public void setByHand(Integer byHand) {
        this.byHand = byHand;
    }

    /**
     * total is unboxed on assignment, so a null total makes construction throw
     * NullPointerException. The other boxed arguments may be null.
     */
    public MeasureBody(String idToken, Integer measureId, ArrayList<MeasureCoordinate> coordinates, Integer initpos, String comment, Double total, Integer byHand, Integer createdBy) {
        this.idToken = idToken;
        this.coordinates = coordinates;
        this.measureId = measureId;
        this.initpos = initpos;
        this.comment = comment;
        this.total = total;
        this.byHand = byHand;
        this.createdBy = createdBy;
    }

}
