package com.brasazo.appstoenjoy.newappenterprise.customLists;

/**
 * One row of AdapterUserItem: a user's name and nick.
 */
public class UserItem {

    private final String userName;
    private final String nick;

    public UserItem(String userName, String nick) {
        this.userName = userName;
        this.nick = nick;
    }

    public String getUserName() {
        return userName;
    }

    public String getNick() {
        return nick;
    }
}
