package com.brasazo.appstoenjoy.newappenterprise.pojo;

import java.util.List;

/**
 * Answer of a create call that returns the new ids, e.g. {"respuesta":[12]}.
 */
public class Respuesta {

    private List<Integer> respuesta;

    public List<Integer> getRespuesta() {
        return respuesta;
    }
}
