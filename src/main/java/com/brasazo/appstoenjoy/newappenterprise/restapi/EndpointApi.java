/*
 * Declares the Retrofit service through which the app reaches its own backend and the Google
 * Places web service. Each method only describes one HTTP request: the Retrofit instance built
 * elsewhere turns it into a Call, and nothing is sent until that Call is executed or enqueued.
 * Most backend requests carry the session credential as an idToken query parameter, alongside
 * workspace, user, workgroup or place ids, and list requests page with limit and offset. The later
 * groups download workspace data straight into local database entity types for offline use, and
 * upload records created while offline.
 */
package com.brasazo.appstoenjoy.newappenterprise.restapi;

import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.MeasureEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.PlaceEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.TagEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.UserEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.relations.ChecklistCheckitems;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.relations.UserWorkspaces;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Alert;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Borrado;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Changed;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Checklist.CheckitemResource;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Checklist.ChecklistBody;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Checklist.ChecklistWaypointBody;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Comment;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Costs.Cost;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Costs.CostBody;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Costs.CostGroup;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Costs.CostType;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Costs.CostValue;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Costs.FixedCost;
import com.brasazo.appstoenjoy.newappenterprise.pojo.GoogleDetails.GoogleDetails;
import com.brasazo.appstoenjoy.newappenterprise.pojo.GooglePrediction.GooglePrediction;
import com.brasazo.appstoenjoy.newappenterprise.pojo.InsertResponse;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Measure.Measure;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Measure.MeasureBody;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Measure.MeasureUploadBody;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Measure.MeasureWaypoint;
import com.brasazo.appstoenjoy.newappenterprise.pojo.MobileVersion;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Offline.OfflineCompleteTask;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Offline.OfflineWaypoint;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Offline.PlacesBody;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Offline.WorkgroupData;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Place;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Respuesta;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Respuesta2;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Tag;
import com.brasazo.appstoenjoy.newappenterprise.pojo.UpdateWaypointBody;
import com.brasazo.appstoenjoy.newappenterprise.pojo.UserInfo;
import com.brasazo.appstoenjoy.newappenterprise.pojo.UserNotifications;
import com.brasazo.appstoenjoy.newappenterprise.pojo.UserPreferences;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Waypoint;
import com.brasazo.appstoenjoy.newappenterprise.pojo.WaypointsNumber;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Workgroup;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

public interface EndpointApi {

    /**
     * Interface fields are implicitly public static final, and because this is a compile-time
     * constant it can be concatenated inside the annotation values below, which accept only
     * constants.
     */
    String API_URL = "https://backend.example";

    /**
     * Registers a push token for the user named by userUuid. All three values travel in the query
     * string of a POST that has no body.
     */
    @POST(API_URL + "/v2/mobile/push/token")
    Call<Respuesta2> postFirebaseToken(
            @Query("userUuid") String userUuid,
            @Query("firebaseToken") String firebaseToken,
            @Query("idToken") String idToken);

    /**
     * With workgroupIds [3, 7], Retrofit sends workgroupIds[]=3 and workgroupIds[]=7 as two
     * separate parameters. An empty list sends no such parameter, and null drops it as well.
     */
    @GET(API_URL + "/v1/places")
    Call<List<Place>> getPlaces(
            @Query("workgroupIds[]") List<Integer> workgroupIds,
            @Query("idToken") String idToken);

    /**
     * Goes to the Google Places details service rather than the backend, so it takes an API key
     * instead of idToken. fields restricts which parts of the place come back, and sessionToken
     * groups this lookup with the autocomplete calls that produced placeId.
     */
    @GET("https://maps.googleapis.com/maps/api/place/details/json")
    Call<GoogleDetails> getGoogleDetails(
            @Query("key") String key,
            @Query("placeid") String placeId,
            @Query("fields") String fields,
            @Query("sessiontoken") String sessionToken);

