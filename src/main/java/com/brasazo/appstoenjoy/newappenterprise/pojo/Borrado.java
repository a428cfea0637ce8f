/*
 * Holds one string that Gson reads from and writes to the JSON key borrado, through a plain getter
 * and setter.
 */
package com.brasazo.appstoenjoy.newappenterprise.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Borrado {

    @SerializedName("borrado")
    @Expose
    private String borrado;

    public String getBorrado() {
        return borrado;
    }

    public void setBorrado(String borrado) {
        this.borrado = borrado;
    }
}
