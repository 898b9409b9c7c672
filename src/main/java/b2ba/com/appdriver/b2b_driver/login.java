/*
 * Implements the driver login screen. onClick, dispatching on the view id, shows or clears the
 * per-field clear icons and starts a login. A login needs validate to pass, the FCM token stored
 * in Global, and the masked mobile number reduced to digits. The loginAPI task posts the mobile
 * number and password. If the reply's "login" field is "True", it saves the credentials in the
 * default SharedPreferences, copies the profile into Global, starts Update_token and opens
 * Drawer_Afterlogin. Update_token sends the driver id and token from Global, so it has to run
 * after setUserid.
 */
package b2ba.com.appdriver.b2b_driver;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.sapereaude.maskedEditText.MaskedEditText;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class login extends AppCompatActivity implements View.OnClickListener {

    private EditText et_pass;
    private EditText password, mobile;

    private Button btnlog;

    private String getmob, getpassword;
    private ImageView iv_clearMobNumber, iv_clearPassword;
    private MaskedEditText et_mob;
    private String dmobile, dpassword;
    private TextView tv_forgetPass;
    private Global global;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        global = (Global) getApplicationContext();

        init();
        // Both clear icons stay hidden until the matching field is tapped.
        iv_clearMobNumber.setVisibility(View.GONE);
        iv_clearPassword.setVisibility(View.GONE);
    }


    private void init() {

        // mobile and et_mob refer to the same view, as do password and et_pass, so either name
        // reads the same text.
        mobile = et_mob = (MaskedEditText) findViewById(R.id.et_mob);
        password = et_pass = (EditText) findViewById(R.id.et_pass);
        btnlog = (Button) findViewById(R.id.btnlogin);
        iv_clearMobNumber = (ImageView) findViewById(R.id.ivclearMobNumber);
        iv_clearPassword = (ImageView) findViewById(R.id.ivclearPassword);

        //ClearText
        mobile.setOnClickListener(this);
        password.setOnClickListener(this);
        iv_clearPassword.setOnClickListener(this);
        iv_clearMobNumber.setOnClickListener(this);
        btnlog.setOnClickListener(this);
        // A click is fired as soon as the button gains focus, so a touch that first gives it focus
        // still starts the login.
        btnlog.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    v.performClick();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.et_mob:
                // Tapping a field shows its clear icon; the else branch runs only if getText
                // returns null.
                if (et_mob.getText() != null) {
                    iv_clearMobNumber.setVisibility(View.VISIBLE);
                } else {
                    iv_clearMobNumber.setVisibility(View.GONE);
                }
                break;

            case R.id.ivclearMobNumber:
                // The clear icon sets a single space, not an empty string. For the password, that
                // space trims to empty, so validate then fails.
                et_mob.setText(" ");
                break;

            case R.id.et_pass:
                if (et_pass.getText() != null) {
                    iv_clearPassword.setVisibility(View.VISIBLE);
                } else {
                    iv_clearPassword.setVisibility(View.GONE);
                }
                break;

            case R.id.ivclearPassword:
                et_pass.setText(" ");
                break;

            case R.id.btnlogin:
                if (!validate()) {
                    Toast.makeText(getBaseContext(), getString(R.string.enter_all_data), Toast.LENGTH_LONG).show();
                } else {

                    try{
                        // A NullPointerException while fetching the token leaves an empty token in
                        // Global; Update_token later sends whatever token is stored there.
                        String token = FirebaseInstanceId.getInstance().getToken();
                        global.setToken(token);
                    } catch (NullPointerException e){
                        global.setToken("");
                    }

                    // Removes the mask characters to leave digits. For example, "+7(900) 000-0000"
                    // becomes "900) 000-0000", then "900) 0000000", then "9000000000". The order
                    // matters: ") " must go before the last pass removes the remaining spaces.
                    dmobile = mobile.getText().toString().replace("+7(", "").replace("-", "").replace(") ", "").replace(" ", "");
                    dpassword = password.getText().toString();
                    new loginAPI().execute();
                }
                break;
        }

    }

    private boolean validate() {
        // Passes only when the mobile field is not blank, does not equal one fixed mask string,
        // and the password is not blank after trimming.
        return !mobile.getText().toString().trim().equals("") && !mobile.getText().toString().equals("+7(908) 123-4567") && !password.getText().toString().trim().equals("");
    }

    @Override
    public void onBackPressed() {
            // Opens signInorRegistered instead of calling the default back behaviour, so this
            // screen is not finished here.
            startActivity(new Intent(getApplicationContext(),signInorRegistered.class));
    }

    /**
     * Sends the driver id and token from Global; the reply is only logged and held in jobjlog.
     */
    class Update_token extends AsyncTask<String, String, JSONObject> {
        String responselog;
        JSONObject jobjlog;
        String urllog = "https://backend.example/B2B/API/updatedriver_token.php";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... string) {
            JSONParser parser = new JSONParser();

            // Building Parameters
            List<NameValuePair> param = new ArrayList<>();
            param.add(new BasicNameValuePair("driver_id", global.getUserid()));
            param.add(new BasicNameValuePair("token", global.getToken()));

            responselog = parser.makeHttpRequest(urllog, "POST", param);
            try {
                // The background step tries to read the reply as an array, while onPostExecute
                // reads it as an object; a failure in either step is only logged.
                JSONArray jArray = new JSONArray(responselog);
                Log.e("Successful", jArray.toString());
            } catch (Exception e) {
                Log.e("Error parsing dat", e.toString());
            }
            return jobjlog;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            try {
                jobjlog = new JSONObject(responselog);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    class loginAPI extends AsyncTask<String, String, JSONObject> {
        String responselog;
        JSONObject jobjlog;
        /**
         * Unlike Trip_info, this task shows its progress dialog with a null title.
         */
        String urllog = "https://backend.example/B2B/API/driver_login.php?";
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(login.this, null, getString(R.string.loading), true, false);
        }

        @Override
        protected JSONObject doInBackground(String... string) {
            JSONParser parser = new JSONParser();

            // Building Parameters
            List<NameValuePair> param = new ArrayList<>();

            // dmobile and dpassword must be set by onClick before execute, because this runs on a
            // background thread and reads the fields directly.
            param.add(new BasicNameValuePair("mobile", dmobile));
            param.add(new BasicNameValuePair("password", dpassword));

            Log.d("login", dmobile);

            // The reply is kept in responselog; onPostExecute parses it again, and the array parse
            // here only logs.
            responselog = parser.makeHttpRequest(urllog, "POST", param);
            try {
                JSONArray jArray = new JSONArray(responselog);
                Log.e("Successful", jArray.toString());
            } catch (Exception e) {
                Log.e("Error parsing dat", e.toString());
            }
            return jobjlog;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            Log.d("login", "1");

            try {
                Log.d("login", "2");

                JSONObject jobjlog = new JSONObject(responselog);
                // A missing "login" key throws JSONException, which leads to the
                // invalid-credentials toast rather than the user-not-found toast.
                String msg = jobjlog.getString("login");

                  Log.d("login", "3");

                // The check is exact and case-sensitive, so "true" counts as a failed login.
                if (msg.equals("True")) {

                    Log.d("login", "4");
                    // The profile is the first object of an array stored under the key "0".
                    JSONArray jarray = jobjlog.getJSONArray("0");
                    JSONObject obj1 = jarray.getJSONObject(0);
                    String name = obj1.getString("name");
                            String mobile = obj1.getString("mobile");
                            String email = obj1.getString("email");
                            String id = obj1.getString("id");
                            String rating = obj1.getString("rating");
                             String profilepic = obj1.getString("profilepic");

                    Log.d("login", name);
                    Log.d("login", mobile);
                    Log.d("login", email);
                    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor = settings.edit();
                    // The digits-only mobile number and the plain password are saved under
                    // "username" and "password"; commit writes them synchronously.
                    editor.putString("username", dmobile);
                    editor.putString("password", dpassword);
                    editor.commit();


                                global.setUserid(id);
                                global.setName(name);
                                global.setMobile(mobile);
                                global.setEmail(email);
                                global.setRating(rating);
                                 global.setProfilepic(profilepic);

                    // Started after setUserid so the token request carries this driver's id.
                    new Update_token().execute();
                    startActivity(new Intent(getApplicationContext(), Drawer_Afterlogin.class));

                } else {
                    Toast.makeText(login.this, getString(R.string.user_doesnot_exit), Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), getString(R.string.Please_Enter_Valid_email_id_Password), Toast.LENGTH_SHORT).show();

            }
            // Dismissed after both the success and failure branches and after a caught
            // JSONException.
            dialog.dismiss();
        }
    }
}