    /**
     * Google Places autocomplete. Reusing one sessiontoken across these searches and the following
     * getGoogleDetails call ties them into a single session.
     */
    @GET("https://maps.googleapis.com/maps/api/place/autocomplete/json")
    Call<GooglePrediction> searchInGoogle(
            @Query("key") String key,
            @Query("input") String input,
            @Query("sessiontoken") String sessionToken);

    /**
     * The host is written out literally here instead of through API_URL, so this request does not
     * follow changes to that constant. offset and limit page through the alert list.
     */
    @GET("https://backend.example/v2/mobile/alerts")
    Call<List<Alert>> getAlerts(
            @Query("workspaceId") Integer workspaceId,
            @Query("userId") Integer userId,
            @Query("idToken") String idToken,
            @Query("offset") Integer offset,
            @Query("limit") Integer limit);


    /**
     * Each coordinate is sent as the decimal text of the Double, so 40.25 becomes "40.25". A null
     * coordinate is left out of the request rather than sent as zero.
     */
    @GET(API_URL + "/v1/searchPlace/latLon")
    Call<List<Place>> searchPlaceByLatLon(
            @Query("workspaceId") Integer workspaceId,
            @Query("latitude") Double latitude,
            @Query("longitude") Double longitude,
            @Query("idToken") String idToken);

    @GET(API_URL + "/v1/searchPlace/name")
    Call<List<Place>> searchPlaceByName(
            @Query("workspaceId") Integer workspaceId,
            @Query("name") String name,
            @Query("idToken") String idToken);

    /**
     * The Comment object is serialized into the request body by the configured converter. No
     * idToken query parameter is added here, so anything the server needs must be carried inside
     * Comment.
     */
    @POST(API_URL + "/v2/newComment")
    Call<Respuesta> createNewComment2(
            @Body Comment comment);

    /**
     * Returns the comments of one waypoint, keyed by waypointId.
     */
    @GET(API_URL + "/v2/comments")
    Call<List<Comment>> getCommentsV2(
            @Query("waypointId") Integer waypointId,
            @Query("idToken") String idToken);

    /**
     * workspaceId is a primitive int, so it is always sent. The other parameters are boxed types,
     * and Retrofit drops any of them that is null.
     */
    @POST(API_URL + "/v1/newPlace")
    Call<Respuesta2> createNewPlace(
            @Query("name") String name,
            @Query("latitude") Double latitude,
            @Query("longitude") Double longitude,
            @Query("workspaceId") int workspaceId,
            @Query("idToken") String idToken);

    /**
     * Deletion is sent as a POST with query parameters. Retrofit uses exactly the verb named in
     * the annotation, so the server route must accept POST here.
     */
    @POST(API_URL + "/v2/deleteComment")
    Call<Borrado> deleteComment(
            @Query("id") Integer id,
            @Query("idToken") String idToken);

    /**
     * This deletion goes out as a PUT, not a DELETE, with the waypoint id in the query string.
     */
    @PUT(API_URL + "/v1/deleteWaypoint")
    Call<Borrado> deleteWaypoint(
            @Query("id") Integer id,
            @Query("idToken") String idToken);

    /**
     * Takes the same parameters as getAllTags and differs only in path.
     */
    @GET(API_URL + "/v1/mobile/custom/tags")
    Call<List<Tag>> getCustomTags(
            @Query("idToken") String idToken,
            @Query("workspaceId") Integer workspaceId);

    @GET(API_URL + "/v1/mobile/all/tags")
    Call<List<Tag>> getAllTags(
            @Query("idToken") String idToken,
            @Query("workspaceId") Integer workspaceId);

    /**
     * The host is written out literally here instead of through API_URL, so this request does not
     * follow changes to that constant.
     */
    @GET("https://backend.example/v1/mobile/filter/workgroups")
    Call<List<Workgroup>> getFilterWorkgroups(
            @Query("idToken") String idToken,
            @Query("workspaceId") Integer workspaceId,
            @Query("userId") Integer userId);

    @GET(API_URL + "/v1/mobile/all/workspace/users")
    Call<List<UserInfo>> getFilterUsers(
            @Query("idToken") String idToken,
            @Query("workspaceId") Integer workspaceId);

