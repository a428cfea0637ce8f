/*
 * Carries two pairs of Android version and build values, a plain pair and a revision pair, plus
 * the store link, all as read-only strings from the server answer.
 */
package com.brasazo.appstoenjoy.newappenterprise.pojo;

/**
 * Strings, because they are compared with versionName and String.valueOf(versionCode).
 */
public class MobileVersion {

    private String androidVersion;
    /**
     * Compared as text, so the server must send the build in the same form that String.valueOf
     * produces.
     */
    private String androidBuild;
    private String androidVersionRevision;
    private String androidBuildRevision;
    private String androidStoreLink;

    public String getAndroidVersion() {
        return androidVersion;
    }

    public String getAndroidBuild() {
        return androidBuild;
    }

    public String getAndroidVersionRevision() {
        return androidVersionRevision;
    }

    public String getAndroidBuildRevision() {
        return androidBuildRevision;
    }

    public String getAndroidStoreLink() {
        return androidStoreLink;
    }
}
