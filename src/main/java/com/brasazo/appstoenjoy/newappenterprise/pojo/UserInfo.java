package com.brasazo.appstoenjoy.newappenterprise.pojo;

import java.io.Serializable;

/**
 * userName may be null; callers then show the email.
 */
public class UserInfo implements Serializable {

    private int id;
    private String userName;
    private String email;

    public int getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public String getEmail() {
        return email;
    }
}
