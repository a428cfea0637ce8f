// Part of the backend stand-in (see Backend): places, posts (waypoints) with their resources, check items and
// tasks, comments, tags, checklists and alerts.
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static stub.backend.Backend.arr;
import static stub.backend.Backend.b;
import static stub.backend.Backend.borrado;
import static stub.backend.Backend.i;
import static stub.backend.Backend.ints;
import static stub.backend.Backend.iso;
import static stub.backend.Backend.obj;
import static stub.backend.Backend.overlaps;
import static stub.backend.Backend.page;
import static stub.backend.Backend.pick;
import static stub.backend.Backend.respuesta;
import static stub.backend.Backend.s;
import static stub.backend.Backend.without;

final class Posts {

    static void register(Backend b) {
        // ---- places ----
        b.on("GET /v1/mobile/empty/places", r -> {
            int workspaceId = r.need("workspaceId");
            return arr(b.all("places", p -> i(p, "workspaceId") == workspaceId && b(p, "active") && !hasPosts(b, p))
                    .map(Posts::place));
        });

        b.on("DELETE /v1/mobile/deletePlace", r -> {
            JsonObject place = b.get("places", r.need("placeId"));
            if (hasPosts(b, place)) return respuesta(2);
            place.addProperty("active", false);
            return respuesta(1);
        });

        b.on("GET /v1/mobile/user/workspace/places", r -> {
            int workspaceId = r.need("workspaceId");
            return arr(b.all("places", p -> i(p, "workspaceId") == workspaceId && b(p, "active"))
                    .map(Posts::place));
        });

        b.on("GET /v1/mobile/offline/places/data", r -> {
            List<Integer> workspaceIds = r.ids("workspaceIds");
            return arr(b.all("places", p -> workspaceIds.contains(i(p, "workspaceId"))).map(p -> {
                JsonObject place = without(p, "name");
                place.add("placeName", p.get("name"));
                return place;
            }));
        });

        // Places made offline, stored in the order sent under consecutive new ids.
        b.on("POST /v1/mobile/offline/create/places", r -> {
            JsonArray places = r.body.getAsJsonArray("places");
            int firstId = 0;
            for (JsonElement e : places) {
                JsonObject p = e.getAsJsonObject();
                int id = i(b.insert("places", obj("name", s(p, "placeName"), "latitude", p.get("latitude"), "longitude", p.get("longitude"),
                        "workspaceId", i(p, "workspaceId"), "active", true)), "id");
                if (firstId == 0) firstId = id;
            }
            return obj("firstId", firstId, "quantity", places.size());
        });

        // ---- posts: one route for every list; each parameter present narrows it ----
        b.on("GET /v1/mobile/offline/waypoints", r -> {
            Integer waypointId = r.num("waypointId"), response = r.num("isResponseTask"), workspaceId = r.num("workspaceId");
            Integer taskUserId = r.num("taskUserId"), completed = r.num("completed"), userId = r.num("userId");
            List<Integer> places = r.ids("placeIds"), groups = r.ids("workgroupIds"), tags = r.ids("tagIds"), users = r.ids("userIds");
            String from = date(r.str("fromDate")), to = date(r.str("toDate"));
            Stream<JsonObject> posts = b.all("waypoints", w -> !b(w, "deleted")
                    && (waypointId == null || i(w, "id") == waypointId)
                    && (response != null ? b(w, "isResponseTask") == (response == 1) : waypointId != null || !b(w, "isResponseTask"))
                    && (workspaceId == null || i(w, "workspaceId") == workspaceId)
                    && (taskUserId == null || isTask(b, w, taskUserId, completed))
                    && (places.isEmpty() || places.contains(i(w, "placeId")))
                    && (groups.isEmpty() || overlaps(groups, ints(w, "workgroupIds")))
                    && (tags.isEmpty() || overlaps(tags, ints(w, "tagIds")))
                    && (users.isEmpty() || users.contains(i(w, "createdBy")))
                    && (from == null || s(w, "createdAt").substring(0, 10).compareTo(from) >= 0)
                    && (to == null || s(w, "createdAt").substring(0, 10).compareTo(to) <= 0)
                    && (userId == null || taskUserId != null || i(w, "createdBy") == userId || overlaps(b.groupsOf(userId), ints(w, "workgroupIds"))));
            return arr(page(posts.sorted(Backend::newestFirst), r).map(w -> waypoint(b, w)));
        });

        b.on("GET /v2/mobile/userWaypointsNumber", r -> {
            int userId = r.need("userId"), workspaceId = r.need("workspaceId");
            return obj("waypointsNumber", b.all("waypoints", w -> !b(w, "deleted") && !b(w, "isResponseTask")
                    && i(w, "createdBy") == userId && i(w, "workspaceId") == workspaceId).count());
        });

        b.on("GET /v1/mobile/user/task/number", r -> {
            int userId = r.need("userId"), workspaceId = r.need("workspaceId");
            return obj("waypointsNumber", b.all("waypoints", w -> !b(w, "deleted") && i(w, "workspaceId") == workspaceId
                    && isTask(b, w, userId, r.num("completed"))).count());
        });

        b.on("POST /v1/mobile/offline/create/waypoint", r -> {
            createPost(b, r.body, false, split(s(r.body, "workgroupIds")));
            return respuesta(1);
        });

        // Completes a task; the answer post goes to the task post's workgroups.
        b.on("POST /v1/mobile/offline/complete/task", r -> {
            JsonObject task = b.get("tasks", i(r.body, "taskId"));
            task.addProperty("completed", true);
            task.addProperty("completedDate", iso(s(r.body, "completeDate")));
            if (r.body.has("responseWaypoint")) {
                JsonObject taskPost = b.get("waypoints", i(r.body, "waypointTaskId"));
                task.addProperty("responseWaypointId", i(createPost(b, r.body.getAsJsonObject("responseWaypoint"), true, ints(taskPost, "workgroupIds").stream()), "id"));
            }
            return respuesta(1);
        });

        // New text and custom tags (the app edits only those: the post keeps its others, such as its type); a user
        // sets or moves the task, none removes a task not yet completed.
        b.on("PUT /v1/mobile/waypoint/update/data", r -> {
            JsonObject post = b.get("waypoints", i(r.body, "waypointId"));
            post.add("text", r.body.get("text"));
            if (r.body.has("tagIds")) post.add("tagIds", arr(Stream.concat(ints(post, "tagIds").stream()
                    .filter(t -> !b(b.get("tags", t), "customTag")), ints(r.body, "tagIds").stream())));
            JsonObject task = taskOf(b, post);
            if (r.body.has("userTaskId")) {
                if (task == null) task = b.insert("tasks", obj("waypointId", i(post, "id"), "completed", false));
                task.add("userTaskId", r.body.get("userTaskId"));
                if (r.body.has("taskDate")) task.addProperty("expireDate", iso(s(r.body, "taskDate")));
                post.addProperty("haveTask", true);
            } else if (task != null && !b(task, "completed")) {
                b.remove("tasks", t -> i(t, "waypointId") == i(post, "id"));
                post.addProperty("haveTask", false);
            }
            return respuesta(1);
        });

        b.on("PUT /v1/deleteWaypoint", r -> {
            b.get("waypoints", r.need("id")).addProperty("deleted", true);
            return borrado();
        });

        b.on("POST /v1/delete/workgroup/waypoint", r -> {
            JsonObject post = b.get("waypoints", r.need("waypointId"));
            int groupId = r.need("workgroupId");
            post.add("workgroupIds", arr(ints(post, "workgroupIds").stream().filter(g -> g != groupId)));
            return borrado();
        });

        // The caller's workgroups of the post's workspace that don't have it yet (the workspaceId sent is the one selected).
        b.on("GET /v1/mobile/share/workgroups", r -> {
            JsonObject post = b.get("waypoints", r.need("waypointId"));
            List<Integer> has = ints(post, "workgroupIds");
            List<Integer> own = Accounts.ownGroups(b, r.need("userId"), Collections.singletonList(i(post, "workspaceId")));
            return arr(b.all("workgroups", g -> own.contains(i(g, "id")) && !has.contains(i(g, "id"))).map(Accounts::workgroup));
        });

        b.on("POST /v1/mobile/share/waypoint", r -> {
            JsonObject post = b.get("waypoints", r.need("waypointId"));
            List<Integer> groups = ints(post, "workgroupIds");
            r.ids("workgroups").stream().filter(g -> !groups.contains(g)).forEach(groups::add);
            post.add("workgroupIds", arr(groups.stream()));
            return respuesta(1);
        });

        // ---- comments ----
        b.on("GET /v2/comments", r -> {
            int waypointId = r.need("waypointId");
            return arr(b.all("comments", c -> i(c, "waypointId") == waypointId).sorted(Backend::newestFirst)
                    .map(c -> without(c, "userName")).peek(c -> c.addProperty("userName", b.userName(i(c, "createdBy")))));
        });

        b.on("POST /v2/newComment", r -> {
            b.get("waypoints", i(r.body, "waypointId"));
            JsonObject comment = b.insert("comments", without(r.body, "idToken", "id", "userName"));
            return obj("respuesta", arr(Stream.of(i(comment, "id"))));
        });

        b.on("POST /v2/deleteComment", r -> {
            int id = r.need("id");
            b.remove("comments", c -> i(c, "id") == id);
            return borrado();
        });

        // ---- tags: the defaults have no workspace, custom ones belong to one ----
        b.on("GET /v1/mobile/all/tags", r -> {
            int workspaceId = r.need("workspaceId");
            return arr(b.all("tags", t -> !b(t, "deleted") && (!t.has("workspaceId") || i(t, "workspaceId") == workspaceId)).map(Posts::tag));
        });

        b.on("GET /v1/mobile/custom/tags", r -> {
            int workspaceId = r.need("workspaceId");
            return arr(b.all("tags", t -> !b(t, "deleted") && b(t, "customTag") && i(t, "workspaceId") == workspaceId).map(Posts::tag));
        });

        b.on("POST /v1/mobile/new/tag", r -> respuesta(i(b.insert("tags",
                obj("tagName", r.str("tagName"), "workspaceId", r.need("workspaceId"), "customTag", true, "deleted", false)), "id")));

        b.on("GET /v1/mobile/offline/tags/data", r -> {
            List<Integer> workspaceIds = r.ids("workspaceIds");
            return arr(b.all("tags", t -> t.has("workspaceId") && workspaceIds.contains(i(t, "workspaceId"))));
        });

        // ---- checklists ----
        b.on("POST /v1/mobile/create/checklist", r -> {
            int id = i(b.insert("checklists", obj("checklistName", s(r.body, "checklistName"), "idWorkspace", i(r.body, "workspaceId"), "deleted", false)), "id");
            for (JsonElement name : r.body.getAsJsonArray("checkItemNames")) {
                b.insert("checkitems", obj("checkitemName", name, "idChecklist", id, "deleted", false));
            }
            return respuesta(id);
        });

        b.on("GET /v1/mobile/offline/checklist/data", r -> {
            List<Integer> workspaceIds = r.ids("workspaceIds");
            return arr(b.all("checklists", c -> workspaceIds.contains(i(c, "idWorkspace"))).map(c ->
                    obj("checklist", c, "checkitems", arr(b.all("checkitems", item -> i(item, "idChecklist") == i(c, "id"))))));
        });

        b.on("GET /v1/mobile/checkitem/resources", r -> arr(strings(b.get("waypointCheckitems", r.need("idCheckItemWaypoint")), "uuids")
                .stream().map(uuid -> obj("resourceUuid", uuid))));

        // ---- alerts: others' posts in the caller's workgroups of the workspace, newest first ----
        b.on("GET /v2/mobile/alerts", r -> {
            int userId = r.need("userId");
            List<Integer> own = Accounts.ownGroups(b, userId, Collections.singletonList(r.need("workspaceId")));
            Stream<JsonObject> posts = b.all("waypoints", w -> !b(w, "deleted") && !b(w, "isResponseTask")
                    && i(w, "createdBy") != userId && overlaps(own, ints(w, "workgroupIds")));
            return arr(page(posts.sorted(Backend::newestFirst), r).map(w -> obj("userName", b.userName(i(w, "createdBy")), "createdAt", s(w, "createdAt"),
                    "groupNames", arr(b.all("workgroups", g -> own.contains(i(g, "id")) && ints(w, "workgroupIds").contains(i(g, "id")))
                            .map(g -> pick(g, "workgroupName"))),
                    "waypointData", waypoint(b, w))));
        });
    }