    @GET(API_URL + "/v1/mobile/empty/places")
    Call<List<Place>> getEmptyPlaces(
            @Query("idToken") String idToken,
            @Query("workspaceId") Integer workspaceId);

    @GET(API_URL + "/v1/mobile/waypoint/workgroups/users")
    Call<List<UserInfo>> getWorkgroupsUsers(
            @Query("idToken") String idToken,
            @Query("waypointId") Integer waypointId);

    /**
     * Place list for one user within a workspace.
     */
    @GET(API_URL + "/v1/mobile/user/workspace/places")
    Call<List<Place>> getSearchPlaces(
            @Query("idToken") String idToken,
            @Query("workspaceId") Integer workspaceId,
            @Query("userId") Integer userId);

    /**
     * Six methods in this interface call this same path and differ only in which query parameters
     * they fill. Null lists and null dates are dropped, so callers can pass null for filters they
     * do not use. fromDate and toDate are plain strings, so their format is set by the caller.
     */
    @GET(API_URL + "/v1/mobile/offline/waypoints")
    Call<List<Waypoint>> getFilterWaypoints(
            @Query("idToken") String idToken,
            @Query("limit") Integer limit,
            @Query("offset") Integer offset,
            @Query("userId") Integer userId,
            @Query("tagIds[]") ArrayList<Integer> tagIds,
            @Query("userIds[]") ArrayList<Integer> usersIds,
            @Query("workgroupIds[]") ArrayList<Integer> workgroupsIds,
            @Query("placeIds[]") ArrayList<Integer> placesIds,
            @Query("fromDate") String fromDate,
            @Query("toDate") String toDate,
            @Query("workspaceId") Integer workspaceId);

    /**
     * The Java parameter userId is sent under the name taskUserId. completed is an Integer and
     * goes out as its decimal text.
     */
    @GET(API_URL + "/v1/mobile/offline/waypoints")
    Call<List<Waypoint>> getTaskWaypoints(
            @Query("idToken") String idToken,
            @Query("taskUserId") Integer userId,
            @Query("completed") Integer completed,
            @Query("workspaceId") Integer workspaceId,
            @Query("limit") Integer limit,
            @Query("offset") Integer offset);

    /**
     * Returns a WaypointsNumber count rather than a list, so no paging parameters are sent.
     */
    @GET(API_URL + "/v2/mobile/userWaypointsNumber")
    Call<WaypointsNumber> getNumberOfWaypoints(
            @Query("userId") Integer userId,
            @Query("idToken") String idToken,
            @Query("workspaceId") Integer workspaceId);

    /**
     * Same result type as getNumberOfWaypoints, but the count also depends on the completed value.
     */
    @GET(API_URL + "/v1/mobile/user/task/number")
    Call<WaypointsNumber> getNumberOfTasks(
            @Query("idToken") String idToken,
            @Query("userId") Integer userId,
            @Query("workspaceId") Integer workspaceId,
            @Query("completed") Integer completed);

    @POST(API_URL + "/v1/mobile/new/tag")
    Call<Respuesta2> createNewTag(
            @Query("idToken") String idToken,
            @Query("workspaceId") Integer workspaceId,
            @Query("tagName") String tagName);

    /**
     * The whole Waypoint is serialized as the body of a POST to the v3 route.
     */
    @POST(API_URL + "/v3/mobile/new/waypoint")
    Call<Respuesta2> createNewWaypoint(@Body Waypoint waypoint);

    @PUT(API_URL + "/v1/mobile/waypoint/update/data")
    Call<Respuesta2> updateWaypointData(@Body UpdateWaypointBody updateWaypointBody);

    /**
     * Both values go in the query string of a PUT that has no body.
     */
    @PUT(API_URL + "/v1/mobile/add/unit")
    Call<Respuesta2> addMeasureUnit(
            @Query("idToken") String idToken,
            @Query("measureId") Integer measureId);

