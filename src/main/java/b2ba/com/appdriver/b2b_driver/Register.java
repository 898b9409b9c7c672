/*
 * Collects a driver's sign-up details and an optional profile photo and submits them to the
 * registration endpoint. The photo arrives through Imageutils callbacks, is shown in the avatar
 * and is kept as a Base64 JPEG in strUserImg. Tapping register runs validate; on success the field
 * texts are copied into string fields that RegisterApi reads on its background thread. The
 * server's message then decides between an error toast and opening the login screen. The masked
 * mobile input starts hidden, appears when the plain mobile field is tapped, and is the only
 * mobile value validated and sent.
 */
package b2ba.com.appdriver.b2b_driver;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import br.com.sapereaude.maskedEditText.MaskedEditText;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Register extends AppCompatActivity implements View.OnClickListener,Imageutils.ImageAttachmentListener {
    private Button btn_registration;
    private EditText firstname,lastname,mobile,city,state,country,address,email,password;
    String emailPattern = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+";
    private RelativeLayout rl_mob_reg;
    private MaskedEditText reg_mob;
    private String mobileno,pass,emailId,dcountry,dcity,dstate,daddress,fname,lname,strUserImg;
    private CircularImageView iv_profile_pic;
    private Uri filePath;
    /**
     * This is the request code passed to the Imageutils picker.
     */
    private int PICK_IMAGE_REQUEST = 1;
    private Imageutils imageutils;
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        imageutils = new Imageutils(this);
        firstname = (EditText) findViewById(R.id.firstName);
        lastname = (EditText) findViewById(R.id.lastName);
        mobile = (EditText) findViewById(R.id.mobileNo);
        city = (EditText) findViewById(R.id.city);
        state = (EditText) findViewById(R.id.state_name);
        country = (EditText) findViewById(R.id.country_name);
        address = (EditText) findViewById(R.id.address);
        email = (EditText) findViewById(R.id.email);
        password = (EditText) findViewById(R.id.driver_password);
        btn_registration = (Button) findViewById(R.id.btn_register);
        reg_mob = (MaskedEditText)findViewById(R.id.et_reg_mobile);
        rl_mob_reg = (RelativeLayout)findViewById(R.id.rl_mob_reg);
        iv_profile_pic = (CircularImageView)findViewById(R.id.iv_profilepic);
        btn_registration.setOnClickListener(this);
        firstname.setOnClickListener(this);
        mobile.setOnClickListener(this);
        address.setOnClickListener(this);
        email.setOnClickListener(this);
        password.setOnClickListener(this);
        rl_mob_reg.setOnClickListener(this);
        iv_profile_pic.setOnClickListener(this);
        // The plain mobile EditText shows first and the masked layout stays hidden until the
        // mobile field is tapped. Because validate rejects an empty reg_mob, registration cannot
        // go through before that swap.
        rl_mob_reg.setVisibility(View.GONE);
        mobile.setVisibility(View.VISIBLE);

    }

    /**
     * Returns false at the first blank trimmed field among first name, email, password, country,
     * city, state, address and the masked mobile. Last name is not checked. The mobile is also
     * rejected when its untrimmed text equals the exact literal tested below.
     */
    private boolean validate() {
        if (firstname.getText().toString().trim().equals(""))
            return false;
        if(email.getText().toString().trim().equals(""))
            return false;
        if(password.getText().toString().trim().equals(""))
            return false;
        if(country.getText().toString().trim().equals(""))
            return false;
        if(city.getText().toString().trim().equals(""))
            return false;
        if(state.getText().toString().trim().equals(""))
            return false;
        if(address.getText().toString().trim().equals(""))
            return false;
        if(reg_mob.getText().toString().trim().equals(""))
            return false;
        if(reg_mob.getText().toString().equals("+7(908) 123-4567"))
            return false;
        else
            return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_profilepic:
                // The picked image comes back through image_attachment once onActivityResult and
                // onRequestPermissionsResult have been forwarded to Imageutils.
                imageutils.imagepicker(PICK_IMAGE_REQUEST);
                break;
            case R.id.mobileNo:
                mobile.setVisibility(View.GONE);
                rl_mob_reg.setVisibility(View.VISIBLE);

                // After the swap, the register button clicks itself whenever it gains focus.
                // Focusing it therefore runs the same validate-and-submit path as a tap.
                btn_registration.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if(hasFocus) {
                            v.performClick();
                        }
                    }
                });
                break;
            case R.id.btn_register:
                if (!validate())
                    Toast.makeText(getBaseContext(), "Enter signup details", Toast.LENGTH_LONG).show();
                else{
                    // Copied on the UI thread before the task starts, because RegisterApi reads
                    // these fields from its background thread. Email and password are trimmed, and
                    // the other fields are sent as typed.
                    fname=firstname.getText().toString();
                    lname=lastname.getText().toString();
                    mobileno=reg_mob.getText().toString();
                    emailId=email.getText().toString().trim();
                    pass=password.getText().toString().trim();
                    dcountry=country.getText().toString();
                    dcity=city.getText().toString();
                    dstate=state.getText().toString();
                    daddress=address.getText().toString();
                    new RegisterApi().execute();
                }
                break;
        }
        }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Passes the permission outcome to Imageutils.
        imageutils.request_permission_result(requestCode, permissions, grantResults);
    }

    @Override
    public void image_attachment(int from, String name, Bitmap file, Uri uri) {
        this.bitmap = file;
        strUserImg = name;
        // The name assigned just above is overwritten, so strUserImg ends up holding the Base64
        // JPEG of the bitmap. The bitmap is also written through createImage into an ImageAttach
        // folder under external storage.
        strUserImg = convertImageToString(file);
        iv_profile_pic.setImageBitmap(file);
        String path = Environment.getExternalStorageDirectory() + File.separator + "ImageAttach"+ File.separator;
        imageutils.createImage(file, name, path, false);

    }

    /**
     * Encodes the bitmap as JPEG at quality 90, then as Base64 with the DEFAULT flag, which
     * inserts line breaks. The whole string is sent as a single form field.
     */
    public String convertImageToString(Bitmap bit){
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        bit.compress(Bitmap.CompressFormat.JPEG, 90, bout);
        byte[] b = bout.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Lets Imageutils handle picker and camera results.
        imageutils.onActivityResult(requestCode, resultCode, data);

    }

    class RegisterApi extends AsyncTask<String, String, JSONObject> {
        String urllog;
        JSONObject jobjlog;
        String responselog;
        ProgressDialog dialog;


        {
            urllog = "https://devhost.example/B2B/API/driver_register.php";
        }


        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            // The progress dialog cannot be cancelled and stays up until onPostExecute dismisses
            // it.
            dialog = ProgressDialog.show(Register.this, "",
                    "Loading...", true, false);
        }

        protected JSONObject doInBackground(String... strings) {

            JSONParser parser = new JSONParser();

            List<NameValuePair> param = new ArrayList<NameValuePair>();

            param.add(new BasicNameValuePair("password", pass));
            // First and last name are joined with one space, so "Ann" and "Lee" become "Ann Lee",
            // and an empty last name gives "Ann ".
            param.add(new BasicNameValuePair("firstname", fname+ " "+lname));
            param.add(new BasicNameValuePair("mobile", mobileno));
            param.add(new BasicNameValuePair("email", emailId));
            param.add(new BasicNameValuePair("country", dcountry));
            param.add(new BasicNameValuePair("city",dcity));
            param.add(new BasicNameValuePair("state", dstate));
            param.add(new BasicNameValuePair("address", daddress));
            // strUserImg is still null here if no photo was picked.
            param.add(new BasicNameValuePair("profilepic",strUserImg));

            Log.d("reg","0");

            responselog = parser.makeHttpRequest(urllog, "POST", param);

            try {
                Log.e("Successful", (new JSONObject(responselog)).toString());

            } catch (Exception e) {
                Log.e("Error parsing dat", e.toString());
            }
            // onPostExecute reads responselog, so the returned value is not used for the result.
            return jobjlog;
        }

        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            Log.d("reg","1");

            try {
                Log.d("reg","2");
                // Expects a JSON array whose first object has a "message" key.
                // [{"message":"user_already_exists"}] shows a toast and keeps the form open, and
                // any other message value opens the login screen. Malformed JSON lands in the
                // catch and shows the network toast.
                JSONArray jarray = new JSONArray(responselog);
                JSONObject Obj = jarray.getJSONObject(0);
                String msgg = Obj.getString("message");
                Log.d("msgg",msgg);
                if (msgg.equals("user_already_exists")) {

                    Toast.makeText(getApplicationContext(), "Username Already exist please try another username", Toast.LENGTH_LONG).show();

                } else {
                    Log.d("reg","3");
                    Intent intent = new Intent(getApplicationContext(), login.class);
                    startActivity(intent);

                }

            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), getString(R.string.please_check_network_try_again), Toast.LENGTH_LONG).show();
            }
            // Reached after both the parsed path and the caught JSONException path.
            dialog.dismiss();


        }
    }


}