    /** A place as pojo.Place reads it. */
    private static JsonObject place(JsonObject p) {
        return pick(p, "id", "name", "latitude", "longitude", "workspaceId");
    }

    private static boolean hasPosts(Backend b, JsonObject place) {
        return b.all("waypoints", w -> !b(w, "deleted") && i(w, "placeId") == i(place, "id")).findAny().isPresent();
    }

    private static String date(String text) {
        return text == null || text.equals("null") ? null : text;
    }

    private static JsonObject taskOf(Backend b, JsonObject post) {
        return b.all("tasks", t -> i(t, "waypointId") == i(post, "id")).findFirst().orElse(null);
    }

    /** Whether post carries a task of userId (completed or not, when completed is 1 or 0). */
    private static boolean isTask(Backend b, JsonObject post, int userId, Integer completed) {
        JsonObject task = taskOf(b, post);
        return task != null && i(task, "userTaskId") == userId && (completed == null || b(task, "completed") == (completed == 1));
    }

    /** A tag as pojo.Tag reads it (customTag a number). */
    private static JsonObject tag(JsonObject t) {
        JsonObject o = without(t, "deleted");
        o.addProperty("customTag", b(t, "customTag") ? 1 : 0);
        return o;
    }

    /** Stores a post sent as pojo.Offline.OfflineWaypoint, with its resources, check items and task. */
    private static JsonObject createPost(Backend b, JsonObject o, boolean response, Stream<Integer> workgroupIds) {
        JsonObject post = b.insert("waypoints", obj("uuid", s(o, "waypointUuid"), "placeId", i(o, "placeId"), "workspaceId", i(o, "workspaceId"),
                "createdBy", i(o, "createdBy"), "createdAt", iso(s(o, "createdAt")), "text", s(o, "text"), "createLocation", s(o, "createLocation"),
                "audioFile", o.has("audioFile") ? s(o, "audioFile") : " ", "resources", i(o, "resources"), "isChecklist", i(o, "isChecklist"),
                "fromMobile", 1, "haveTask", i(o, "haveTask") == 1, "isResponseTask", response, "deleted", false,
                "workgroupIds", arr(workgroupIds),
                "tagIds", arr(split(s(o, "tagIds"))), "measureIds", arr(split(s(o, "measureIds")))));
        int id = i(post, "id");
        List<String> uuids = strings(o, "resourceUuids");
        for (int k = 0; k < uuids.size(); k++) b.insert("resources", obj("waypointId", id, "resourceUuid", uuids.get(k), "pos", 10 * (k + 1)));
        if (o.has("checkitems")) {
            for (JsonElement e : o.getAsJsonArray("checkitems")) {
                JsonObject c = e.getAsJsonObject();
                b.insert("waypointCheckitems", obj("waypointId", id, "idCheckitem", i(c, "idCheckitem"), "name", s(b.get("checkitems", i(c, "idCheckitem")), "checkitemName"),
                        "conforme", i(c, "conforme"), "amount", c.get("amount"), "text", s(c, "text"), "resources", i(c, "resources"),
                        "uuids", arr(strings(c, "resourceUuids").stream())));
            }
        }
        if (i(o, "haveTask") == 1) {
            b.insert("tasks", obj("waypointId", id, "userTaskId", i(o, "userTaskId"), "expireDate", iso(s(o, "expireDate")), "completed", false));
        }
        return post;
    }