    @GET(API_URL + "/v1/mobile/all/measures")
    Call<List<Measure>> getAllMeasures(
            @Query("idToken") String idToken,
            @Query("userId") Integer userId,
            @Query("workspaceId") Integer workspaceId);

    /**
     * Measures are selected by workgroup ids, each expanded into its own workgroupIds[] parameter.
     */
    @GET(API_URL + "/v1/mobile/workgroup/measures")
    Call<List<Measure>> getWorkgroupMeasures(
            @Query("idToken") String idToken,
            @Query("workgroupIds[]") ArrayList<Integer> workgroupIds);

    @GET(API_URL + "/v1/mobile/measure/data")
    Call<Measure> getMeasureData(
            @Query("measureId") Integer measureId,
            @Query("idToken") String idToken,
            @Query("userId") Integer userId);

    /**
     * Pages with limit and offset, whereas getMeasureWaypoints for the same measure sends no
     * paging parameters.
     */
    @GET(API_URL + "/v1/mobile/notNull/measure/waypoints")
    Call<List<MeasureWaypoint>> getNotNullMeasureWaypoints(
            @Query("idToken") String idToken,
            @Query("measureId") Integer measureId,
            @Query("limit") Integer limit,
            @Query("offset") Integer offset);

    @GET(API_URL + "/v1/mobile/measure/waypoints")
    Call<List<MeasureWaypoint>> getMeasureWaypoints(
            @Query("idToken") String idToken,
            @Query("measureId") Integer measureId);

    /**
     * Paged the same way as getNotNullMeasureWaypoints, using measureId, limit and offset.
     */
    @GET(API_URL + "/v2/mobile/get/cost/values")
    Call<List<CostValue>> getCostValues(
            @Query("idToken") String idToken,
            @Query("measureId") Integer measureId,
            @Query("limit") Integer limit,
            @Query("offset") Integer offset);

    /**
     * Sends the MeasureUploadBody as the body of a PUT.
     */
    @PUT(API_URL + "/v1/mobile/update/measure/values")
    Call<Respuesta2> updateMeasureValues(
            @Body MeasureUploadBody body);

    /**
     * A PUT of a CostBody. uploadCosts POSTs the same body type to a different path.
     */
    @PUT(API_URL + "/v1/mobile/update/cost/values")
    Call<Respuesta2> updateCosts(
            @Body CostBody costBody);

    /**
     * Keyed by idCheckItemWaypoint, sent under exactly that parameter name.
     */
    @GET(API_URL + "/v1/mobile/checkitem/resources")
    Call<List<CheckitemResource>> getCheckitemResources(
            @Query("idToken") String idToken,
            @Query("idCheckItemWaypoint") Integer idCheckItemWaypoint);

    /**
     * The only call here with no parameters at all, so it goes out without an idToken.
     */
    @GET(API_URL + "/v1/mobile/versions")
    Call<MobileVersion> getMobileVersion();


    @GET(API_URL + "/v2/mobile/cost/types")
    Call<List<CostType>> getCostTypes(
            @Query("idToken") String idToken,
            @Query("workspaceId") Integer workspaceId);

    /**
     * Combines workspace, waypoint and user ids in one query.
     */
    @GET(API_URL + "/v1/mobile/share/workgroups")
    Call<List<Workgroup>> getShareWorkgroups(
            @Query("idToken") String idToken,
            @Query("workspaceId") Integer workspaceId,
            @Query("waypointId") Integer waypointId,
            @Query("userId") Integer userId);

    /**
     * Every id in workgroups becomes its own workgroups[] parameter. An empty list sends none of
     * them.
     */
    @POST(API_URL + "/v1/mobile/share/waypoint")
    Call<Respuesta2> shareWaypoint(
            @Query("idToken") String idToken,
            @Query("waypointId") Integer waypointId,
            @Query("workgroups[]") ArrayList<Integer> workgroups);

    /**
     * Sends the long and short cost type names as two separate query parameters.
     */
    @POST(API_URL + "/v1/mobile/new/cost/type")
    Call<Respuesta2> createNewCostType(
            @Query("idToken") String idToken,
            @Query("workspaceId") Integer workspaceId,
            @Query("costTypeNameLong") String costTypeNameLong,
            @Query("costTypeNameShort") String costTypeNameShort);

