// Stand-in for the app's PHP backend (/B2B/API/*.php) and for FCM's send endpoint (/fcm/send), which
// can't be had here: a small HTTP server on a free port of 127.0.0.1 that holds drivers, passengers,
// rides, cancel reasons, ratings and signatures in memory, loaded from stubs/backend/data.json, and
// answers each call from what it holds and what it is sent. Point the app's "backend" setting at url.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves the backend's calls from the JSON tables read from stubs/backend/data.json at
 * construction, after decoding each passenger's base64 picture into pictures and before starting
 * the server on a free port. handle routes by path: picture keys, FCM notices, and otherwise the
 * path's last segment, which answer dispatches with the form-decoded body. answer reads and
 * changes the rows of data in place, so a registration, cancel, completion, signature or rating
 * shows in later calls and to a test reading data, find or ride. handle, find and ride share the
 * object's lock. An unknown call, an unknown picture key or a JSONException gets a 404 with no
 * body.
 */
public class BackendStub implements HttpHandler {

    private static final String[] TRIP = {"ID", "Req_time", "requestdate", "s_latitude", "s_longitude",
            "d_latitude", "d_longitude", "Passenger", "Status", "Driver"};
    private static final String[] TRIP_DETAILS = {"ID", "Req_time", "requestdate", "s_latitude", "s_longitude",
            "d_latitude", "d_longitude", "advancebook_date", "advancebook_time", "s_address", "d_address", "rating", "Status"};
    private static final String[] ADDRESSES = {"s_address", "d_address", "s_latitude", "s_longitude", "d_latitude",
            "d_longitude", "intermediate_address1", "intermediate_address2", "intermediate_address3", "message"};

    public final JSONObject data;
    /** The FCM notices posted, as sent. */
    public final List<JSONObject> notices = new ArrayList<>();
    /** Pictures it serves at url + "/pictures/" + key. */
    public final Map<String, byte[]> pictures = new HashMap<>();
    public final String url;
    private final HttpServer server;

