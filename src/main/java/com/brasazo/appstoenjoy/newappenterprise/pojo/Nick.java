/*
 * Stores one string in the field userName, behind accessors named getNick and setNick.
 */
package com.brasazo.appstoenjoy.newappenterprise.pojo;

public class Nick {

    private String userName;

    public String getNick() {
        return userName;
    }

    public void setNick(String userName) {
        this.userName = userName;
    }
}