    /**
     * A POST of a CostBody, while updateCosts sends the same type as a PUT.
     */
    @POST(API_URL + "/v1/mobile/add/costs")
    Call<Respuesta2> uploadCosts(
            @Body CostBody costBody);

    @GET(API_URL + "/v1/mobile/costs")
    Call<List<Cost>> getCosts(
            @Query("idToken") String idToken,
            @Query("costGroupId") Integer costGroupId);

    @GET(API_URL + "/v1/mobile/cost/groups")
    Call<List<CostGroup>> getCostGroups(
            @Query("idToken") String idToken,
            @Query("workspaceId") Integer workspaceId);

    @GET(API_URL + "/v1/mobile/fixed/costs")
    Call<List<FixedCost>> getFixedCosts(
            @Query("idToken") String idToken,
            @Query("workspaceId") Integer workspaceId);

    /**
     * The host is written out literally here instead of through API_URL. price and extraPrice are
     * Strings, so the caller chooses their formatting, and nothing in this declaration checks that
     * they are numeric.
     */
    @POST("https://backend.example/v1/mobile/new/cost")
    Call<Respuesta2> createCost(
            @Query("idToken") String idToken,
            @Query("costGroupId") Integer costGroupId,
            @Query("costTypeId") Integer costTypeId,
            @Query("costName") String costName,
            @Query("price") String price,
            @Query("extraPrice") String extraPrice);

    /**
     * The ChecklistBody is serialized into the request body.
     */
    @POST(API_URL + "/v1/mobile/create/checklist")
    Call<Respuesta2> createNewChecklist(
            @Body ChecklistBody checklistBody);

    @POST(API_URL + "/v1/mobile/new/checklist/waypoint")
    Call<Respuesta2> createNewChecklistWaypoint(
            @Body ChecklistWaypointBody checklistWaypointBody);

    /**
     * The host is written out literally here instead of through API_URL. Each uuid is expanded
     * into its own uuids[] parameter.
     */
    @POST("https://backend.example/v1/uploadResources")
    Call<Respuesta2> uploadResources(
            @Query("id") Integer id,
            @Query("uuids[]") List<String> uuids,
            @Query("idToken") String idToken);

    /**
     * Returns the notification settings of one user.
     */
    @GET(API_URL + "/v1/mobile/user/notifications")
    Call<UserNotifications> getUserNotifications(
            @Query("idToken") String idToken,
            @Query("userId") Integer userId);

    /**
     * Each setting is a separate Integer parameter. A null one is left out of the query rather
     * than sent with a value.
     */
    @PUT(API_URL + "/v1/mobile/update/user/notifications")
    Call<Respuesta2> updateUserNotifications(
            @Query("idToken") String idToken,
            @Query("id") Integer id,
            @Query("userId") Integer userId,
            @Query("newPost") Integer newPost,
            @Query("newCost") Integer newCost,
            @Query("newProduction") Integer newProduction,
            @Query("newComment") Integer newComment,
            @Query("assignedTask") Integer assignedTask,
            @Query("completedTask") Integer completedTask);

    /**
     * Reads the email preferences, which updateUserEmailPreferences writes on the same path with
     * PUT.
     */
    @GET(API_URL + "/v1/mobile/user/email/preferences")
    Call<UserPreferences> getUserEmailPreferences(
            @Query("idToken") String idToken,
            @Query("userId") Integer userId);

    /**
     * Sends the caller's limit along with the workspace and user, and returns a Respuesta2.
     */
    @GET(API_URL + "/v1/mobile/check/measure/limit")
    Call<Respuesta2> checkMeasureLimit(
            @Query("idToken") String idToken,
            @Query("workspaceId") Integer workspaceId,
            @Query("userId") Integer userId,
            @Query("limit") Integer limit);

