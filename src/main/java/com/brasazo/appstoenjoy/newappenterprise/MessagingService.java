package com.brasazo.appstoenjoy.newappenterprise;

import android.content.Intent;

import com.brasazo.appstoenjoy.newappenterprise.measure.MeasureDescriptionActivity;
import com.brasazo.appstoenjoy.newappenterprise.previews.WaypointsPreviewActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Receives the push messages. A new cost or production ("measureId") opens that measure; a new post
 * ("waypointId", "placeId", "placeName", "workspaceId") opens it in its place's feed. Both screens
 * read what to show from the notification fields of Globals.
 */
public class MessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        Intent intent;
        if (data.containsKey("measureId")) {
            Globals.notificationMeasureId = Integer.parseInt(data.get("measureId"));
            Globals.newCostProductionNotification = true;
            intent = new Intent(this, MeasureDescriptionActivity.class);
        } else {
            Globals.notificationWaypointId = Integer.parseInt(data.get("waypointId"));
            Globals.notificationPlaceId = Integer.parseInt(data.get("placeId"));
            Globals.notificationPlaceName = data.get("placeName");
            Globals.newPostNotificationWorkspaceId = Integer.parseInt(data.get("workspaceId"));
            Globals.newPostNotification = true;
            intent = new Intent(this, WaypointsPreviewActivity.class);
        }
        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
