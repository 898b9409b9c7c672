/*
 * Home screen after login. onCreate copies the ride's request id and passenger token from the
 * launching intent into the shared Global, sets up the drawer toggle, and shows the ride menu
 * group only when a request id exists. onNavigationItemSelected then opens the trips list, the
 * cancel screen or the signature screen; the signature screen gets ids from Global and from this
 * intent.
 */
package b2ba.com.appdriver.b2b_driver;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

// Home after login: a drawer that opens Your trips and, for the ride handed to it in the extras
// "id", "psgId" and "passengerToken" (the data of a ride notice), Cancel ride and Complete ride.
public class Drawer_Afterlogin extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private DrawerLayout drawer;
    private ActionBarDrawerToggle toggle;
    private Global global;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer_afterlogin);
        global = (Global) getApplicationContext();
        // These are written on every create, so opening Home without these extras resets the ride
        // in Global to null.
        global.setRequestid(getIntent().getStringExtra("id"));
        global.setPassengerToken(getIntent().getStringExtra("passengerToken"));

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        toggle = new ActionBarDrawerToggle(this, drawer, R.string.app_name, R.string.app_name);
        drawer.addDrawerListener(toggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // syncState runs after the listener is added, so that the indicator matches the drawer's
        // current state.
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // A null request id hides the nav_ride group.
        navigationView.getMenu().setGroupVisible(R.id.nav_ride, global.getRequestid() != null);
        navigationView.setNavigationItemSelectedListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button to open or close the drawer; any other item falls
        // through to the superclass.
        return toggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        drawer.closeDrawers();
        switch (item.getItemId()) {
            case R.id.nav_your_trips:
                startActivity(new Intent(getApplicationContext(), your_trips.class));
                break;
            case R.id.nav_cancel_ride:
                startActivity(new Intent(getApplicationContext(), Cancel_ride_activity.class));
                break;
            case R.id.nav_complete_ride:
                Intent in = new Intent(getApplicationContext(), signature_pad.class);
                in.putExtra("driverId", global.getUserid());
                in.putExtra("id", global.getRequestid());
                // psgId is read from this activity's own intent, not from Global, so it is set
                // only when Home was opened with that extra.
                in.putExtra("psgId", getIntent().getStringExtra("psgId"));
                startActivity(in);
                break;
        }
        // Returning true marks every item as handled, including ids that match no case.
        return true;
    }
}
