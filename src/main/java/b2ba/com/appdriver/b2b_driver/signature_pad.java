/*
 * Runs the end-of-ride screen where the driver collects the passenger's signature and closes the
 * ride. onCreate reads the driver, request and passenger ids from the launching intent, takes one
 * GPS reading, and starts Request_details, which fetches the ride's start time and position and
 * stores the end time, duration, end position and straight-line distance in the shared Global
 * object. Tapping Save turns the drawn signature into a Base64 JPEG, uploads it with the signature
 * task, and writes JPG and SVG copies to the public Pictures/SignaturePad folder. A reply of
 * "Updated" starts Complete_ride, which posts the totals held in Global, so it depends on
 * Request_details having stored them first. On "driverride status updated" it sends the passenger
 * a push notification through Noti_On_Complete and opens rating_view with the ride's addresses.
 */
package b2ba.com.appdriver.b2b_driver;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.gcacace.signaturepad.views.SignaturePad;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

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

/**
 * The View.OnClickListener interface is kept, but both buttons register their own anonymous
 * listeners, so the activity's onClick is never what handles them.
 */
public class signature_pad extends AppCompatActivity implements View.OnClickListener{

    private SignaturePad mSignaturePad;
    private TextView mClearButton;
    private TextView mSaveButton;
    /**
     * strSignature holds the Base64 image set on Save and read by the signature task in the
     * background; psgid is only forwarded to rating_view.
     */
    private String strSignature,psgid;
    private ImageView back_btn;
    /**
     * Request code passed by verifyStoragePermissions and matched again in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * The address, message and encoded image fields are filled from server replies; the addresses
     * and message are forwarded unchanged as rating_view extras.
     */
    private String driverId, requestid,message,s_address,d_address,intermediate_address1,intermediate_address2,intermediate_address3,encodedImage;
    private Global global;
    private GPSTracker gps;
    /**
     * Set once in onCreate by GPS_NEW and later used as the ride's end point; when no fix is
     * available they keep the double default of 0.0.
     */
    private double latitude, longitude;
    private String s_latitude,s_longitude,d_latitude,d_longitude;
    private CoordinatorLayout cr_ll;







    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature_pad);
        // Cast holds only if Global is the application class, otherwise it throws
        // ClassCastException at startup.
        global = (Global) getApplicationContext();
        // Called before Request_details starts, so the end coordinates that task reads are already
        // set.
        GPS_NEW();

        driverId = getIntent().getStringExtra("driverId");
        requestid = getIntent().getStringExtra("id");
        psgid = getIntent().getStringExtra("psgId");
        // onPostExecute for this task runs on the main thread only after onCreate returns, so
        // cr_ll, used for its error Snackbar, is assigned by then.
        new Request_details().execute();
        cr_ll = (CoordinatorLayout)findViewById(R.id.co_ll);
        mSignaturePad = (SignaturePad) findViewById(R.id.signature_pad);
        // Save and Clear are enabled only while the pad holds strokes; the callbacks fire on user
        // touch, after mSaveButton and mClearButton are assigned below.
        mSignaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {

            }

            @Override
            public void onSigned() {
                mSaveButton.setEnabled(true);
                mClearButton.setEnabled(true);
            }

            @Override
            public void onClear() {
                mSaveButton.setEnabled(false);
                mClearButton.setEnabled(false);
            }
        });

        mClearButton = (TextView) findViewById(R.id.clear_button);
        mSaveButton = (TextView) findViewById(R.id.save_button);

        mClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSignaturePad.clear();
            }
        });


        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bitmap signatureBitmap = mSignaturePad.getSignatureBitmap();
                // Must be set before the upload task starts, because its doInBackground reads
                // strSignature.
                strSignature = convertImageToString(signatureBitmap);
                // The upload runs in the background while both gallery copies are written right
                // away on the main thread; their boolean results do not change the flow.
                new signature().execute();
                if (addJpgSignatureToGallery(signatureBitmap)) {
                }
                if (addSvgSignatureToGallery(mSignaturePad.getSignatureSvg())) {
                }
            }
        });
    }

    /**
     * JPEG at quality 70, encoded with Base64.DEFAULT, which breaks the text into lines of 76
     * characters; the result is also kept in encodedImage.
     */
    public String convertImageToString(Bitmap bit) {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        bit.compress(Bitmap.CompressFormat.JPEG, 70, bout);
        encodedImage = Base64.encodeToString(bout.toByteArray(), Base64.DEFAULT);
        return encodedImage;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the storage request code is handled; a grant needs no action, any other result
        // shows a toast.
        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    Toast.makeText(this, "Cannot write images to external storage", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * mkdirs also returns false when the folder already exists, so the error is logged on every
     * call after the first, yet the File is returned either way.
     */
    public File getAlbumStorageDir(String albumName) {
        // Get the directory for the user's public pictures directory.
        File file = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), albumName);
        if (!file.mkdirs()) {
            Log.e("SignaturePad", "Directory not created");
        }
        return file;
    }

    /**
     * JPEG has no alpha channel, so the signature is drawn over a white canvas to keep its
     * transparent background white; the copy is written at quality 80.
     */
    public void saveBitmapToJPG(Bitmap bitmap, File photo) throws IOException {
        Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmap, 0, 0, null);
        OutputStream stream = new FileOutputStream(photo);
        newBitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
        stream.close();
    }

    public boolean addJpgSignatureToGallery(Bitmap signature) {
        boolean result = false;
        try {
            // The name uses the current time in milliseconds, so each save makes a new file; the
            // JPG and SVG read the clock separately and may differ.
            File photo = new File(getAlbumStorageDir("SignaturePad"), String.format("Signature_%d.jpg", System.currentTimeMillis()));
            saveBitmapToJPG(signature, photo);
            // Telling the media scanner about the file makes it appear in gallery apps.
            scanMediaFile(photo);
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    private void scanMediaFile(File photo) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(photo);
        mediaScanIntent.setData(contentUri);
        signature_pad.this.sendBroadcast(mediaScanIntent);
    }

    /**
     * Writes the SVG text with the platform default charset; returns true only if no IOException
     * occurred.
     */
    public boolean addSvgSignatureToGallery(String signatureSvg) {
        boolean result = false;
        try {
            File svgFile = new File(getAlbumStorageDir("SignaturePad"), String.format("Signature_%d.svg", System.currentTimeMillis()));
            OutputStream stream = new FileOutputStream(svgFile);
            OutputStreamWriter writer = new OutputStreamWriter(stream);
            writer.write(signatureSvg);
            writer.close();
            stream.flush();
            stream.close();
            scanMediaFile(svgFile);
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Static helper that prompts only when write permission is missing; the answer arrives in
     * onRequestPermissionsResult with code 1.
     */
    public static void verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE,REQUEST_EXTERNAL_STORAGE);
        }
    }



    /**
     * Left empty: no view registers the activity itself as its click listener.
     */
    @Override
    public void onClick(View view) {

    }
    /**
     * Reads the position once; if GPSTracker reports it cannot get a location it shows its
     * settings alert and latitude and longitude keep their earlier values.
     */
    private void GPS_NEW() {

        gps = new GPSTracker(signature_pad.this);

        // check if GPS enabled
        if (gps.canGetLocation()) {

            latitude = gps.getLatitude();
            longitude = gps.getLongitude();

            Log.d("My Current lat long",String.valueOf(latitude)+"  long   "+String.valueOf(longitude));
        } else {
            // can't get location
            // GPS or Network is not enabled
            // Ask user to enable GPS/network in settings
            gps.showSettingsAlert();
        }

    }

    /**
     * Empty override, so the back key does nothing and the driver cannot leave this screen that
     * way.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Sends the passenger a "Ride completed." push message addressed to the token held in Global;
     * the reply is stored in respo but onPostExecute does nothing with it.
     */
    private class Noti_On_Complete extends AsyncTask<String, Void, String> {

        String respo;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            String URL = JSONParser.backendUrl("https://fcm.googleapis.com/fcm/send");


            try {

                HttpClient httpclient = new DefaultHttpClient();

                HttpPost httpPost = new HttpPost(URL);

                JSONObject parent = new JSONObject();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("body","Ride completed.");
                jsonObject.put("Message","B2BDriver");
                jsonObject.put("sound","default");
                jsonObject.put("badge","1");
                // The recipient comes from Global, so the passenger token must already have been
                // stored there.
                parent.put("to",global.getPassengerToken());
                parent.put("notification",jsonObject);

                String json = String.valueOf(parent);
                Log.d("check", String.valueOf(parent));
                StringEntity se = new StringEntity(json);
                httpPost.setEntity(se);
                httpPost.setHeader("Accept", "application/json");
                httpPost.setHeader("Content-type", "application/json");
                httpPost.setHeader("Authorization", "key="+"YOUR_FCM_SERVER_KEY");


                HttpResponse httpResponse = httpclient.execute(httpPost);
                respo = EntityUtils.toString(httpResponse.getEntity());
                httpclient.getConnectionManager().shutdown();
            } catch (Exception e) {
                // Any network or JSON error is only logged, and doInBackground then returns null.
                Log.d("InputStreamTask", e.toString());
            }

            return respo;
        }


        @Override
        protected void onPostExecute(String resultt) {



        }
    }

    /**
     * Reports the finished ride; it is started only after the signature upload answers "Updated".
     */
    class Complete_ride extends AsyncTask<String, String, JSONObject> {
        ProgressDialog dialog;
        String responselog,urllog;
        JSONObject jobjlog;



        public Complete_ride() {
            super();
            urllog = "https://rides.example/B2B/API/updatecomplete_reqnew.php?";
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Indeterminate, non-cancelable dialog that stays until onPostExecute dismisses it.
            dialog = ProgressDialog.show(signature_pad.this, null, getString(R.string.please_wait), true, false);
        }

        @Override
        protected JSONObject doInBackground(String... string) {

            JSONParser parser = new JSONParser();
            List<NameValuePair> param = new ArrayList<NameValuePair>();

            // All totals come from Global as set by Request_details: duration as
            // hours:minutes:seconds, end time, end coordinates and distance in km.
            param.add(new BasicNameValuePair("request_id", requestid));
            param.add(new BasicNameValuePair("d_id", driverId));
            param.add(new BasicNameValuePair("totaltime", global.getDuration()));
            param.add(new BasicNameValuePair("endtime", global.getEndTime()));
            param.add(new BasicNameValuePair("endlatitude", global.getEndlat()));
            param.add(new BasicNameValuePair("endlongitude", global.getEndlng()));
            param.add(new BasicNameValuePair("totaldistance", global.getRideDistance()));
            responselog = parser.makeHttpRequest(urllog, "POST", param);

            // Parsed here only for logging; onPostExecute parses responselog again, so the
            // returned object is not what carries the reply.
            try {
                JSONArray jsonArray = new JSONArray(responselog);
                Log.e("Successful", jsonArray.toString());
            } catch (Exception e) {
                Log.e("Error parsing dat", e.toString());
            }
            return jobjlog;

        }

        @Override
        protected void onPostExecute(JSONObject s) {
            dialog.dismiss();
            try {

                JSONArray jsonArray = new JSONArray(responselog);
                JSONObject response = jsonArray.getJSONObject(0);

                // Exact string match: any other message leaves the screen as it is with no
                // feedback.
                if (response.getString("message").equals("driverride status updated")) {
                    // Started before msglist is read, so the passenger is notified even if reading
                    // the fields below then fails.
                    new Noti_On_Complete().execute();
                    // A missing key throws JSONException, caught below: the Snackbar shows and
                    // rating_view does not open.
                    JSONObject job  = response.getJSONObject("msglist");
                    s_address  = job.getString("s_address");
                    d_address  = job.getString("d_address");
                    s_longitude= job.getString("s_longitude");
                    s_latitude  = job.getString("s_latitude");
                    d_latitude  = job.getString("d_latitude");
                    d_longitude= job.getString("d_longitude");
                    intermediate_address1 = job.getString("intermediate_address1");
                    intermediate_address2= job.getString("intermediate_address2");
                    intermediate_address3 = job.getString("intermediate_address3");
                    message = job.getString("message");

                    // Every value rating_view receives comes from this reply or from this
                    // activity's own intent extras.
                    Intent in = new Intent(getApplicationContext(), rating_view.class);
                    in.putExtra("s_latitude", s_latitude);
                    in.putExtra("s_longitude", s_longitude);
                    in.putExtra("d_latitude", d_latitude);
                    in.putExtra("d_longitude", d_longitude);
                    in.putExtra("s_address", s_address);
                    in.putExtra("d_address", d_address);
                    in.putExtra("intermediate_address1", intermediate_address1);
                    in.putExtra("intermediate_address2", intermediate_address2);
                    in.putExtra("intermediate_address3", intermediate_address3);
                    in.putExtra("driverId", driverId);
                    in.putExtra("id", requestid);
                    in.putExtra("psgId", psgid);
                    in.putExtra("message", message);

                    startActivity(in);

                }
            } catch (JSONException e) {
                Snackbar.make(cr_ll,getString(R.string.please_check_network_try_again), Snackbar.LENGTH_SHORT).show();
            }
            super.onPostExecute(s);

        }
    }

    /**
     * Fetches the ride's start data and derives from it the end-of-ride values that Complete_ride
     * later sends.
     */
    class Request_details extends AsyncTask<String, String, JSONObject> {

        String responselog,urllog;
        JSONObject jobjlog;

        public Request_details() {
            super();
            urllog = "https://rides.example/B2B/API/requestdetaillisting.php";
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected JSONObject doInBackground(String... string) {

            JSONParser parser = new JSONParser();
            List<NameValuePair> param = new ArrayList<NameValuePair>();
            param.add(new BasicNameValuePair("req_id", requestid));
            // Only the request id is sent.
            responselog = parser.makeHttpRequest(urllog, "POST", param);
            try {
                // This parse only logs; onPostExecute reads the reply as an object with a "list"
                // array, and a failure here does not stop it.
                JSONArray jsonArray = new JSONArray(responselog);
                Log.e("Successful", jsonArray.toString());
            } catch (Exception e) {
                Log.e("Error parsing dat", e.toString());
            }
            return jobjlog;
        }

        @Override
        protected void onPostExecute(JSONObject s) {


            try {

                // Expects an object whose "list" array starts with an entry giving start_time,
                // startlatitude and startlongitude as strings.
                JSONObject obj = new JSONObject(responselog);
                JSONArray jsonArray = obj.getJSONArray("list");
                JSONObject object = jsonArray.getJSONObject(0);
                String start_time, startlatitude, startlongitude;
                start_time = object.getString("start_time");
                startlatitude = object.getString("startlatitude");

                startlongitude = object.getString("startlongitude");
                global.setTimetoCal(start_time);
                global.setStartlat(startlatitude);
                global.setStartlng(startlongitude);


                // The current time is formatted and parsed back, which drops milliseconds, so both
                // dates are compared at whole-second precision.
                @SuppressLint("SimpleDateFormat") SimpleDateFormat df = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");
                Calendar calendar = Calendar.getInstance();
                String cur_time ;
                Date cur_d = null,get_d = null;
                try {
                    cur_time = df.format(calendar.getTime());
                    cur_d = df.parse(cur_time);
                    global.setEndTime(cur_time);
                    // A start_time not matching the pattern throws ParseException and leaves get_d
                    // null.
                    get_d = df.parse(global.getTimetoCal());

                } catch (ParseException e) {
                    // an unparsable date leaves it null; the duration step below handles that
                }


                try {
                    // A null date makes this throw NullPointerException, which is caught below,
                    // leaving the duration in Global unchanged.
                    long diff = cur_d.getTime() - get_d.getTime();

                    long secondsInMilli = 1000;
                    long minutesInMilli = secondsInMilli * 60;
                    long hoursInMilli = minutesInMilli * 60;
                    long daysInMilli = hoursInMilli * 24;

                    // Example: diff 90061000 ms gives 1 day, remainder 3661000 gives 1 hour,
                    // remainder 61000 gives 1 minute and 1 second.
                    long elapsedDays = diff / daysInMilli;
                    diff = diff % daysInMilli;
                    long elapsedHours = diff / hoursInMilli;
                    diff = diff % hoursInMilli;
                    long elapsedMinutes = diff / minutesInMilli;
                    long elapsedSeconds = diff % minutesInMilli / secondsInMilli;

                    int days_g = (int) elapsedDays;
                    int hours_g = (int) elapsedHours;
                    int minutes_g = (int) elapsedMinutes;
                    int seconds_g = (int) elapsedSeconds;

                    // Days are folded into hours, so the example above becomes "25:1:1"; the parts
                    // are not zero-padded.
                    String hours1 = String.valueOf(days_g * 24 + hours_g);
                    String minutes1 = String.valueOf(minutes_g);
                    String seconds1 = String.valueOf(seconds_g);
                    global.setDuration(hours1 + ":" + minutes1 + ":" + seconds1);
                } catch (NullPointerException e) {
                    Log.d("ggn_test_g", "gh");
                }
                // LOCATION CHECKING FROM START TO END LOCATION

                global.setEndlat(String.valueOf(latitude));
                // The end point is the GPS fix from onCreate, or 0.0, 0.0 if none was taken.
                global.setEndlng(String.valueOf(longitude));

                // Distance is a straight line between start and end, not the route actually
                // driven.
                Location loc_1 = new Location("");
                loc_1.setLatitude(Double.parseDouble(global.getStartlat()));
                loc_1.setLongitude(Double.parseDouble(global
                        .getStartlng()));

                Location loc_2 = new Location("");
                loc_2.setLatitude(Double.parseDouble(global.getEndlat()));
                loc_2.setLongitude(Double.parseDouble(global.getEndlng()));
                try {
                    // distanceTo returns metres, so dividing by 1000 gives kilometres.
                    float distance_in_km_d = (loc_1.distanceTo(loc_2)) / 1000;

                    String distance_d = String.valueOf(distance_in_km_d);

                    if (distance_d != null && distance_d.length() > 0) {
                        Log.d("ggn", "1");
                        Locale currentLocale = Locale.getDefault();
                        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(
                                currentLocale);
                        // Fixing the separators gives a '.' decimal point in every locale; "##.##"
                        // keeps at most two decimals, so 12.3456 becomes "12.35" and 3.0 becomes
                        // "3".
                        otherSymbols.setDecimalSeparator('.');
                        otherSymbols.setGroupingSeparator(',');
                        DecimalFormat df_n = new DecimalFormat("##.##",
                                otherSymbols);
                        String finaldist = df_n.format(distance_in_km_d);
                        global.setRideDistance(finaldist);
                    }
                } catch (NumberFormatException | NullPointerException e) {
                    // The distance falls back to "0" when these steps fail.
                    global.setRideDistance("0");
                }

            } catch (JSONException e) {

                // On a malformed reply nothing is stored in Global and only the Snackbar appears.
                Snackbar.make(cr_ll, "Check your internet connection, and try again.", Snackbar.LENGTH_SHORT).show();
            }

            super.onPostExecute(s);

        }
    }

    /**
     * Uploads the signature image for this request and, on success, starts Complete_ride.
     */
    class signature extends AsyncTask<String, String, JSONObject> {
        ProgressDialog dialog;
        String responselog,urllog;
        JSONObject jobjlog;

        public signature() {
            super();
            urllog = "https://rides.example/B2B/API/update_passengersignature.php?";
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(signature_pad.this, null, getString(R.string.submitting_signature), true, false);
        }

        @Override
        protected JSONObject doInBackground(String... string) {

            JSONParser parser = new JSONParser();
            List<NameValuePair> param = new ArrayList<NameValuePair>();
            // The "filename" field carries the whole Base64 image, not a file name.
            param.add(new BasicNameValuePair("filename", strSignature));
            param.add(new BasicNameValuePair("request_id",requestid));
            responselog = parser.makeHttpRequest(urllog, "POST", param);
            Log.d("0",responselog);
            Log.d("LatLng", "1");
            try {
                // Parsed as an object only for logging; onPostExecute expects the reply to be an
                // array.
                JSONObject jsonObject = new JSONObject(responselog);
                Log.e("Successful", jsonObject.toString());
            } catch (Exception e) {
                Log.e("Error parsing dat", e.toString());
            }
            return jobjlog;

        }

        @Override
        protected void onPostExecute(JSONObject s) {


            // Dismissed before parsing, so the dialog closes whatever the server returned.
            dialog.dismiss();
            super.onPostExecute(s);
            try {
                JSONArray j = new JSONArray(responselog);

                JSONObject response = j.getJSONObject(0);
                // Only "Updated" in the first array element continues to Complete_ride; any other
                // message ends the flow silently.
                if (response.getString("message").equals("Updated"))
                {
                    new Complete_ride().execute();
                }
            } catch (JSONException e) {
                Snackbar.make(cr_ll, "Check your internet connection, and try again.", Snackbar.LENGTH_SHORT).show();
            }
        }
    }

}
