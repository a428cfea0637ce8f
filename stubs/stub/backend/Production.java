// Part of the backend stand-in (see Backend): measures (production) with their points, costs, cost types, cost
// groups, cost values, fixed costs, and the free plan's limits.
package stub.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

import static stub.backend.Backend.amount;
import static stub.backend.Backend.arr;
import static stub.backend.Backend.b;
import static stub.backend.Backend.d;
import static stub.backend.Backend.i;
import static stub.backend.Backend.ints;
import static stub.backend.Backend.iso;
import static stub.backend.Backend.obj;
import static stub.backend.Backend.page;
import static stub.backend.Backend.pick;
import static stub.backend.Backend.respuesta;
import static stub.backend.Backend.s;
import static stub.backend.Backend.without;

/**
 * Registers route handlers on the given Backend that read, insert and update JSON rows in its
 * measure, measure point, cost type, cost group, cost, cost value and fixed cost tables, answering
 * writes with respuesta(1). Measure replies add the workgroup name, admin id, an authorized flag
 * and the sums of point totals and priced cost values. The two limit routes answer 1 for a premium
 * workspace; otherwise they count the user's distinct entries made today in that workspace and
 * answer 1 below the requested limit, else 2.
 */
final class Production {

    static void register(Backend b) {
        // ---- measures ----
        b.on("GET /v1/mobile/all/measures", r -> {
            int userId = r.need("userId");
            List<Integer> own = Accounts.ownGroups(b, userId, Collections.singletonList(r.need("workspaceId")));
            return arr(b.all("measures", m -> !b(m, "deleteMeasure") && own.contains(i(m, "workgroupId")))
                    .sorted((x, y) -> i(x, "workgroupId") != i(y, "workgroupId") ? i(x, "workgroupId") - i(y, "workgroupId") : i(x, "id") - i(y, "id"))
                    .map(m -> measure(b, m, userId)));
        });

        b.on("GET /v1/mobile/measure/data", r -> measure(b, b.get("measures", r.need("measureId")), r.need("userId")));

        b.on("GET /v1/mobile/offline/measures/data", r -> {
            List<Integer> groups = r.ids("workgroupIds");
            return arr(b.all("measures", m -> groups.contains(i(m, "workgroupId"))).map(m -> pick(m, "id", "measureName", "workgroupId", "deleteMeasure")));
        });

        b.on("GET /v1/mobile/measure/waypoints", r -> {
            int measureId = r.need("measureId");
            return arr(b.all("measureWaypoints", p -> i(p, "measureId") == measureId));
        });

        // One point per coordinate, pos initpos + 10, + 20, ...; the entry's total goes on its first point.
        b.on("POST /v2/mobile/add/measure/waypoints", r -> {
            int measureId = i(r.body, "measureId");
            b.get("measures", measureId);
            int k = 0;
            for (JsonElement e : r.body.getAsJsonArray("coordinates")) {
                JsonObject c = e.getAsJsonObject();
                b.insert("measureWaypoints", obj("measureId", measureId, "latitude", c.get("latitude"), "longitude", c.get("longitude"),
                        "altitude", c.get("altitude"), "createdAt", iso(s(c, "createdAt")), "pos", i(r.body, "initpos") + 10 * ++k,
                        "byHand", i(r.body, "byHand"), "total", k == 1 ? r.body.get("total") : null, "comment", k == 1 ? s(r.body, "comment") : null,
                        "createdBy", i(r.body, "createdBy")));
            }
            return respuesta(1);
        });

        b.on("PUT /v1/mobile/update/measure/values", r -> {
            for (JsonElement e : r.body.getAsJsonArray("measures")) {
                JsonObject value = e.getAsJsonObject();
                b.get("measureWaypoints", i(value, "id")).add("total", value.get("total"));
            }
            return respuesta(1);
        });

        // Workspaces without the paid plan may save limit entries per user a day: 1 goes ahead, 2 is refused. An entry
        // is a measure's first point with its total (device's local time) or one upload of cost values (UTC).
        b.on("GET /v1/mobile/check/measure/limit", r -> limit(b, r, "measureWaypoints",
                p -> p.has("total") && s(p, "createdAt").startsWith(new SimpleDateFormat("yyyy-MM-dd").format(new Date())), p -> i(p, "id")));
        b.on("GET /v1/mobile/check/cost/limit", r -> limit(b, r, "costValues",
                v -> s(v, "createdAt").startsWith(Backend.now().substring(0, 10)), v -> s(v, "createdAt")));

        // ---- costs ----
        b.on("GET /v1/mobile/cost/groups", r -> {
            int workspaceId = r.need("workspaceId");
            return arr(b.all("costGroups", g -> i(g, "workspaceId") == workspaceId).map(g -> pick(g, "id", "name")));
        });

        b.on("GET /v1/mobile/costs", r -> {
            int groupId = r.need("costGroupId");
            return arr(b.all("costs", c -> i(c, "costGroupId") == groupId).map(c -> {
                JsonObject cost = without(c, "costGroupId");
                cost.add("costType", b.get("costTypes", i(c, "costTypeId")).get("costTypeNameShort"));
                return cost;
            }));
        });

        b.on("GET /v2/mobile/cost/types", r -> {
            int workspaceId = r.need("workspaceId");
            return arr(b.all("costTypes", t -> i(t, "workspaceId") == workspaceId));
        });

        b.on("POST /v1/mobile/new/cost/type", r -> respuesta(i(b.insert("costTypes", obj("workspaceId", r.need("workspaceId"),
                "costTypeNameLong", r.str("costTypeNameLong"), "costTypeNameShort", r.str("costTypeNameShort"))), "id")));

        b.on("POST /v1/mobile/new/cost", r -> {
            b.get("costGroups", r.need("costGroupId"));
            b.get("costTypes", r.need("costTypeId"));
            b.insert("costs", obj("costGroupId", r.need("costGroupId"), "costTypeId", r.need("costTypeId"), "costName", r.str("costName"),
                    "price", amount(r.str("price")), "extraPrice", amount(r.str("extraPrice"))));
            return respuesta(1);
        });

        // New values name their cost (costId); the values of one upload share its createdAt.
        b.on("POST /v1/mobile/add/costs", r -> {
            String createdAt = Backend.now();
            for (JsonObject value : values(r.body)) {
                b.get("costs", i(value, "costId"));
                b.insert("costValues", obj("measureId", i(r.body, "measureId"), "costId", i(value, "costId"), "value", amount(s(value, "value")),
                        "extraValue", amount(s(value, "extraValue")), "createdAt", createdAt, "createdBy", i(r.body, "createdBy")));
            }
            return respuesta(1);
        });

        // Edits name the stored value row (id).
        b.on("PUT /v1/mobile/update/cost/values", r -> {
            for (JsonObject value : values(r.body)) {
                JsonObject row = b.get("costValues", i(value, "id"));
                row.addProperty("value", amount(s(value, "value")));
                row.addProperty("extraValue", amount(s(value, "extraValue")));
            }
            return respuesta(1);
        });

        b.on("GET /v2/mobile/get/cost/values", r -> {
            int measureId = r.need("measureId");
            return arr(page(b.all("costValues", v -> i(v, "measureId") == measureId).sorted(Backend::newestFirst), r).map(v -> {
                JsonObject cost = b.get("costs", i(v, "costId"));
                return obj("id", i(v, "id"), "createdAt", s(v, "createdAt"), "costName", s(cost, "costName"),
                        "costType", s(b.get("costTypes", i(cost, "costTypeId")), "costTypeNameShort"),
                        "value", d(v, "value"), "extraValue", d(v, "extraValue"), "price", d(cost, "price"), "extraPrice", d(cost, "extraPrice"));
            }));
        });

        b.on("GET /v1/mobile/fixed/costs", r -> {
            int workspaceId = r.need("workspaceId");
            return arr(b.all("fixedCosts", f -> i(f, "workspaceId") == workspaceId));
        });
    }

