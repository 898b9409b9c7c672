/*
 * Shows a full-screen entry screen that asks for runtime permissions on creation, then opens the
 * login or registration screen depending on which button is tapped.
 */
package b2ba.com.appdriver.b2b_driver;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class signInorRegistered extends AppCompatActivity implements  View.OnClickListener,EasyPermissions.PermissionCallbacks
{private TextView btn_signInActivity, btn_register_activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_inor_registered);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Permissions are requested before the buttons are wired. The request does not block, and
        // the buttons work whatever the user answers.
        locationAndContactsTask();

        init();
    }

    private void init() {
        btn_signInActivity = (TextView) findViewById(R.id.btn_signInActivity);
        btn_register_activity = (TextView) findViewById(R.id.btn_register_activity);

        btn_signInActivity.setOnClickListener(this);
        btn_register_activity.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId())
        {
            case R.id.btn_signInActivity:

                startActivity(new Intent(getApplicationContext(),login.class));
                break;

            case R.id.btn_register_activity:
                startActivity(new Intent(getApplicationContext(),Register.class));
                break;
        }

    }
    @Override
    public void onBackPressed() {
        // finishAffinity closes this activity and the ones beneath it in the task that share its
        // affinity, instead of returning to a previous screen.
        finishAffinity();
    }

    /**
     * This request code is passed to EasyPermissions, which hands it back to the grant and deny
     * callbacks below.
     */
    private static final int RC_LOCATION_CONTACTS_PERM = 124;
    private void locationAndContactsTask() {

        String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.INTERNET,Manifest.permission.VIBRATE,
                Manifest.permission.ACCESS_NETWORK_STATE,Manifest.permission.WAKE_LOCK,Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // A request is made only when at least one permission in the list is not yet held, and the
        // rationale string may be shown to explain it.
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_location_contacts),
                    RC_LOCATION_CONTACTS_PERM, perms);
        }
    }

    /**
     * Both result callbacks are empty, so granting or denying changes nothing on this screen.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }

}