    /**
     * Same parameters as checkMeasureLimit, sent to the cost route.
     */
    @GET(API_URL + "/v1/mobile/check/cost/limit")
    Call<Respuesta2> checkCostLimit(
            @Query("idToken") String idToken,
            @Query("workspaceId") Integer workspaceId,
            @Query("userId") Integer userId,
            @Query("limit") Integer limit);

    /**
     * Shares its path with getUserEmailPreferences. The verb is what separates the read from the
     * write.
     */
    @PUT(API_URL + "/v1/mobile/user/email/preferences")
    Call<Respuesta2> updateUserEmailPreferences(
            @Query("idToken") String idToken,
            @Query("userId") Integer userId,
            @Query("email") Integer email);

    /**
     * taskEmail is an Integer, sent as its decimal text.
     */
    @PUT(API_URL + "/v1/mobile/user/task/email/preferences")
    Call<Respuesta2> updateUserTaskEmailPreferences(
            @Query("idToken") String idToken,
            @Query("userId") Integer userId,
            @Query("taskEmail") Integer taskEmail);

    /**
     * A DELETE that carries only query parameters and no body.
     */
    @DELETE(API_URL + "/v1/mobile/deletePlace")
    Call<Respuesta2> deleteEmptyPlace(
            @Query("idToken") String idToken,
            @Query("placeId") Integer placeId);

    /**
     * Every value, including the email, travels in the query string of a POST.
     */
    @POST(API_URL + "/v1/mobile/new/user")
    Call<Respuesta2> createUser(
            @Query("idToken") String idToken,
            @Query("uuid") String uuid,
            @Query("userName") String userName,
            @Query("email") String email);

    /**
     * Addresses the user by userUuid and returns Changed. deleteAppToken below addresses the user
     * by numeric userId instead.
     */
    @PUT(API_URL + "/v1/removeAppToken")
    Call<Changed> removeAppToken(
            @Query("userUuid") String userUuid,
            @Query("idToken") String idToken);

    /**
     * The Java parameter useruuid is sent under the name userUuid.
     */
    @PUT(API_URL + "/v1/updateAppToken")
    Call<Changed> setUserAppToken(
            @Query("userUuid") String useruuid,
            @Query("idToken") String idToken,
            @Query("token") String token);

    /**
     * Names both the user id and the specific firebaseToken to remove.
     */
    @DELETE(API_URL + "/v1/mobile/remove/token")
    Call<Respuesta2> deleteAppToken(
            @Query("userId") Integer userId,
            @Query("firebaseToken") String firebaseToken,
            @Query("idToken") String idToken);

    /**
     * POST of a MeasureBody to the v2 measure route.
     */
    @POST(API_URL + "/v2/mobile/add/measure/waypoints")
    Call<Respuesta2> uploadMeasureWaypoints(
        @Body MeasureBody measureBody);

    /**
     * Uses the shared offline waypoints path, filtered by place and workgroup lists and paged with
     * limit and offset.
     */
    @GET(API_URL + "/v1/mobile/offline/waypoints")
    Call<List<Waypoint>> getWaypointsData(
            @Query("idToken") String idToken,
            @Query("placeIds[]") ArrayList<Integer> placeIds,
            @Query("workgroupIds[]") ArrayList<Integer> workgroupIds,
            @Query("limit") Integer limit,
            @Query("offset") Integer offset);

    /**
     * Sends waypointId and workgroupId as a pair and returns Borrado.
     */
    @POST(API_URL + "/v1/delete/workgroup/waypoint")
    Call<Borrado> deleteGroupPost(
            @Query("idToken") String idToken,
            @Query("waypointId") Integer waypointId,
            @Query("workgroupId") Integer workgroupId);


    /**
     * Uses the shared waypoints path again, filtered by the userIds[] list and paged with limit
     * and offset.
     */
    @GET(API_URL + "/v1/mobile/offline/waypoints")
    Call<List<Waypoint>> getUserWaypoints(
            @Query("idToken") String idToken,
            @Query("userId") Integer userId,
            @Query("workspaceId") Integer workspaceId,
            @Query("userIds[]") ArrayList<Integer> userIds,
            @Query("limit") Integer limit,
            @Query("offset") Integer offset);