    /** A measure as pojo.Measure.Measure reads it: done and costTotal summed from its points and cost values. */
    private static JsonObject measure(Backend b, JsonObject m, int userId) {
        int id = i(m, "id");
        JsonObject group = b.get("workgroups", i(m, "workgroupId"));
        JsonObject workspace = b.get("workspaces", i(group, "workspaceId"));
        JsonObject o = without(m, "deleteMeasure");
        o.add("workgroupName", group.get("workgroupName"));
        o.addProperty("adminId", i(workspace, "spaceAdmin"));
        o.addProperty("authorized", ints(workspace, "authorizedIds").contains(userId) ? 1 : 0);
        o.addProperty("done", b.all("measureWaypoints", p -> i(p, "measureId") == id).mapToDouble(p -> d(p, "total")).sum());
        o.addProperty("costTotal", b.all("costValues", v -> i(v, "measureId") == id).mapToDouble(v -> {
            JsonObject cost = b.get("costs", i(v, "costId"));
            return d(v, "value") * d(cost, "price") + d(v, "extraValue") * d(cost, "extraPrice");
        }).sum());
        return o;
    }

    /** 1 when the workspace has the paid plan or the user has made fewer than limit entries there today, else 2. */
    private static JsonObject limit(Backend b, Backend.Req r, String entries, Predicate<JsonObject> isEntry, Function<JsonObject, Object> entry) {
        JsonObject workspace = b.get("workspaces", r.need("workspaceId"));
        if (b(workspace, "premium")) return respuesta(1);
        int userId = r.need("userId");
        long made = b.all(entries, e -> isEntry.test(e) && i(e, "createdBy") == userId
                && i(b.get("workgroups", i(b.get("measures", i(e, "measureId")), "workgroupId")), "workspaceId") == i(workspace, "id"))
                .map(entry).distinct().count();
        return respuesta(made < r.need("limit") ? 1 : 2);
    }

    private static List<JsonObject> values(JsonObject body) {
        List<JsonObject> values = new ArrayList<>();
        body.getAsJsonArray("costs").forEach(e -> values.add(e.getAsJsonObject()));
        return values;
    }
}