    public BackendStub() throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend/data.json")), StandardCharsets.UTF_8));
        for (JSONObject passenger : all("passengers")) {
            keepPicture("passenger_" + passenger.getString("id"), passenger.getString("picture"));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        byte[] answer;
        try {
            if (path.startsWith("/pictures/")) {
                answer = pictures.get(path.substring("/pictures/".length()));
            } else if (path.equals("/fcm/send")) {
                JSONObject notice = new JSONObject(body);
                notices.add(notice);
                // Every notice is recorded and answered as one success, whatever its target. The
                // message ID counts the notices so far, so the third gets "0:3". Nothing goes on
                // to a device.
                answer = new JSONObject().put("success", 1).put("failure", 0).put("canonical_ids", 0)
                        .put("results", new JSONArray().put(new JSONObject().put("message_id", "0:" + notices.size())))
                        .toString().getBytes(StandardCharsets.UTF_8);
            } else {
                Object json = answer(path.substring(path.lastIndexOf('/') + 1), form(body));
                answer = json == null ? null : json.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (JSONException e) {
            answer = null;
        }
        exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : answer.length);
        if (answer != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        }
        exchange.close();
    }

    private Object answer(String call, Map<String, String> f) throws JSONException {
        switch (call) {
            case "driver_login.php": {
                JSONObject driver = find("drivers", "mobile", mobile(f.get("mobile")));
                if (driver == null || !driver.getString("password").equals(f.get("password"))) {
                    return new JSONObject().put("login", "False");
                }
                JSONObject profile = new JSONObject(driver, new String[]{"name", "mobile", "email", "id", "rating"})
                        .put("profilepic", pictureUrl("driver_" + driver.getString("id")));
                return new JSONObject().put("login", "True").put("0", new JSONArray().put(profile));
            }
            case "updatedriver_token.php": {
                JSONObject driver = find("drivers", "id", f.get("driver_id"));
                if (driver == null) {
                    return new JSONObject().put("message", "no such driver");
                }
                driver.put("token", f.get("token"));
                return new JSONObject().put("message", "token updated");
            }
            case "driver_register.php": {
                if (find("drivers", "mobile", mobile(f.get("mobile"))) != null) {
                    return message("user_already_exists");
                }
                String id = String.valueOf(data.getJSONArray("drivers").length() + 1);
                data.getJSONArray("drivers").put(new JSONObject().put("id", id).put("name", f.get("firstname"))
                        .put("mobile", mobile(f.get("mobile"))).put("password", f.get("password")).put("email", f.get("email"))
                        .put("rating", "0").put("country", f.get("country")).put("state", f.get("state"))
                        .put("city", f.get("city")).put("address", f.get("address")).put("token", ""));
                keepPicture("driver_" + id, f.get("profilepic"));
                return message("registered");
            }
            case "driverridestatuslist.php": {
                JSONArray list = new JSONArray();
                for (JSONObject ride : all("rides")) {
                    if (ride.getString("Driver").equals(f.get("driver_id"))) {
                        list.put(new JSONObject(ride, TRIP));
                    }
                }
                return new JSONObject().put("list", list);
            }
            case "driver_requestlisting.php": {
                JSONObject ride = ride(f.get("request_id"), f.get("driver_id"));
                JSONArray list = new JSONArray();
                if (ride != null && ride.getString("Passenger").equals(f.get("passenger_id"))) {
                    JSONObject passenger = find("passengers", "id", f.get("passenger_id"));
                    list.put(new JSONObject(ride, TRIP_DETAILS).put("driver_name", passenger.getString("name"))
                            .put("profilepic", pictureUrl("passenger_" + passenger.getString("id"))));
                }
                return new JSONObject().put("list", list);
            }
            case "driver_reasonlist.php":
                return new JSONObject().put("Avg rating list", data.getJSONArray("reasons"));
            case "drivercancel.php": {
                JSONObject ride = ride(f.get("requestid"), f.get("d_id"));
                if (ride == null) {
                    return message("no such ride");
                }
                ride.put("Status", "Cancel by Driver").put("cancel_reason", f.get("reason"));
                return message("Canceled by Driver");
            }
            case "requestdetaillisting.php": {
                JSONObject ride = ride(f.get("req_id"), null);
                JSONArray list = new JSONArray();
                if (ride != null) {
                    list.put(new JSONObject(ride, new String[]{"start_time", "startlatitude", "startlongitude"}));
                }
                return new JSONObject().put("list", list);
            }
            case "update_passengersignature.php": {
                JSONObject ride = ride(f.get("request_id"), null);
                if (ride == null) {
                    return message("no such ride");
                }
                ride.put("signature", f.get("filename"));
                return message("Updated");
            }
            case "updatecomplete_reqnew.php": {
                JSONObject ride = ride(f.get("request_id"), f.get("d_id"));
                if (ride == null) {
                    return message("no such ride");
                }
                ride.put("Status", "Completed").put("totaltime", f.get("totaltime")).put("endtime", f.get("endtime"))
                        .put("endlatitude", f.get("endlatitude")).put("endlongitude", f.get("endlongitude"))
                        .put("totaldistance", f.get("totaldistance"));
                return new JSONArray().put(new JSONObject().put("message", "driverride status updated")
                        .put("msglist", new JSONObject(ride, ADDRESSES)));
            }
            case "addpassenger_rating.php": {
                JSONObject ride = ride(f.get("request_id"), f.get("driver_id"));
                if (ride == null || !ride.getString("Passenger").equals(f.get("passenger_id"))) {
                    return message("no such ride");
                }
                ride.put("rating", f.get("rating")).put("comment", f.get("comment"));
                return message("successfull");
            }
            default:
                return null;
        }
    }

    /** The ride with that ID, of that driver where one is named. */
    public synchronized JSONObject ride(String id, String driverId) throws JSONException {
        JSONObject ride = find("rides", "ID", id);
        return ride == null || (driverId != null && !ride.getString("Driver").equals(driverId)) ? null : ride;
    }

    public synchronized JSONObject find(String table, String key, String value) throws JSONException {
        for (JSONObject row : all(table)) {
            if (row.getString(key).equals(value)) {
                return row;
            }
        }
        return null;
    }

    private List<JSONObject> all(String table) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        JSONArray array = data.getJSONArray(table);
        for (int i = 0; i < array.length(); i++) {
            rows.add(array.getJSONObject(i));
        }
        return rows;
    }

    private static JSONArray message(String message) throws JSONException {
        return new JSONArray().put(new JSONObject().put("message", message));
    }

    /** A mobile as the app masks it ("+7(916) 123-4567") or strips it ("9161234567"): its digits after +7. */
    private static String mobile(String mobile) {
        return mobile == null ? "" : mobile.replaceFirst("^\\+7", "").replaceAll("\\D", "");
    }

    private void keepPicture(String key, String base64) {
        if (base64 != null && !base64.isEmpty()) {
            pictures.put(key, Base64.getMimeDecoder().decode(base64));
        }
    }

    private String pictureUrl(String key) {
        return pictures.containsKey(key) ? url + "/pictures/" + key : "";
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}