    /**
     * The response is parsed straight into UserEntity, a local database entity, so that class's
     * fields must match the response JSON for the converter to fill them.
     */
    @GET(API_URL + "/v1/mobile/offline/workgroups/users/data")
    Call<List<UserEntity>> getUserWorkgroups(
            @Query("idToken") String idToken,
            @Query("userId") Integer userId,
            @Query("workspaceIds[]") ArrayList<Integer> workspaceIds);

    /**
     * Uses the shared waypoints path, selected by waypointId together with the isResponseTask
     * Integer.
     */
    @GET(API_URL + "/v1/mobile/offline/waypoints")
    Call<List<Waypoint>> getResponseWaypoint(
            @Query("idToken") String idToken,
            @Query("waypointId") Integer waypointId,
            @Query("isResponseTask") Integer isResponseTask);

    /**
     * The smallest request on the shared waypoints path, carrying only waypointId and idToken.
     */
    @GET(API_URL + "/v1/mobile/offline/waypoints")
    Call<List<Waypoint>> getNotificationWaypointData(
            @Query("waypointId") Integer waypointId,
            @Query("idToken") String idToken);

            /* Data sync */

    @GET(API_URL + "/v1/mobile/offline/workgroups/data")
    Call<List<WorkgroupData>> getWorkgroupsData(
            @Query("idToken") String idToken,
            @Query("userId") Integer userId,
            @Query("workspaceIds[]") ArrayList<Integer> workspaceIds);

    /**
     * Parsed directly into TagEntity, so changes to that entity also change how this response is
     * read.
     */
    @GET(API_URL + "/v1/mobile/offline/tags/data")
    Call<List<TagEntity>> getTagsData(
            @Query("idToken") String idToken,
            @Query("workspaceIds[]") ArrayList<Integer> workspaceIds);

    /**
     * The result type is the ChecklistCheckitems relation, so checklists arrive already paired
     * with their items.
     */
    @GET(API_URL + "/v1/mobile/offline/checklist/data")
    Call<List<ChecklistCheckitems>> getChecklistData(
            @Query("idToken") String idToken,
            @Query("workspaceIds[]") ArrayList<Integer> workspaceIds);

    /**
     * Unlike the other sync requests, this one filters by workgroup ids rather than workspace ids.
     */
    @GET(API_URL + "/v1/mobile/offline/measures/data")
    Call<List<MeasureEntity>> getMeasuresData(
            @Query("idToken") String idToken,
            @Query("workgroupIds[]") ArrayList<Integer> workgroupIds);

    /**
     * Parsed directly into PlaceEntity for the local database.
     */
    @GET(API_URL + "/v1/mobile/offline/places/data")
    Call<List<PlaceEntity>> getPlacesData(
            @Query("idToken") String idToken,
            @Query("workspaceIds[]") ArrayList<Integer> workspaceIds);

    /**
     * Looks the user up by uuid rather than numeric id and returns the UserWorkspaces relation.
     */
    @GET(API_URL + "/v1/mobile/offline/user/data")
    Call<UserWorkspaces> getUserData(
            @Query("idToken") String idToken,
            @Query("uuid") String uuid);

    /* Send Data (offline) */

    @POST(API_URL + "/v1/mobile/offline/create/places")
    Call<InsertResponse> uploadOfflinePlaces(
            @Body PlacesBody body);

    /**
     * A waypoint created offline is sent as an OfflineWaypoint body. The reply is Respuesta2,
     * unlike the places upload, which returns InsertResponse.
     */
    @POST(API_URL + "/v1/mobile/offline/create/waypoint")
    Call<Respuesta2> uploadOfflineWaypoint(
            @Body OfflineWaypoint waypoint);

    /**
     * Completion of a task made offline is sent as an OfflineCompleteTask body.
     */
    @POST(API_URL + "/v1/mobile/offline/complete/task")
    Call<Respuesta2> uploadOfflineTask(
            @Body OfflineCompleteTask task);

}
