/*
 * Collects a 1 to 5 star rating and an optional comment from the driver for a passenger and posts
 * them to the server, together with the driver, passenger and request ids taken from the launching
 * intent. onCreate wires the star bar, whose listener keeps a text label and strRate in step with
 * the chosen star count. The send button checks that at least one star is set, copies the rating
 * and comment into fields, then starts Rate_driver. Rate_driver reads those fields on a background
 * thread, posts them, and parses the reply on the UI thread: a first array element whose message
 * is "successfull" opens Drawer_Afterlogin, and anything else shows a retry Snackbar.
 */
package b2ba.com.appdriver.b2b_driver;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class rating extends AppCompatActivity implements View.OnClickListener {

    /**
     * These fields are shared between the UI thread and Rate_driver. The three ids come from the
     * intent, and strRate and str_rating_comment are filled in just before the task starts;
     * strRate stays null until a star count of 1 to 5 is chosen.
     */
    private String driverId,requestid,strRate,str_rating_comment,str_rating,psgid;

    private TextView tv_sendbtn,tv_rating;

    private RatingBar rating_bar_psnger;

    private EditText et_rating_comment;

    private CoordinatorLayout co_ll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rating);
        driverId=getIntent().getStringExtra("driverId");//get the driver id passed in the intent
        requestid=getIntent().getStringExtra("id");//get the request id passed in the intent
        psgid=getIntent().getStringExtra("psgId");//get the passenger id passed in the intent

        co_ll=(CoordinatorLayout)findViewById(R.id.co_ll);

        tv_sendbtn=(TextView)findViewById(R.id.tv_send_btn);
        rating_bar_psnger=(RatingBar)findViewById(R.id.passenger_rating);

        et_rating_comment=(EditText)findViewById(R.id.et_rating_comment);


        tv_rating=(TextView)findViewById(R.id.tv_rating);

        // With a step of 1 the bar reports only whole numbers, so the exact comparisons with 1 to
        // 5 below match any set rating, and 0 means no stars.
        rating_bar_psnger.setStepSize(1);

        tv_sendbtn.setOnClickListener(this);

        rating_bar_psnger.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float ratingValue, boolean fromUser) {
                // A rating of 0 matches no branch, which leaves the label and strRate as they
                // were. Example: touching the third star gives 3.0, so the label shows the normal
                // text and strRate becomes "3".
                if(rating_bar_psnger.getRating()==1){
                    tv_rating.setText(getString(R.string.poor));
                    strRate="1";
                }else if(rating_bar_psnger.getRating()==2){
                    tv_rating.setText(getString(R.string.bad));
                    strRate="2";
                }else if(rating_bar_psnger.getRating()==3){
                    tv_rating.setText(getString(R.string.normal));
                    strRate="3";
                }else if(rating_bar_psnger.getRating()==4){
                    tv_rating.setText(getString(R.string.good));
                    strRate="4";
                }else if(rating_bar_psnger.getRating()==5){
                    tv_rating.setText(getString(R.string.Excellent));
                    strRate="5";
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_send_btn:

                // Zero stars stops the send: a dialog asks for a rating, and the break leaves the
                // switch without starting the task.
                if (rating_bar_psnger.getRating() == 0) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(rating.this);
                    alertDialog.setMessage(getString(R.string.please_rate_the_psg));
                    alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {}
                    });
                    alertDialog.show();
                    break;}
                // strRate is derived again from the bar's current value, so the value sent matches
                // what the bar shows at the moment of sending.
                if(rating_bar_psnger.getRating()==1){
                    strRate="1";
                }else if(rating_bar_psnger.getRating()==2){
                    strRate="2";
                }else if(rating_bar_psnger.getRating()==3){
                    strRate="3";
                }else if(rating_bar_psnger.getRating()==4){
                    strRate="4";
                }else if(rating_bar_psnger.getRating()==5){
                    strRate="5";
                }
                // The comment may be empty, in which case it is sent as an empty string.
                str_rating_comment =et_rating_comment.getText().toString();

                // A new task instance is made on each click because an AsyncTask can be executed
                // only once.
                new Rate_driver().execute();

                break;
        }
    }

    /**
     * The empty body makes the back button do nothing here, so the way forward from this screen is
     * a successful send.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * The progress dialog and the URL are set up on the UI thread, the request runs in the
     * background, and the reply is handled back on the UI thread through the responselog field.
     */
    class Rate_driver extends AsyncTask<String, String, JSONObject> {
        String urllog;
        JSONObject jobjlog;
        String responselog;

        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            // The progress dialog created next is not cancelable, so it covers the screen until
            // onPostExecute dismisses it.
            super.onPreExecute();

            /****** Creating progress dialog ******/
            dialog = ProgressDialog.show(rating.this, null, getString(R.string.please_wait), true, false);

            urllog = "https://driver-portal.example/B2B/API/addpassenger_rating.php";
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONParser jParser = new JSONParser();

            List<NameValuePair> params1 = new ArrayList<NameValuePair>();
            // These are the form fields the endpoint receives; the rating is the string "1" to "5"
            // taken from strRate.
            params1.add(new BasicNameValuePair("driver_id", driverId));
            params1.add(new BasicNameValuePair("passenger_id", psgid));
            params1.add(new BasicNameValuePair("request_id", requestid));
            params1.add(new BasicNameValuePair("comment",str_rating_comment));
            params1.add(new BasicNameValuePair("rating",strRate));

            // Post the rating to the server
            responselog = jParser.makeHttpRequest(urllog, "POST", params1);
            // The reply is only logged here when it parses as a JSON array; a parse failure is
            // logged and does not stop the task.
            try {
                Log.e("Successful", new JSONArray(responselog).toString());
            } catch (Exception e) {
                Log.e("Error parsing dat", e.toString());
            }
            // onPostExecute does not use this return value; it parses responselog again itself.
            return jobjlog;
        }

        @Override
        protected void onPostExecute(JSONObject json) {

            dialog.dismiss();

            try {
                // The reply is expected as a JSON array whose first object carries a message
                // field. A parse error, an empty array or a missing field throws JSONException and
                // shows the same Snackbar as a non-success message.
                JSONObject jsonObject=new JSONArray(responselog).getJSONObject(0);
                // Only the exact string "successfull" counts as success.
                if (jsonObject.getString("message").equals("successfull")) {
                    startActivity(new Intent(getApplicationContext(),Drawer_Afterlogin.class));
                } else {
                    Snackbar.make(co_ll, getString(R.string.please_check_network_try_again), Snackbar.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                Snackbar.make(co_ll, getString(R.string.please_check_network_try_again), Snackbar.LENGTH_SHORT).show();
            }
            super.onPostExecute(json);
        }
    }

    }
