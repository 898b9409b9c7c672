/*
 * Lets a driver pick a cancellation reason and cancel the current ride. onCreate loads the reasons
 * through Cancel_reason_list when a network is active, and that task fills reasonsArList and binds
 * it to the RecyclerView through ReasonAdapter. Tapping a row and confirming stores that row's id
 * in the shared strReasonID field and runs Cancel_ride, which posts the driver id, request id and
 * reason to the backend. When the server answers "Canceled by Driver", Noti_on_cancel pushes a
 * message to the passenger token held in Global and the driver is sent to Drawer_Afterlogin.
 */
package b2ba.com.appdriver.b2b_driver;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Cancel_ride_activity extends AppCompatActivity {
   /**
    * Written by the confirm button in ReasonAdapter just before Cancel_ride starts, and read on
    * Cancel_ride's background thread as the "reason" parameter. It stays null until a row has been
    * confirmed.
    */
   private String strReasonID;
    private Global global;
    private RecyclerView rec_view_reasons;
    private LinearLayoutManager ll_mgr_reasons;
    /**
     * Rebuilt from scratch on each Cancel_reason_list result. Each map holds "reason" (the shown
     * text) and "id" (the value sent to the server), in server order, so adapter positions match
     * list indices.
     */
    private ArrayList<HashMap<String,String>> reasonsArList;
    private HashMap<String,String> reasonsMap;
    private ImageView iv_back_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel_ride_activity);
        // Global supplies the user id, request id and passenger token that the tasks below read.
        // The cast only succeeds if the application object really is a Global.
        global = (Global)getApplicationContext();
        rec_view_reasons = (RecyclerView)findViewById(R.id.recycler_view_reasons);
        iv_back_btn = (ImageView)findViewById(R.id.iv_back);
        rec_view_reasons.setHasFixedSize(true);

        // Only the reason list load depends on connectivity. Without a network the dialog's OK
        // simply closes it and the list stays empty, so no cancellation can start from this
        // screen.
        if(isConnected()){
            new Cancel_reason_list().execute();
        }else {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(Cancel_ride_activity.this);
            alertDialog.setMessage(getString(R.string.not_connected_to_inernet));
            alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            alertDialog.show();
        }

        iv_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes straight to the superclass back handling, which leaves the screen without
                // cancelling anything.
                Cancel_ride_activity.super.onBackPressed();
            }
        });
    }
    /**
     * Returns false when getActiveNetworkInfo gives null, for example with no network at all.
     * Otherwise it reports whether that active network is connected.
     */
    public boolean isConnected() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    // Notifies the passenger through FCM that the driver cancelled the ride.
    private class Noti_on_cancel extends AsyncTask<String, Void, String> {
        String respo;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

        }

        protected String doInBackground(String... urls) {

            String URL = JSONParser.backendUrl("https://fcm.googleapis.com/fcm/send");

            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(URL);
                // Builds a body shaped like {"to": passengerToken, "notification": {"body",
                // "Message", "sound", "badge"}}. The token is read from Global at send time.
                JSONObject parent = new JSONObject();


                JSONObject obj_rd = new JSONObject();
                obj_rd.put("body","Ride canceled by Driver.");
                obj_rd.put("Message","B2BDriver");
                obj_rd.put("sound","default");
                obj_rd.put("badge","1");

                parent.put("to",global.getPassengerToken());
                parent.put("notification",obj_rd);

                String json = parent.toString();
                Log.d("check", String.valueOf(parent));

                StringEntity se = new StringEntity(json);
                httpPost.setEntity(se);
                httpPost.setHeader("Accept", "application/json");
                httpPost.setHeader("Content-type", "application/json");
                httpPost.setHeader("Authorization", "key=YOUR_FCM_SERVER_KEY");
                HttpResponse httpResponse = httpclient.execute(httpPost);

                // The response body is kept in respo and returned. Any exception, from building
                // the JSON or from the request, is only logged and leaves respo null.
                respo = EntityUtils.toString(httpResponse.getEntity());
                httpclient.getConnectionManager().shutdown();

            } catch (Exception e) {
                Log.d("InputStreamTask", e.toString());
            }
            return respo;

        }


        /**
         * The result is ignored, and the cancellation dialog does not wait for this request.
         */
        protected void onPostExecute(String resultt) {


        }

    }

    /**
     * Sends the cancellation for the request stored in Global, using the reason id picked in
     * ReasonAdapter, and reports the server's answer in a dialog.
     */
    class Cancel_ride extends AsyncTask<String, String, JSONObject> {
        String urllog;
        JSONObject jobjlog;
        String responselog;
        ProgressDialog dialog;

        {
            urllog = "https://backend.example/B2B/API/drivercancel.php";
        }


        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            // The progress dialog is indeterminate and cannot be cancelled, so it blocks the
            // screen until onPostExecute dismisses it.
            dialog = ProgressDialog.show(Cancel_ride_activity.this, "",
                    getString(R.string.loading), true, false);
        }

        protected JSONObject doInBackground(String... strings) {
            JSONParser parser = new JSONParser();

            List<NameValuePair> param = new ArrayList<NameValuePair>();
            param.add(new BasicNameValuePair("d_id",global.getUserid()));
            param.add(new BasicNameValuePair("requestid",global.getRequestid()));
            param.add(new BasicNameValuePair("reason", strReasonID));

            // The raw response is kept in responselog, and onPostExecute parses that field. The
            // JSONObject parse below only feeds the log and does not change the outcome.
            responselog = parser.makeHttpRequest(urllog, "POST", param);

            try {
                Log.e("Successful", (new JSONObject(responselog)).toString());

            } catch (Exception e) {
                Log.e("Error parsing dat", e.toString());
            }
            // The returned object does not carry the server reply, because onPostExecute reads
            // responselog instead.
            return jobjlog;
        }

        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            try {
                // Expects a JSON array whose first element has a "message" key. For example,
                // [{"message":"Canceled by Driver"}] triggers the passenger notification and the
                // success dialog. Any other message only dismisses the progress dialog, while
                // malformed JSON shows the network error dialog.
                JSONArray jarray = new JSONArray(responselog);
                JSONObject Obj = jarray.getJSONObject(0);
                String msg = Obj.getString("message");

                if(msg.equals("Canceled by Driver")){
                    // The notification starts before the dialog appears, so the passenger is
                    // notified whether or not the driver taps OK.
                    new Noti_on_cancel().execute();
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(Cancel_ride_activity.this);
                    alertDialog.setMessage(getString(R.string.ride_cancelled));
                    alertDialog.setCancelable(false);
                    alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // OK opens Drawer_Afterlogin without calling finish, so this screen
                            // stays on the back stack.
                            startActivity(new Intent(getApplicationContext(),Drawer_Afterlogin.class));
                        }
                    });
                    alertDialog.show();
                }
            } catch (JSONException e) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(Cancel_ride_activity.this);
                alertDialog.setMessage(getString(R.string.please_check_network_try_again));
                alertDialog.setCancelable(false);
                alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(getApplicationContext(),Drawer_Afterlogin.class));
                    }
                });
                alertDialog.show();
            }

            // This line runs after both the success path and the caught JSONException path.
            dialog.dismiss();

        }
    }

    /**
     * Renders one row per reason map. Pointlist is the very list passed in, which here is
     * reasonsArList.
     */
    class ReasonAdapter  extends RecyclerView.Adapter<ReasonAdapter.CustomViewHolder> {

        String image_url;
        ArrayList<HashMap<String,String>> Pointlist;
        private Context context;

        public ReasonAdapter(Context context, ArrayList<HashMap<String, String>> user_list) {
            this.Pointlist = user_list;
            this.context = context;
        }

        @Override
        public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.res_cancel_reasons, null);
            CustomViewHolder viewHolder = new CustomViewHolder(view);
            return viewHolder;

        }

        @Override
        public void onBindViewHolder(final ReasonAdapter.CustomViewHolder holder, final int position) {
           // Shows the map's "reason" value.
           holder.tv_Reason.setText(Pointlist.get(position).get("reason"));

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(Cancel_ride_activity.this);
                    alertDialog.setTitle(getString(R.string.confirm_cancel_ride));
                    alertDialog.setMessage(getString(R.string.sure_want_to_cancel_ride));
                    alertDialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Uses the position captured at bind time. The id is read only after
                            // the driver confirms with yes, and Cancel_ride starts right after, so
                            // strReasonID is set before the task reads it. Choosing no just closes
                            // the dialog.
                            strReasonID = Pointlist.get(position).get("id");
                            new Cancel_ride().execute();
                        }
                    });
                    alertDialog.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        }
                    });
                    alertDialog.show();

                }
            });

        }

        @Override
        public int getItemCount() {
            return Pointlist.size();
        }

        class CustomViewHolder extends RecyclerView.ViewHolder {
            protected TextView tv_Reason;



            public CustomViewHolder(View view) {
                super(view);

                tv_Reason = (TextView) view.findViewById(R.id.tv_Reason);



            }

        }
    }

    /**
     * Fetches the reason list from the backend and turns it into the adapter that fills the
     * RecyclerView.
     */
    class Cancel_reason_list extends AsyncTask<String, String, JSONObject> {
        String urllog;
        JSONObject jobjlog;
        String responselog;
        ProgressDialog dialog;

        {
            urllog = "https://backend.example/B2B/API/driver_reasonlist.php";
        }


        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            dialog = ProgressDialog.show(Cancel_ride_activity.this, "",
                    getString(R.string.loading), true, false);
        }

        protected JSONObject doInBackground(String... strings) {
            JSONParser parser = new JSONParser();

            List<NameValuePair> param = new ArrayList<NameValuePair>();

            // Sends a POST with an empty form, since no parameters are added.
            responselog = parser.makeHttpRequest(urllog, "POST", param);

            try {
                Log.e("Successfulcart", (new JSONObject(responselog)).toString());

            } catch (Exception e) {
                Log.e("Error parsing dat", e.toString());
            }
            return jobjlog;
        }

        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            // Dismissed before parsing, so the dialog closes even when parsing fails.
            dialog.dismiss();
            reasonsArList = new ArrayList<>();

            try {
                JSONObject jObj = new JSONObject(responselog);
                // Expects an object whose "Avg rating list" array holds objects with "id" and
                // "reason". For example, {"Avg rating list":[{"id":"3","reason":"Traffic"}]} gives
                // one row showing Traffic, and tapping it sends reason 3. A single missing key
                // throws JSONException, which skips the adapter setup and shows a toast.
                JSONArray jarray = jObj.getJSONArray("Avg rating list");
                for (int i = 0; i < jarray.length(); i++) {
                    // A new map is made for each row so the rows do not share one map through the
                    // reused field.
                    reasonsMap = new HashMap<>();
                    JSONObject Obj = jarray.getJSONObject(i);
                    String id = Obj.getString("id");
                    String reason = Obj.getString("reason");

                    reasonsMap.put("reason", reason);
                    reasonsMap.put("id", id);

                    reasonsArList.add(reasonsMap);
                }

                // The layout manager and adapter are set only after the whole array has parsed.
                ll_mgr_reasons = new LinearLayoutManager(getApplicationContext());
                ll_mgr_reasons.setOrientation(LinearLayoutManager.VERTICAL);

                rec_view_reasons.setLayoutManager(ll_mgr_reasons);
                ReasonAdapter adp = new ReasonAdapter(getApplicationContext(), reasonsArList);
                rec_view_reasons.setAdapter(adp);


            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), getString(R.string.please_check_network_try_again), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
