/*
 * Holds process-wide static state shared across screens: the backend base URL, a blob storage
 * connection setting, the current user and the selected workspace as observable LiveData, project
 * feature flags, and fields describing a pending notification.
 */
package com.brasazo.appstoenjoy.newappenterprise;

import androidx.lifecycle.MutableLiveData;

import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.UserEntity;

import java.util.ArrayList;

public class Globals {
    public static final String API_URL = "https://api.backend.example";
    /**
     * Read from the blob.connection system property when it is set; otherwise the built-in default
     * string is used.
     */
    public static final String BLOB_AZURE_CHAIN = System.getProperty("blob.connection", "DefaultEndpointsProtocol=https;AccountName=exampleaccount;AccountKey=<AZURE_STORAGE_ACCOUNT_KEY>;EndpointSuffix=core.windows.net");

    public static Boolean appInitializated = false;

    public static String firebaseToken = "";

    /**
     * LoginActivity.onCreate replaces this field and user with new instances, so observers
     * attached to the old objects stop receiving updates.
     */
    public static MutableLiveData<Integer> selectedWorkspaceId = new MutableLiveData<>();

    public static MutableLiveData<UserEntity> user = new MutableLiveData<>();

    public static ArrayList<String> downloadedPaths = new ArrayList<>();

    //Control de Proyecto
    public static boolean productionEnabled = false;
    public static boolean costsEnabled = false;
    public static boolean checklistEnabled = false;
    public static boolean documentationEnabled = false;
    public static boolean isAuthorized = false;
    public static int currentSpaceAdminId = 0;
    public static int currentCompanyAdminId = 0;
    public static String currentSpaceCurrency = "€";

    //Notifications
    public static boolean newPostNotification = false;
    public static int notificationWaypointId = -1;
    public static String notificationPlaceName = "";
    public static int notificationPlaceId = -1;
    public static int newPostNotificationWorkspaceId = -1;
    public static boolean newCostProductionNotification = false;
    public static int notificationMeasureId = -1;
}
