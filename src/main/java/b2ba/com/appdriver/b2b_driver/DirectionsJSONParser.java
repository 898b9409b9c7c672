/*
 * Turns a Directions JSON answer into one list per route. parse walks routes, legs and steps in
 * order, and addPoints decodes each step's polyline into the same list. Each list therefore starts
 * with the distance and duration maps, followed by point maps in travel order.
 */
package b2ba.com.appdriver.b2b_driver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Reads a Google Directions answer: per route a list of maps, first the distance, then the duration
// of its first leg, then a "lat"/"lng" map for each point of its steps' encoded polylines.
public class DirectionsJSONParser {

    /**
     * A JSONException ends parsing and returns only the routes already finished; the route being
     * read is dropped, and a missing "routes" gives an empty list.
     */
    public List<List<HashMap<String, String>>> parse(JSONObject jObject) {
        List<List<HashMap<String, String>>> routes = new ArrayList<>();
        try {
            JSONArray jRoutes = jObject.getJSONArray("routes");
            for (int i = 0; i < jRoutes.length(); i++) {
                JSONArray jLegs = jRoutes.getJSONObject(i).getJSONArray("legs");
                List<HashMap<String, String>> path = new ArrayList<>();
                for (int j = 0; j < jLegs.length(); j++) {
                    JSONObject jLeg = jLegs.getJSONObject(j);
                    // Only the first leg supplies distance and duration, but the points of every
                    // leg are appended, so a multi-leg route shows the first leg's texts.
                    if (j == 0) {
                        path.add(entry("distance", jLeg.getJSONObject("distance").getString("text")));
                        path.add(entry("duration", jLeg.getJSONObject("duration").getString("text")));
                    }
                    JSONArray jSteps = jLeg.getJSONArray("steps");
                    for (int k = 0; k < jSteps.length(); k++) {
                        addPoints(jSteps.getJSONObject(k).getJSONObject("polyline").getString("points"), path);
                    }
                }
                routes.add(path);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return routes;
    }

    private HashMap<String, String> entry(String key, String value) {
        HashMap<String, String> hm = new HashMap<>();
        hm.put(key, value);
        return hm;
    }

    // Decodes Google's encoded polyline format: per point, the latitude and longitude deltas in 1e-5 degrees.
    private void addPoints(String encoded, List<HashMap<String, String>> path) {
        // lat and lng are running sums of the decoded deltas, and they start at zero for each
        // step's string.
        int index = 0, lat = 0, lng = 0;
        while (index < encoded.length()) {
            int[] delta = new int[2];
            for (int n = 0; n < 2; n++) {
                int b, shift = 0, result = 0;
                do {
                    // Each character minus 63 carries five data bits, lowest first; a value of 32
                    // or more means the next character continues the same number.
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                // A set low bit means a negative value: result 5 gives ~2, which is -3, and result
                // 4 gives 2.
                delta[n] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            lat += delta[0];
            lng += delta[1];
            // For example, "A@" decodes 'A' (65-63=2) to +1 and '@' (1) to -1, giving lat "1.0E-5"
            // and lng "-1.0E-5".
            HashMap<String, String> hm = entry("lat", Double.toString(lat / 1E5));
            hm.put("lng", Double.toString(lng / 1E5));
            path.add(hm);
        }
    }
}
