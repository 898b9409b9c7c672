/*
 * Decides the first screen at launch from credentials kept in default shared preferences. With no
 * saved username or password it waits three seconds and opens signInorRegistered. Otherwise, if
 * the device is online, it caches the Firebase messaging token in the Global application object
 * and starts loginAPI. loginAPI posts the saved mobile number and password. On a "True" login it
 * fills Global with the driver's profile, then runs Update_token, which sends that driver id and
 * token to the server, before opening Drawer_Afterlogin; a rejected or unparsable login sends the
 * user to signInorRegistered.
 */
package b2ba.com.appdriver.b2b_driver;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class splash extends AppCompatActivity {
    /**
     * Delay in milliseconds before the sign-in screen opens when no credentials are stored.
     */
    private static int SPLASH_TIME_OUT = 3000;
    /**
     * Saved credentials are read in onCreate; loginAPI sends them and writes them back after a
     * successful login.
     */
    private String userName;
    private String password;
    /**
     * Application object shared across screens; this activity fills its token and profile fields.
     */
    private Global global;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        global=(Global) getApplicationContext();
        SharedPreferences settings=  PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The default "" for a missing key makes the empty-string check below the usual "not
        // logged in" case.
        userName = settings.getString("username", "");
        password = settings.getString("password", "");

        // Both values must be non-empty to attempt an automatic login; missing either one takes
        // the delayed sign-in path.
        if(userName==null || (userName.equals(""))||(password==null || password.equals(""))){
            // The Handler posts on the main looper, so the sign-in screen opens after
            // SPLASH_TIME_OUT even though onCreate returns at once.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    Intent i = new Intent(getApplicationContext(), signInorRegistered.class );
                    startActivity(i);
                    Log.d("inRun","1");
                }
            }, SPLASH_TIME_OUT);
        }
        else{
            Boolean inet=checkNetwork();
            if(inet){
                try{

                    // The token must be in Global before loginAPI starts, since Update_token later
                    // reads it from there.
                    String tkb=FirebaseInstanceId.getInstance().getToken();
                    global.setToken(tkb);
                    Log.d("token","yes");
                }
                catch(NullPointerException n){
                    // On a NullPointerException while fetching the token, an empty token is stored
                    // so Global still has a value to send.
                    global.setToken("");
                    Log.d("token","no");
                }
                new loginAPI().execute();

            }
            else{
                // Offline with saved credentials: the dialog cannot be dismissed by back or an
                // outside touch, and OK closes every activity in this task with finishAffinity.
                AlertDialog.Builder alertDialog=new AlertDialog.Builder(this);
                alertDialog.setMessage("You are NOT connected to internet!");
                alertDialog.setCancelable(false);
                alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishAffinity();
                    }
                });
                alertDialog.show();
            }
        }

    }
    /**
     * Returns true only when an active network exists and is connected or connecting; no active
     * network, or any other state, leaves the false default.
     */
    public Boolean checkNetwork(){
        Boolean connected1 = false;

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            connected1 = true;
        } else if (netInfo != null && (netInfo.getState() == NetworkInfo.State.DISCONNECTED || netInfo.getState() == NetworkInfo.State.DISCONNECTING || netInfo.getState() == NetworkInfo.State.SUSPENDED || netInfo.getState() == NetworkInfo.State.UNKNOWN)) {
            connected1 = false;
        }
        return  connected1;
    }
    // Logs in with the stored credentials

    class loginAPI extends AsyncTask<String, String, JSONObject> {

        /**
         * Raw server reply, written in doInBackground and parsed again in onPostExecute; the value
         * doInBackground returns is jobjlog, which stays null here.
         */
        String responselog;
        JSONObject jobjlog = null;
        String urllog = "https://backend.example/B2B/API/driver_login.php?";
        ProgressDialog dialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Indeterminate and non-cancelable, so the splash stays blocked until onPostExecute
            // dismisses it on either outcome.
            dialog = ProgressDialog.show(splash.this, null, "Loading...", true, false);
        }

        @Override
        protected JSONObject doInBackground(String... string) {
            JSONParser parser = new JSONParser();
            List<NameValuePair> param = new ArrayList<>();

            param.add(new BasicNameValuePair("mobile", userName));
            param.add(new BasicNameValuePair("password", password));

            responselog = parser.makeHttpRequest(urllog, "POST", param);

            // Parsing as an array only feeds the log; a reply that is a JSON object lands in the
            // catch and is still handled in onPostExecute.
            try {
                JSONArray jArray=new JSONArray(responselog);
                Log.e("Successful", jArray.toString());
            } catch (Exception e) {

                Log.e("Error parsing dat", e.toString());
            }
            return jobjlog;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            Log.d("login","1");
            try {
                Log.d("login","2");
                // Expected shape is an object with "login" and, on success, an array under key "0"
                // whose first object has name, mobile, email, id, rating and profilepic; any
                // missing key throws JSONException and takes the catch path.
                JSONObject jobjlog = new JSONObject(responselog);
                //getting value from JSONObject
                String msg=jobjlog.getString("login");
                Log.d("login","3");
                // Exact, case-sensitive match, so "true" or "TRUE" counts as a failed login.
                if (msg.equals("True")) {
                    Log.d("login","4");
                    JSONObject obj1 = jobjlog.getJSONArray("0").getJSONObject(0);

                    String name=obj1.getString("name");
                    String mobile=obj1.getString("mobile");
                    String email=obj1.getString("email");
                    String id=obj1.getString("id");
                    String rating=obj1.getString("rating");
                    String profilepic=obj1.getString("profilepic");
                    Log.d("login",name);
                    Log.d("login",mobile);
                    Log.d("login",email);
                    SharedPreferences settings =  PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor = settings.edit();
                    // Rewrites the same credentials that were read in onCreate.
                    editor.putString("username", userName);
                    editor.putString("password", password);
                    editor.commit();

                    // Global fields are set before Update_token runs, because its background work
                    // reads the driver id and token from Global.
                    global.setUserid(id);
                    global.setName(name);
                    global.setMobile(mobile);
                    global.setEmail(email);
                    global.setRating(rating);
                    global.setProfilepic(profilepic);

                    new Update_token().execute();
                    startActivity(new Intent(getApplicationContext(),Drawer_Afterlogin.class));

                } else {
                    Toast.makeText(splash.this, "User Does Not exist", Toast.LENGTH_SHORT).show();
                    // Clearing the stored credentials makes the next launch take the delayed
                    // sign-in path instead of retrying.
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().remove("username").remove("password").commit();
                    startActivity(new Intent(getApplicationContext(), signInorRegistered.class));

                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A JSON error keeps the stored credentials, so the next launch tries the same
                // login again.
                Toast.makeText(getApplicationContext(),"Please Enter Valid mobile or Password",Toast.LENGTH_SHORT).show();
                startActivity(new Intent(getApplicationContext(), signInorRegistered.class));
            }
            // Reached after both the success and failure branches, including after the
            // JSONException handler.
            dialog.dismiss();

        }
    }
    /**
     * Sends the driver id and messaging token held in Global to the server; it shows no dialog and
     * its reply only reaches the log and jobjlog, so navigation does not wait on it.
     */
    class Update_token extends AsyncTask<String,String,JSONObject> {

        String responselog;
        JSONObject jobjlog=null;
        String urllog="https://backend.example/B2B/API/updatedriver_token.php";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... string) {

            JSONParser parser = new JSONParser();
            List<NameValuePair> param = new ArrayList<>();
            param.add(new BasicNameValuePair("driver_id",global.getUserid()));
            param.add(new BasicNameValuePair("token",global.getToken()));


            responselog=parser.makeHttpRequest(urllog,"POST",param);

            try {
                JSONArray jArray=new JSONArray(responselog);
                Log.e("Successful",jArray.toString());
            } catch (Exception e) {

                Log.e("Error parsing dat",e.toString());
            }
            return jobjlog;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            try {

                // A reply that is not a JSON object only prints a stack trace; nothing else
                // follows.
                jobjlog=new JSONObject(responselog);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
