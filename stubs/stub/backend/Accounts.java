// Part of the backend stand-in (see Backend): app version, users, workspaces, workgroups, push tokens,
// notification and e-mail preferences.
package stub.backend;

import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import static stub.backend.Backend.arr;
import static stub.backend.Backend.b;
import static stub.backend.Backend.i;
import static stub.backend.Backend.ints;
import static stub.backend.Backend.obj;
import static stub.backend.Backend.pick;
import static stub.backend.Backend.respuesta;
import static stub.backend.Backend.without;

public final class Accounts {

    private static final String[] NOTIFICATIONS = {"newPost", "newCost", "newProduction", "newComment", "assignedTask", "completedTask"};
    private static Backend running;

    /** For tests (no route tells it): the push tokens the last started stand-in holds for the user. */
    public static List<String> pushTokens(int userId) {
        synchronized (running) {
            return running.all("pushTokens", t -> i(t, "userId") == userId).map(t -> Backend.s(t, "firebaseToken")).collect(Collectors.toList());
        }
    }

    static void register(Backend b) {
        running = b;
        b.open("GET /v1/mobile/versions", r -> b.data.get("version"));

        // The real service creates the user of a valid token, so the token's uid must be the uuid registered.
        b.open("POST /v1/mobile/new/user", r -> {
            String uuid = r.str("uuid");
            if (uuid == null || !uuid.equals(Backend.tokenUid(r))) throw new Backend.Status(401, "Invalid ID token");
            if (b.find("users", "uuid", uuid) == null) {
                b.insert("users", obj("uuid", uuid, "userName", r.str("userName"), "email", r.str("email"), "periodicReport", false, "taskEmail", false));
            }
            return respuesta(1);
        });

        b.on("GET /v1/mobile/offline/user/data", r -> {
            JsonObject user = b.find("users", "uuid", String.valueOf(r.str("uuid")));
            if (user == null) throw new Backend.Status(404, "No user " + r.str("uuid"));
            int userId = i(user, "id");
            return obj("user", userEntity(user), "workspaces", arr(b.all("workspaces", w -> ints(w, "userIds").contains(userId)).map(w -> {
                JsonObject workspace = without(w, "userIds", "authorizedIds", "premium");
                workspace.addProperty("companyAdmin", i(b.get("companies", i(w, "companyId")), "adminId"));
                workspace.addProperty("authorized", ints(w, "authorizedIds").contains(userId));
                return workspace;
            })));
        });

        // The caller's workgroups in the workspaces, and the users in them with their workgroup ids among those.
        b.on("GET /v1/mobile/offline/workgroups/users/data", r -> {
            List<Integer> groups = ownGroups(b, r.need("userId"), r.ids("workspaceIds"));
            return arr(b.all("users").map(u -> {
                JsonObject user = userEntity(u);
                user.add("workgroupIds", arr(b.groupsOf(i(u, "id")).stream().filter(groups::contains)));
                return user;
            }).filter(u -> u.getAsJsonArray("workgroupIds").size() > 0));
        });

        b.on("GET /v1/mobile/offline/workgroups/data", r -> {
            List<Integer> groups = ownGroups(b, r.need("userId"), r.ids("workspaceIds"));
            return arr(b.all("workgroups", g -> groups.contains(i(g, "id"))).map(g -> without(g, "userIds")));
        });

        b.on("GET /v1/mobile/filter/workgroups", r -> {
            List<Integer> groups = ownGroups(b, r.need("userId"), Collections.singletonList(r.need("workspaceId")));
            return arr(b.all("workgroups", g -> groups.contains(i(g, "id"))).map(Accounts::workgroup));
        });

        b.on("GET /v1/mobile/all/workspace/users", r -> {
            List<Integer> members = ints(b.get("workspaces", r.need("workspaceId")), "userIds");
            return arr(b.all("users", u -> members.contains(i(u, "id"))).map(Accounts::userInfo));
        });

        b.on("GET /v1/mobile/waypoint/workgroups/users", r -> {
            List<Integer> groups = ints(b.get("waypoints", r.need("waypointId")), "workgroupIds");
            return arr(b.all("users", u -> Backend.overlaps(b.groupsOf(i(u, "id")), groups)).map(Accounts::userInfo));
        });

        b.on("POST /v2/mobile/push/token", r -> {
            JsonObject user = b.find("users", "uuid", String.valueOf(r.str("userUuid")));
            if (user == null) throw new Backend.Status(404, "No user " + r.str("userUuid"));
            String token = r.str("firebaseToken");
            b.remove("pushTokens", t -> token.equals(Backend.s(t, "firebaseToken")));
            b.insert("pushTokens", obj("userId", i(user, "id"), "firebaseToken", token));
            return respuesta(1);
        });

        b.on("DELETE /v1/mobile/remove/token", r -> {
            int userId = r.need("userId");
            b.remove("pushTokens", t -> i(t, "userId") == userId && String.valueOf(r.str("firebaseToken")).equals(Backend.s(t, "firebaseToken")));
            return respuesta(1);
        });

        // One row per user, made with every notification on when first asked for.
        b.on("GET /v1/mobile/user/notifications", r -> {
            int userId = r.need("userId");
            return b.all("notifications", n -> i(n, "userId") == userId).findFirst().orElseGet(() -> {
                JsonObject row = obj("userId", userId);
                for (String key : NOTIFICATIONS) row.addProperty(key, true);
                return b.insert("notifications", row);
            });
        });

        b.on("PUT /v1/mobile/update/user/notifications", r -> {
            JsonObject row = b.get("notifications", r.need("id"));
            for (String key : NOTIFICATIONS) if (r.num(key) != null) row.addProperty(key, r.num(key) == 1);
            return respuesta(1);
        });

        b.on("GET /v1/mobile/user/email/preferences", r -> {
            JsonObject user = b.get("users", r.need("userId"));
            return obj("periodicReport", b(user, "periodicReport"), "taskEmail", b(user, "taskEmail"));
        });

        b.on("PUT /v1/mobile/user/email/preferences", r -> {
            b.get("users", r.need("userId")).addProperty("periodicReport", r.need("email") == 1);
            return respuesta(1);
        });

        b.on("PUT /v1/mobile/user/task/email/preferences", r -> {
            b.get("users", r.need("userId")).addProperty("taskEmail", r.need("taskEmail") == 1);
            return respuesta(1);
        });
    }

    /** The ids of userId's workgroups in the given workspaces. */
    static List<Integer> ownGroups(Backend b, int userId, List<Integer> workspaceIds) {
        Set<Integer> own = b.groupsOf(userId);
        return b.all("workgroups", g -> own.contains(i(g, "id")) && workspaceIds.contains(i(g, "workspaceId")))
                .map(g -> i(g, "id")).collect(Collectors.toList());
    }

    /** A workgroup as pojo.Workgroup reads it (haveMap a number). */
    static JsonObject workgroup(JsonObject g) {
        JsonObject o = pick(g, "id", "workgroupName", "workspaceId");
        o.addProperty("haveMap", b(g, "haveMap") ? 1 : 0);
        return o;
    }

    static JsonObject userEntity(JsonObject u) {
        return pick(u, "id", "uuid", "email", "userName", "blobName");
    }

    static JsonObject userInfo(JsonObject u) {
        return pick(u, "id", "userName", "email");
    }
}
