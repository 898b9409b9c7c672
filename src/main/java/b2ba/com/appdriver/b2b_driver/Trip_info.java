/*
 * Loads one trip's details from the backend and shows them on screen. onCreate reads the request
 * and passenger ids from the launching intent and, when a network is available, starts the
 * trip_info task. That task posts those ids with the driver id held in Global, copies the first
 * entry of the response's "list" array into fields, and then calls setTextValues to fill the
 * views. The Directions helpers form a second chain. getDirectionsUrl builds a query,
 * DownloadTaskLine fetches it through downloadUrlFor, and its result is passed to ParserTask,
 * which parses the routes and draws one polyline on mMap.
 */
package b2ba.com.appdriver.b2b_driver;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Trip_info extends AppCompatActivity {

    private LinearLayout ll_upcoming,ll_past,ll_rating;
    private RecyclerView rec_view_trips;
    private TextView tv_date_time1, tv_ride_amount1, tv_car_name1, tv_payment_type1, tv_source_address1,
            tv_destination_address1,tv_driver_name1,tv_trip_fare,tv_sub_total,tv_total;
    private RatingBar driver_ratingbar;
    private GoogleMap mMap;
    private MapView mapview;
    private Global global;
    private String requestdate, s_latitude, s_longitude, d_latitude, d_longitude,
            s_address, d_address, advancebook_date, advancebook_time, psnger_id, request_id;
    private View view1, view2;
    private String Id;
    private String Time, Status;
    private LinearLayoutManager TripListManager;
    private ArrayList<HashMap<String, String>> TripsArList;
    private String rating;
    private String driver_name;
    private String profilepic;
    private CircularImageView img_profile;
    private ImageView iv_back;
    private SupportMapFragment supportMapFragment;
    private LatLng source_latlng, desti_latlng;
    private double d_lat, d_long, s_lat, s_long;
    private HashMap<String, String> PastTripsMap;
    private HashMap<String, String> upcomingTRipMap;
    private ArrayList<HashMap<String, String>> upcoming_trip;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_info);
        global = (Global) getApplicationContext();

        // Both extras are read as strings and sent unchanged as the request_id and passenger_id
        // POST parameters; an absent extra gives null.
        request_id = getIntent().getStringExtra("request_id");
        psnger_id = getIntent().getStringExtra("Passenger");
        tv_date_time1 = (TextView) findViewById(R.id.tv_date_time1);
        tv_ride_amount1 = (TextView)findViewById(R.id.tv_ride_amount1);
        tv_car_name1 = (TextView)findViewById(R.id.tv_car_name1);
        tv_payment_type1 = (TextView) findViewById(R.id.tv_payment_type1);
        tv_source_address1 = (TextView)findViewById(R.id.tv_source_address1);
        tv_destination_address1 = (TextView)findViewById(R.id.tv_destination_address1);
        tv_driver_name1 = (TextView)findViewById(R.id.tv_driver_name1);
        driver_ratingbar = (RatingBar) findViewById(R.id.driver_ratingbar);
        img_profile = (CircularImageView) findViewById(R.id.img_profile);
        tv_trip_fare = (TextView)findViewById(R.id.tv_trip_fare);
        tv_sub_total = (TextView) findViewById(R.id.tv_sub_total);
        tv_total = (TextView) findViewById(R.id.tv_total);
        ll_rating = (LinearLayout) findViewById(R.id.ll_rating);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                onBackPressed();
            }
        });

        // The fetch starts only when a network is connected. Otherwise the dialog's OK button does
        // nothing beyond closing the dialog, and the views keep their layout text.
        if (isConnected()) {
            new trip_info().execute();
        }else {

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setMessage("You are NOT connected to internet!");
            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            alertDialog.show();
        }
    }

    /**
     * getActiveNetworkInfo returns null when there is no default network, so the null check counts
     * that case as offline.
     */
    public boolean isConnected() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    private void setTextValues() {

            // The rating string becomes a float for the RatingBar: null, empty and the literal
            // text "null" give 0, and a value that does not parse, such as "abc", also gives 0
            // through the catch, while "4.5" gives 4.5f.
            Float f_rating;
            try{
                if (rating != null && !rating.equals("") && !rating.isEmpty() && !rating.equals("null")) {
                    f_rating = Float.parseFloat(rating);
                } else {
                    f_rating = 0.0f;
                }
            } catch (Exception e){
                f_rating = 0.0f;
            }

            // Joins the request date and time around the localized "at" string, with single spaces
            // between the three parts.
            tv_date_time1.setText(requestdate + " " + getString(R.string.at) + " " + Time);
            // The amount, car name and payment type here and the three totals below are fixed
            // values; they are not read from the response.
            tv_ride_amount1.setText("KGS 40");
            tv_car_name1.setText("Alto 800");
            tv_payment_type1.setText(getString(R.string.cash));
            tv_source_address1.setText(s_address);
            tv_destination_address1.setText(d_address);
            tv_driver_name1.setText(getString(R.string.you_rated) + " " + driver_name);
            tv_trip_fare.setText("KGS 40");
            tv_sub_total.setText("KGS 40");
            tv_total.setText("KGS 40");
            driver_ratingbar.setRating(f_rating);

            // Picasso loads the profile picture only for a non-empty URL. Any exception thrown
            // here is swallowed, so the image view keeps its current content.
            try {if (profilepic != null && !profilepic.isEmpty() && !profilepic.equals("")) {
                Picasso.with(getApplicationContext())
                        .load(profilepic)
                        .into(img_profile);
            }}
            catch (Exception e){}

    }

    /**
     * Builds the Directions API query from two points using Double's default formatting; for
     * example, origin (1.5, 2.5) becomes "origin=1.5,2.5".
     */
    private String getDirectionsUrl(LatLng origin, LatLng dest) {

        String str_origin = "origin=" + origin.latitude + "," + origin.longitude;
        String str_dest = "destination=" + dest.latitude + "," + dest.longitude;
        String sensor = "sensor=false";
        String parameters = str_origin + "&" + str_dest + "&" + sensor;
        String output = "json";
        String url = "https://maps.googleapis.com/maps/api/directions/" + output + "?" + parameters;
        return url;
    }

    /**
     * Reads the whole response body line by line and joins the lines with no separator, so line
     * breaks are dropped. An IOException reaches the caller, but the finally block still closes
     * the stream and disconnects the connection.
     */
    private String downloadUrlFor(String strUrl) throws IOException {
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(strUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();
            iStream = urlConnection.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));
            StringBuffer sb = new StringBuffer();
            String line = "";
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

            data = sb.toString();
            br.close();
        } finally {
            if (iStream != null) {
                iStream.close();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return data;
    }

    /**
     * Draws the drawable onto an ARGB_8888 bitmap of its intrinsic size so it can be used as a map
     * marker icon. Bitmap.createBitmap throws when that width or height is zero or negative, which
     * happens with drawables that have no intrinsic size.
     */
    private BitmapDescriptor getMarkerIconFromDrawable(Drawable drawable) {
        Canvas canvas = new Canvas();
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Downloads json data from a url
     */
    private class DownloadTaskLine extends AsyncTask<String, Void, String> {

        // Downloading data in non-ui thread
        @Override
        protected String doInBackground(String... url) {

            // For storing data from web service
            String data = "";
            // On any failure the task returns the empty string, and ParserTask then receives that
            // value.
            try {
                // Fetching the data from web service
                data = downloadUrlFor(url[0]);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return data;
        }

        // Executes in UI thread, after the execution of
        // doInBackground()
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Parsing runs as a second background task, started from the UI thread once the
            // download has finished.
            ParserTask parserTask = new ParserTask();

            // Invokes the thread for parsing the JSON data
            parserTask.execute(result);
        }
    }

    /**
     * Parses the Google Directions response in JSON format
     */
    private class ParserTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {

        // Parsing the data in non-ui thread
        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {

            JSONObject jObject;
            // routes stays null when the JSON text cannot be parsed, including the empty string
            // returned after a failed download.
            List<List<HashMap<String, String>>> routes = null;

            try {
                jObject = new JSONObject(jsonData[0]);
                DirectionsJSONParser parser = new DirectionsJSONParser();

                // Starts parsing data
                routes = parser.parse(jObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return routes;
        }

        // Executes in UI thread, after the parsing process
        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {
            ArrayList<LatLng> points = null;
            PolylineOptions lineOptions = null;
            String distance = "";
            String duration = "";

            // The route loop runs only when the parser returned at least one route.
            if (result.size() >= 1) {

                // Traversing through all the routes
                for (int i = 0; i < result.size(); i++) {
                    points = new ArrayList<LatLng>();
                    // Each route gets a new point list and a new PolylineOptions, which replace
                    // the previous ones.
                    lineOptions = new PolylineOptions();

                    // Fetching i-th route
                    List<HashMap<String, String>> path = result.get(i);

                    // Fetching all the points in i-th route
                    for (int j = 0; j < path.size(); j++) {
                        HashMap<String, String> point = path.get(j);

                        // In each path the first two maps carry the route's distance and duration
                        // instead of coordinates, so points start at j = 2. For example, a path of
                        // 5 maps yields 3 LatLng points.
                        if (j == 0) {    // Get distance from the list
                            distance = point.get("distance");
                            continue;
                        } else if (j == 1) { // Get duration from the list
                            duration = point.get("duration");
                            continue;
                        }

                        double lat = Double.parseDouble(point.get("lat"));
                        double lng = Double.parseDouble(point.get("lng"));
                        LatLng position = new LatLng(lat, lng);

                        points.add(position);
                    }
                    // Adding all the points in the route to LineOptions

                    int newcolor = Color.argb(255, 0, 0, 0);

                    lineOptions.addAll(points);
                    // The line is 6 pixels wide and drawn in opaque black.
                    lineOptions.width(6);
                    lineOptions.color(newcolor);

                }

                // Drawing polyline in the Google Map for the last route
                mMap.addPolyline(lineOptions);
            }
        }
    }

    /**
     * Posts the driver, request and passenger ids and fills this activity's trip fields from the
     * reply, under a progress dialog.
     */
    class trip_info extends AsyncTask<String, String, JSONObject> {
        String responselog;
        JSONObject jobjlog;
        String urllog = "https://backend.example/B2B/API/driver_requestlisting.php?";
        ProgressDialog dialog;

        @Override protected void onPreExecute() {
            super.onPreExecute();
            // The indeterminate dialog cannot be cancelled by the user; onPostExecute dismisses
            // it.
            dialog = ProgressDialog.show(Trip_info.this, "", getString(R.string.loading), true, false);
        }

        @Override protected JSONObject doInBackground(String... strings) {
            JSONParser parser = new JSONParser();

            // Building Parameters
            List<NameValuePair> param = new ArrayList<NameValuePair>();
            // The driver id comes from the Global application object, which the login screen fills
            // after a successful login.
            param.add(new BasicNameValuePair("driver_id", global.getUserid()));
            param.add(new BasicNameValuePair("request_id", request_id));
            param.add(new BasicNameValuePair("passenger_id", psnger_id));

            // The raw reply is kept in responselog. The JSONObject built in the try block is only
            // logged, and a parse failure is only logged as well.
            responselog = parser.makeHttpRequest(urllog, "POST", param);
            try {
                Log.e("Successfulcart", new JSONObject(responselog).toString());
            } catch (Exception e) {
                Log.e("Error parsing dat", e.toString());
            }
            // onPostExecute does not use this return value; it parses responselog again itself.
            return jobjlog;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            // The dialog is closed before parsing, so it also closes when parsing fails.
            dialog.dismiss();
            upcoming_trip = new ArrayList<HashMap<String, String>>();
            try{
                JSONObject jobjlog2 = new JSONObject(responselog);
                    // Only element 0 of the "list" array is read. A missing key, an empty array or
                    // a reply that is not JSON throws, and the catch below shows the network toast
                    // instead.
                    JSONArray jarray = jobjlog2.getJSONArray("list");
                    upcomingTRipMap = new HashMap<String, String>();
                        JSONObject trips = jarray.getJSONObject(0);
                        Time = trips.getString("Req_time");
                        requestdate = trips.getString("requestdate");
                        s_latitude = trips.getString("s_latitude");
                        s_longitude = trips.getString("s_longitude");
                        d_latitude = trips.getString("d_latitude");
                        d_longitude = trips.getString("d_longitude");
                        advancebook_date = trips.getString("advancebook_date");
                        advancebook_time = trips.getString("advancebook_time");
                        Id = trips.getString("ID");
                        d_address = trips.getString("d_address");
                        s_address = trips.getString("s_address");
                        rating = trips.getString("rating");
                        driver_name = trips.getString("driver_name");
                        profilepic = trips.getString("profilepic");
                        Status = trips.getString("Status");

                        Log.d("id", responselog);

                        // Copies the same values into a map that is appended to upcoming_trip as
                        // its only entry.
                        upcomingTRipMap.put("Req_time", Time);
                        upcomingTRipMap.put("requestdate", requestdate);
                        upcomingTRipMap.put("s_latitude", s_latitude);
                        upcomingTRipMap.put("s_longitude", s_longitude);
                        upcomingTRipMap.put("d_latitude", d_latitude);
                        upcomingTRipMap.put("d_longitude", d_longitude);
                        upcomingTRipMap.put("advancebook_time", advancebook_time);
                        upcomingTRipMap.put("advancebook_date", advancebook_date);
                        upcomingTRipMap.put("ID", Id);
                        upcomingTRipMap.put("rating", rating);
                        upcomingTRipMap.put("d_address", d_address);
                        upcomingTRipMap.put("s_address", s_address);
                        upcomingTRipMap.put("profilepic", profilepic);
                        upcomingTRipMap.put("driver_name", driver_name);
                        upcoming_trip.add(upcomingTRipMap);

                    // The views are filled only after every field above has been read; a failing
                    // getString skips this call entirely.
                    setTextValues();

            } catch (Exception e) {
                Toast.makeText(Trip_info.this, getString(R.string.please_check_network_try_again), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