    /** The ids of a comma list such as "3,4" or " 1,2" (" " for none). */
    private static Stream<Integer> split(String list) {
        return list == null ? Stream.empty() : Stream.of(list.split(",")).map(String::trim).filter(x -> !x.isEmpty()).map(Integer::valueOf);
    }

    private static List<String> strings(JsonObject o, String key) {
        List<String> list = new ArrayList<>();
        if (o.has(key) && o.get(key).isJsonArray()) o.getAsJsonArray(key).forEach(e -> list.add(e.getAsString()));
        return list;
    }

    /** A post as pojo.Waypoint reads it, with its place, author, tags, resources, check items, comment count and task. */
    private static JsonObject waypoint(Backend b, JsonObject w) {
        int id = i(w, "id");
        JsonObject o = without(w, "deleted");
        JsonObject author = b.get("users", i(w, "createdBy"));
        o.add("userName", author.get("userName"));
        o.add("email", author.get("email"));
        o.add("placeName", b.get("places", i(w, "placeId")).get("name"));
        o.addProperty("nComments", b.all("comments", c -> i(c, "waypointId") == id).count());
        List<Integer> tagIds = ints(w, "tagIds");
        o.add("tags", arr(b.all("tags", t -> tagIds.contains(i(t, "id"))).map(Posts::tag)));
        o.add("resourcesList", arr(b.all("resources", x -> i(x, "waypointId") == id).sorted((x, y) -> i(x, "pos") - i(y, "pos"))));
        o.add("checkitems", arr(b.all("waypointCheckitems", x -> i(x, "waypointId") == id)));
        JsonObject task = taskOf(b, w);
        if (task != null) {
            o.addProperty("taskId", i(task, "id"));
            for (String key : new String[]{"userTaskId", "expireDate", "completed", "completedDate", "responseWaypointId"}) {
                if (task.has(key)) o.add(key, task.get(key));
            }
            o.addProperty("userTaskName", b.userName(i(task, "userTaskId")));
        }
        return o;
    }
}
