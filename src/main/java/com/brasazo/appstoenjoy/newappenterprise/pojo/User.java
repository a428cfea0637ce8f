/*
 * Pairs one UserInfo with a list of WorkSpace entries; spaces starts null rather than empty, so
 * callers must check it before iterating.
 */
package com.brasazo.appstoenjoy.newappenterprise.pojo;

import java.io.Serializable;
import java.util.List;

public class User implements Serializable {

    private UserInfo user;
    private List<WorkSpace> spaces = null;

    public UserInfo getUser() {
        return user;
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }

    public List<WorkSpace> getSpaces() {
        return spaces;
    }

    public void setSpaces(List<WorkSpace> spaces) {
        this.spaces = spaces;
    }

}
