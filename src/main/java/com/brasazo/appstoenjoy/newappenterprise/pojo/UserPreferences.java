/*
 * Holds two boolean flags, periodicReport and taskEmail, each false until set and read through
 * is-prefixed getters, the JavaBeans naming for boolean properties.
 */
package com.brasazo.appstoenjoy.newappenterprise.pojo;

public class UserPreferences {

    private boolean periodicReport;

    private boolean taskEmail;

    public boolean isPeriodicReport() {
        return periodicReport;
    }

    public void setPeriodicReport(boolean periodicReport) {
        this.periodicReport = periodicReport;
    }

    public boolean isTaskEmail() {
        return taskEmail;
    }

    public void setTaskEmail(boolean taskEmail) {
        this.taskEmail = taskEmail;
    }
}
