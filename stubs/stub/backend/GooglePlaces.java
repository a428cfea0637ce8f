// Part of the backend stand-in (see Backend): Google's Places web service, autocomplete and details, answered from
// a gazetteer of the seed's places (place_id "P" + id) and its named locations (place_id "L" + position).
package stub.backend;

import com.google.gson.JsonObject;

import java.text.Normalizer;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import static stub.backend.Backend.arr;
import static stub.backend.Backend.b;
import static stub.backend.Backend.i;
import static stub.backend.Backend.obj;
import static stub.backend.Backend.s;

final class GooglePlaces {

    static void register(Backend b) {
        b.open("GET /maps/api/place/autocomplete/json", r -> {
            // Any non-empty key is accepted here, unlike the Places service, which answers
            // REQUEST_DENIED for a key it does not recognise.
            if (r.str("key") == null || r.str("key").isEmpty()) return denied();
            String[] words = plain(String.valueOf(r.str("input"))).trim().split("\\s+");
            // A prediction must contain every input word in its description, and it carries only
            // description and place_id, unlike the service, which ranks its predictions and adds
            // terms and matched substrings.
            Object[] found = gazetteer(b).filter(e -> Stream.of(words).allMatch(plain(s(e, "description"))::contains)).limit(5)
                    .map(e -> obj("description", s(e, "description"), "place_id", s(e, "place_id"))).toArray();
            return obj("predictions", arr(Stream.of(found)), "status", found.length > 0 ? "OK" : "ZERO_RESULTS");
        });

        b.open("GET /maps/api/place/details/json", r -> {
            if (r.str("key") == null || r.str("key").isEmpty()) return denied();
            return gazetteer(b).filter(e -> s(e, "place_id").equals(r.str("placeid"))).findFirst()
                    .map(e -> obj("result", obj("geometry", obj("location", obj("lat", e.get("lat"), "lng", e.get("lng"))), "name", s(e, "name")), "status", "OK"))
                    .orElse(obj("status", "NOT_FOUND"));
        });
    }

    private static Stream<JsonObject> gazetteer(Backend b) {
        Stream<JsonObject> places = b.all("places", p -> b(p, "active")).map(p -> obj("place_id", "P" + i(p, "id"), "name", s(p, "name"),
                "description", s(p, "name"), "lat", p.get("latitude"), "lng", p.get("longitude")));
        Stream<JsonObject> locations = IntStream.range(0, b.col("locations").size()).mapToObj(k -> {
            JsonObject l = b.col("locations").get(k).getAsJsonObject();
            return obj("place_id", "L" + k, "name", s(l, "name"), "description", s(l, "description"), "lat", l.get("latitude"), "lng", l.get("longitude"));
        });
        return Stream.concat(places, locations);
    }

    private static JsonObject denied() {
        return obj("predictions", arr(Stream.empty()), "status", "REQUEST_DENIED", "error_message", "The provided API key is invalid.");
    }

    /** Lower case without accents: the input's words "plaza espana" find "Plaza de España, Sevilla". */
    private static String plain(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase();
    }
}
