/*
 * Shows the driver's trip history in a RecyclerView. When online, onCreate runs Trip_Past, which
 * posts the driver id from Global, turns each entry of the reply's "list" array into a string map,
 * and binds the maps through TripsAdapter; an empty list or a bad reply shows the no_trip text.
 * Tapping a row stores that trip's driver id in Global and opens Trip_info with the request and
 * passenger ids. A second chain builds a Google Directions URL, downloads it in DownloadTaskLine,
 * parses it in ParserTask with DirectionsJSONParser, and draws the route on mMap as a black
 * polyline.
 */
package b2ba.com.appdriver.b2b_driver;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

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
import org.json.JSONException;
import org.json.JSONObject;

public class your_trips extends AppCompatActivity{

    private ImageView iv_back;
    private LinearLayout ll_past,ll_upcoming;
    private RecyclerView rec_view_trips;
    private TextView past,upcoming,no_trip;
    private GoogleMap mMap;
    /**
     * Application object shared across screens; supplies the driver id for Trip_Past and receives
     * the tapped trip's driver id.
     */
    private Global global;
    private View view1,view2;
    private String gettrips;
    private TextView past_trips,upcoming_trips;
    /**
     * Current row while Trip_Past builds its list; a new map is made for every array entry.
     */
    private HashMap<String,String> PastTripsMap;
    private HashMap<String,String> upcomingTRipMap;
    /**
     * Rows for the adapter, rebuilt from scratch on each Trip_Past result; each map holds the ten
     * keys copied from one trip entry.
     */
    private ArrayList<HashMap<String,String>> TripsArList;
    private LatLng source_latlng;
    private LatLng desti_latlng;
    private double d_lat,d_long,s_lat,s_long;
    private ArrayList<HashMap<String,String>> upcoming_trip;
    private LinearLayoutManager TripListManager;
    private RecyclerView rv_driver_trip_list;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_your_trips);
        global=(Global)getApplicationContext();

        rv_driver_trip_list = (RecyclerView)findViewById(R.id.rv_driver_trip_list);
         no_trip=(TextView)findViewById(R.id.no_trip);
        // Row changes do not alter the list's own size, letting RecyclerView skip re-measuring
        // itself.
        rv_driver_trip_list.setHasFixedSize(true);

        // Same destination as the system back key in onBackPressed.
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(),Drawer_Afterlogin.class));

            }
        });
        // The trip list is only requested while connected; offline, the dialog's OK does nothing
        // and the list stays empty.
        if (isConnected())
            new Trip_Past().execute();
        else {

            AlertDialog.Builder alertDialog=new AlertDialog.Builder(your_trips.this);
            alertDialog.setMessage(getString(R.string.not_connected_to_inernet));
            alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            alertDialog.show();
        }
    }
    /**
     * Unlike isConnectedOrConnecting, this requires a fully connected active network; no active
     * network gives false.
     */
    public boolean isConnected() {
        ConnectivityManager connMgr = (ConnectivityManager)
                getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Does not call super, so back never finishes this screen; it starts Drawer_Afterlogin
     * instead.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(getApplicationContext(),Drawer_Afterlogin.class));
    }

    private String getDirectionsUrl(LatLng origin, LatLng dest){

        // Origin of route
        String str_origin = "origin="+origin.latitude+","+origin.longitude;

        // Destination of route
        String str_dest = "destination="+dest.latitude+","+dest.longitude;

        // Sensor parameter
        String sensor = "sensor=false";
        String parameters = str_origin+"&"+str_dest+"&"+sensor;

        // Output format
        String output = "json";
        // Building the url to the web service
        String url = "https://maps.googleapis.com/maps/api/directions/"+output+"?"+parameters;

        return url;
    }

    /**
     * Reads the whole body as text; readLine drops line breaks, so lines are joined directly,
     * which a JSON parser tolerates. The finally block closes the stream and disconnects even when
     * reading fails, and an IOException still reaches the caller.
     */
    private String downloadUrlFor(String strUrl) throws IOException {
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try{
            URL url = new URL(strUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();
            iStream = urlConnection.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));
            StringBuffer sb  = new StringBuffer();
            String line = "";
            while( ( line = br.readLine())  != null) {
                sb.append(line);
            }

            data = sb.toString();
            br.close();

        }finally{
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
     * Draws the drawable at its intrinsic size into an ARGB_8888 bitmap for use as a map marker
     * icon; Bitmap.createBitmap throws when the intrinsic width or height is not positive, as
     * colour drawables report -1.
     */
    private BitmapDescriptor getMarkerIconFromDrawable(Drawable drawable) {
        Canvas canvas = new Canvas();
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }
    // Download directions data
    private class DownloadTaskLine extends AsyncTask<String, Void, String> {

        // Downloading in background thread
        @Override
        protected String doInBackground(String... url) {

            // Any failure, including a malformed URL, is logged and yields "", so ParserTask's
            // parse falls into its catch and returns null routes.
            String data = "";
            try {

                data = downloadUrlFor(url[0]);

            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return data;
        }

        // Executes in UI thread, after the execution of doInBackground()
        @Override
        protected void onPostExecute(String result) {
            // Parsing goes to a second task so the JSON work also stays off the main thread;
            // onPostExecute runs on the main thread, where AsyncTask.execute has to be called.
            super.onPostExecute(result);

            // Instantiating ParserTask which parses the directions JSON data in a background thread
            ParserTask parserTask = new ParserTask();

            // Invokes the thread for parsing the JSON data
            parserTask.execute(result);

        }
    }
    // Parsing the data in non-ui thread
    private class ParserTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {

        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {

            JSONObject jObject;
            // Stays null when the text is not a JSON object or DirectionsJSONParser throws.
            List<List<HashMap<String, String>>> routes = null;
            try{
                jObject = new JSONObject(jsonData[0]);
                DirectionsJSONParser parser = new DirectionsJSONParser();
                routes = parser.parse(jObject);
            }catch(Exception e){
                e.printStackTrace();
            }
            return routes;
        }

        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {
            ArrayList<LatLng> points = null;
            PolylineOptions lineOptions = null;


            // Each pass rebuilds points and lineOptions, so after the loop lineOptions holds only
            // the last route, and that is what gets added to the map.
            if (result.size() >= 1) {
                for(int i=0;i<result.size();i++){
                    points = new ArrayList<LatLng>();
                    lineOptions = new PolylineOptions();

                    List<HashMap<String, String>> path = result.get(i);

                    // Within one route, entry 0 carries "distance", entry 1 "duration", and the
                    // rest carry "lat" and "lng"; a route of 5 entries therefore yields 3 points.
                    for(int j=0;j<path.size();j++){
                        HashMap<String,String> point = path.get(j);

                        if(j==0){    // Get distance from the list
                            String distance = point.get("distance");
                            continue;
                        }else if(j==1){ // Get duration from the list
                            String duration = point.get("duration");
                            continue;
                        }

                        double lat = Double.parseDouble(point.get("lat"));
                        double lng = Double.parseDouble(point.get("lng"));
                        LatLng position = new LatLng(lat, lng);

                        points.add(position);
                    }

                    // Opaque black, drawn 6 pixels wide.
                    int newcolor = Color.argb(255, 0, 0, 0);
                    lineOptions.addAll(points);
                    lineOptions.width(6);
                    lineOptions.color(newcolor);

                }
                mMap.addPolyline(lineOptions);
            }
        }
    }


    /**
     * Binds Trip_Past's maps to res_your_trips rows; the list is held by reference, so changing it
     * needs an adapter notification for the rows to follow.
     */
    class TripsAdapter extends RecyclerView.Adapter<TripsAdapter.CustomViewHolder>{

        String image_url;
        ArrayList<HashMap<String,String>> Pointlist;
        private Context context;

        public TripsAdapter(Context context,ArrayList<HashMap<String,String>> user_list) {
            this.Pointlist = user_list;
            this.context = context;
        }

        @Override
        public CustomViewHolder onCreateViewHolder(final ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.res_your_trips,null);
            CustomViewHolder viewHolder = new CustomViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(CustomViewHolder holder, final int position) {
            // Status picks the payment label by exact, case-sensitive match: "Cancel by passenger"
            // and "Cancel by Driver" get their cancel labels, and any other value shows the cash
            // label. Amount and car name are the same fixed text on every row.
            if(Pointlist.get(position).get("Status").equals("Cancel by passenger")){
                holder.tv_trip_datentime.setText(Pointlist.get(position).get("requestdate")+" at "+Pointlist.get(position).get("Req_time"));
                holder.tv_trip_amount.setText("KGS 30.97");
                holder.tv_car_name.setText("Alto 800");
                holder.tv_payment_type.setText(getString(R.string.cancel_by_passenger));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Overwrites the shared user id in Global with this trip's Driver value
                        // before Trip_info opens.
                        global.setUserid(Pointlist.get(position).get("Driver"));
                        String request_id = Pointlist.get(position).get("ID");
                        String Passenger_id = Pointlist.get(position).get("Passenger");
                        // Trip_info receives the trip's ID as "request_id" and its passenger id as
                        // "Passenger".
                        Intent intnt = new Intent(getApplicationContext(),Trip_info.class);
                        intnt.putExtra("request_id",request_id);
                        intnt.putExtra("Passenger",Passenger_id);
                        startActivity(intnt);

                    }
                });
            }
            else if(Pointlist.get(position).get("Status").equals("Cancel by Driver")){
                holder.tv_trip_datentime.setText(Pointlist.get(position).get("requestdate")+" at "+Pointlist.get(position).get("Req_time"));
                holder.tv_trip_amount.setText("KGS 30.97");
                holder.tv_car_name.setText("Alto 800");
                holder.tv_payment_type.setText(getString(R.string.cancel_by_driver));

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        global.setUserid(Pointlist.get(position).get("Driver"));
                        String request_id = Pointlist.get(position).get("ID");
                        String Passenger_id = Pointlist.get(position).get("Passenger");
                        Intent intnt = new Intent(getApplicationContext(),Trip_info.class);
                        intnt.putExtra("request_id",request_id);
                        intnt.putExtra("Passenger",Passenger_id);
                        startActivity(intnt);
                    }
                });
            }
            else {
                // Fallback branch for every other status, including an empty string.
                holder.tv_trip_datentime.setText(Pointlist.get(position).get("requestdate") + " at " + Pointlist.get(position).get("Req_time"));
                holder.tv_trip_amount.setText("KGS 30.97");
                holder.tv_car_name.setText("Alto 800");
                holder.tv_payment_type.setText(getString(R.string.cash));

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        global.setUserid(Pointlist.get(position).get("Driver"));
                        String request_id = Pointlist.get(position).get("ID");
                        String Passenger_id = Pointlist.get(position).get("Passenger");
                        Intent intnt = new Intent(getApplicationContext(), Trip_info.class);

                        intnt.putExtra("request_id",request_id);
                        intnt.putExtra("Passenger",Passenger_id);
                        startActivity(intnt);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // Row count follows the list passed in at construction.
            return Pointlist.size();
        }

        /**
         * Holds the four row TextViews, looked up once per inflated row, so binding only sets
         * text.
         */
        class CustomViewHolder extends RecyclerView.ViewHolder{

            private TextView tv_trip_datentime;
            private TextView tv_trip_amount;
            private TextView tv_car_name;
            private TextView tv_payment_type;

            public CustomViewHolder(View view) {
                super(view);
                tv_trip_datentime = (TextView)view.findViewById(R.id.tv_date_time);

                tv_trip_amount = (TextView)view.findViewById(R.id.tv_ride_amount);

                tv_car_name = (TextView)view.findViewById(R.id.tv_car_name);

                tv_payment_type = (TextView)view.findViewById(R.id.tv_payment_type);
            }
        }
    }

    /**
     * Fetches the driver's ride list; doInBackground keeps the raw reply and returns the
     * still-null jobjlog, and onPostExecute parses responselog itself.
     */
    class Trip_Past extends AsyncTask<String, String, JSONObject> {

        String responselog;
        JSONObject jobjlog = null;
        String urllog = "https://backend.example/B2B/API/driverridestatuslist.php?";
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Non-cancelable until onPostExecute dismisses it, which happens first, before any
            // parsing that could fail.
            dialog = ProgressDialog.show(your_trips.this, "", getString(R.string.loading), true, false);

        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            JSONParser parser = new JSONParser();
            List<NameValuePair> param = new ArrayList<>();
            param.add(new BasicNameValuePair("driver_id",global.getUserid()));

            responselog = parser.makeHttpRequest(urllog, "POST", param);

            try {
                // Parsed here only for logging; a failure is logged and met again in
                // onPostExecute.
                JSONObject jObj=new JSONObject(responselog);
                Log.e("Successfulcart", jObj.toString());

            } catch (Exception e) {

                Log.e("Error parsing dat", e.toString());
            }
            return jobjlog;
        }
        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);

            dialog.dismiss();

            // A fresh list on each run, so results from an earlier run never mix in.
            TripsArList = new ArrayList<>();
            try {
                //getting JSONObject
                JSONObject jo = new JSONObject(responselog);

                JSONArray jarray = jo.getJSONArray("list");

                for (int i = 0; i < jarray.length(); i++) {

                    // A new map per entry; reusing one instance would make every row show the last
                    // trip.
                    PastTripsMap = new HashMap<>();

                    //getting value from JSONArray
                    JSONObject trips = jarray.getJSONObject(i);


                    String Time = trips.getString("Req_time");
                    String requestdate = trips.getString("requestdate");
                    String s_latitude = trips.getString("s_latitude");
                    String s_longitude = trips.getString("s_longitude");
                    String d_latitude = trips.getString("d_latitude");
                    String d_longitude = trips.getString("d_longitude");
                    String ID = trips.getString("ID");
                    String Passenger = trips.getString("Passenger");
                    String Status = trips.getString("Status");
                    String Driver = trips.getString("Driver");



                        PastTripsMap.put("Req_time", Time);
                        PastTripsMap.put("requestdate", requestdate);
                        PastTripsMap.put("s_latitude", s_latitude);
                        PastTripsMap.put("s_longitude", s_longitude);
                        PastTripsMap.put("d_latitude", d_latitude);
                        PastTripsMap.put("d_longitude", d_longitude);
                        PastTripsMap.put("ID",ID);
                        PastTripsMap.put("Passenger",Passenger);
                        PastTripsMap.put("Status",Status);
                        PastTripsMap.put("Driver",Driver);

                    //adding the trip to the trip list

                    TripsArList.add(PastTripsMap);
                }
                // Shows the placeholder only when the array was present but empty.
                if(TripsArList.size()==0){
                    no_trip.setVisibility(View.VISIBLE);
                } else {
                    no_trip.setVisibility(View.GONE);
                }
                // onPostExecute already runs on the main thread, so this Runnable executes
                // immediately; it sets a vertical layout manager and a new adapter over
                // TripsArList.
                runOnUiThread(new Runnable() {
                    public void run() {

                        TripListManager = new LinearLayoutManager(getApplicationContext());
                        TripListManager.setOrientation(LinearLayoutManager.VERTICAL);
                        rv_driver_trip_list.setLayoutManager(TripListManager);
                        TripsAdapter adps = new TripsAdapter(your_trips.this,TripsArList);
                        rv_driver_trip_list.setAdapter(adps);
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
                // A reply without a parsable "list" array shows the placeholder; the RecyclerView
                // keeps whatever adapter it had, which is none on first load.
                no_trip.setVisibility(View.VISIBLE);
            }
        }
    }

}
