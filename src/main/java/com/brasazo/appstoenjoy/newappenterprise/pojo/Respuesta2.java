/*
 * Wraps a single int that reads 0 until setRespuesta is called; the class is Serializable.
 */
package com.brasazo.appstoenjoy.newappenterprise.pojo;

import java.io.Serializable;

public class Respuesta2 implements Serializable{

    private int respuesta;

    public int getRespuesta() {
        return respuesta;
    }

    public void setRespuesta(int respuesta) {
        this.respuesta = respuesta;
    }
}
