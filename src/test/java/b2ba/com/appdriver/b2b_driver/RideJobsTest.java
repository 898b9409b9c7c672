/*
 * Drives the ride screens end to end under Robolectric against the test backend. Home is opened as
 * a ride notice would open it, for ride 103 of driver 1, and each test goes through cancelling,
 * completing with a signature, the ride summary map or passenger rating. The tests check what the
 * backend stored, which notices it received and what the screens show. A fixed GPS fix is set
 * before each test, and the failure cases point the backend property at a closed local port
 * partway through.
 */
package b2ba.com.appdriver.b2b_driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class RideJobsTest extends AppTestBase {

    /**
     * Kept as a field so single tests can switch providers off after the default setup.
     */
    private LocationManager locations;

    @Before
    public void driverAtVdnkh() {
        // Fine location is granted so the app can read the last-known location without a
        // SecurityException.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(55.8304);
        here.setLongitude(37.6322);
        // Only GPS is enabled with a last fix, and the completion test expects this latitude as
        // the ride's end latitude.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** Home for ride 103 of driver 1, as the ride notice opens it, then a drawer item. */
    private static <T extends Activity> T fromHome(int item, Class<T> screen) throws Exception {
        // Extras are given in key, value pairs, as home() reads them; the login with these
        // credentials happens before Home opens.
        Drawer_Afterlogin home = home("9161234567", "drive123", "id", "103", "psgId", "7", "passengerToken", "fcm-token-anna");
        chooseInDrawer(home, item);
        return next(home, screen);
    }

    private static void clickDialogButton(AlertDialog dialog, int which) throws Exception {
        dialog.getButton(which).performClick();
        // A condition that is always true makes waitUntil just idle the main looper once, so work
        // posted by the click runs before the test continues.
        waitUntil(() -> true);
    }

    private static AlertDialog chooseReason(Cancel_ride_activity screen, int position) throws Exception {
        // Waits for exactly three reason rows and takes the third; the cancel test expects this
        // row to be stored as reason "3".
        View row = rows(screen, R.id.recycler_view_reasons, 3).findViewHolderForAdapterPosition(position).itemView;
        assertEquals("Car broke down", text(row, R.id.tv_Reason));
        row.performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void sign(SignaturePad pad) {
        // All events share this down time. The moves are 10 ms apart, each 15 px right and 8 px
        // down, and end at (190, 120) where the finger lifts, giving the pad one stroke so it is
        // not empty.
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 40, 0));
        for (int i = 1; i <= 10; i++) {
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 40 + i * 15, 40 + i * 8, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 190, 120, 0));
    }

    /** Complete ride from Home: the pad reads the ride, the passenger signs, Save. */
    private signature_pad signAndSave() throws Exception {
        signature_pad screen = fromHome(R.id.nav_complete_ride, signature_pad.class);
        // Signing waits until the screen has set rideDistance in Global, which marks that the ride
        // has been read.
        waitUntil(() -> global.getRideDistance() != null);
        sign((SignaturePad) screen.findViewById(R.id.signature_pad));
        screen.findViewById(R.id.save_button).performClick();
        return screen;
    }

    private rating_view rideSummary() throws Exception {
        // The summary is whichever activity Save starts, and next checks that it is rating_view.
        return next(signAndSave(), rating_view.class);
    }

    @Test
    public void cancelRideCancelsItAtTheBackendNotifiesThePassengerAndGoesHome() throws Exception {
        Cancel_ride_activity screen = fromHome(R.id.nav_cancel_ride, Cancel_ride_activity.class);
        // Confirming the third reason should cancel the ride at the backend and notify the
        // passenger by token. It should then show the cancelled alert, whose OK button returns to
        // Home.
        clickDialogButton(chooseReason(screen, 2), DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> backend.notices.size() == 1);
        JSONObject ride = backend.ride("103", null);
        assertEquals("Cancel by Driver", ride.getString("Status"));
        assertEquals("3", ride.getString("cancel_reason"));
        assertEquals("fcm-token-anna", backend.notices.get(0).getString("to"));
        assertEquals("Ride canceled by Driver.", backend.notices.get(0).getJSONObject("notification").getString("body"));
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.ride_cancelled), shadowOf(done).getMessage().toString());
        clickDialogButton(done, DialogInterface.BUTTON_POSITIVE);
        next(screen, Drawer_Afterlogin.class);
    }

    @Test
    public void cancelRideSaidNoOrUnreadableChangesNothing() throws Exception {
        Cancel_ride_activity screen = fromHome(R.id.nav_cancel_ride, Cancel_ride_activity.class);
        clickDialogButton(chooseReason(screen, 2), DialogInterface.BUTTON_NEGATIVE);
        // Declining the first dialog sends nothing. The backend property then points at port 1 on
        // loopback, where connecting fails, so JSONParser returns an empty answer and the screen
        // has to show the network message.
        System.setProperty("backend", "http://127.0.0.1:1");
        clickDialogButton(chooseReason(screen, 2), DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .equals(screen.getString(R.string.please_check_network_try_again)));
        // The ride keeps the status Started and no notice goes out.
        assertEquals("Started", backend.ride("103", null).getString("Status"));
        assertTrue(backend.notices.isEmpty());
    }

    @Test
    public void completeRideSendsSignatureAndRideAndOpensTheSummary() throws Exception {
        signature_pad screen = signAndSave();
        rating_view summary = next(screen, rating_view.class);
        JSONObject ride = backend.ride("103", "1");
        assertEquals("Completed", ride.getString("Status"));
        assertFalse(ride.getString("signature").isEmpty());
        assertEquals(global.getDuration(), ride.getString("totaltime"));
        assertEquals("55.8304", ride.getString("endlatitude"));
        // The end time must be sent in the form yyyy-MM-dd HH:mm:ss.
        assertTrue(ride.getString("endtime").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // The distance sent is only checked to lie between 8.5 and 9.5 km.
        double km = Double.parseDouble(ride.getString("totaldistance"));
        assertTrue(km > 8.5 && km < 9.5);
        assertEquals("2026-12-17 10:05:00", global.getTimetoCal());
        waitUntil(() -> backend.notices.size() == 1);
        assertEquals("Ride completed.", backend.notices.get(0).getJSONObject("notification").getString("body"));
        assertEquals("fcm-token-anna", backend.notices.get(0).getString("to"));
        assertEquals("VDNKh, Moscow", summary.getIntent().getStringExtra("d_address"));
        // Saving also writes exactly one JPEG and one SVG of the signature into the public
        // Pictures/SignaturePad folder.
        File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "SignaturePad");
        assertTrue(album.list((dir, name) -> name.endsWith(".jpg")).length == 1 && album.list((dir, name) -> name.endsWith(".svg")).length == 1);

        SignaturePad pad = (SignaturePad) screen.findViewById(R.id.signature_pad);
        // Clear empties the pad and disables both buttons until the next stroke.
        screen.findViewById(R.id.clear_button).performClick();
        assertTrue(pad.isEmpty());
        assertFalse(screen.findViewById(R.id.save_button).isEnabled());
        assertFalse(screen.findViewById(R.id.clear_button).isEnabled());
    }

    @Test
    public void completeRideWithoutLocationProviderOffersTheSettings() throws Exception {
        // With both providers off, GPSTracker leaves canGetLocation false. The alert checked here
        // carries showSettingsAlert's message, and its positive button starts the location
        // settings action.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        signature_pad screen = fromHome(R.id.nav_complete_ride, signature_pad.class);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.gps_not_enabled), shadowOf(alert).getMessage().toString());
        clickDialogButton(alert, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
    }

    @Test
    public void rideSummaryMarksTheRideOnTheMapAndShowsItsDetails() throws Exception {
        rating_view summary = rideSummary();
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) summary.getSupportFragmentManager().findFragmentById(R.id.googleMap)).getMapAsync(m -> map[0] = m);
        waitUntil(() -> map[0] != null);
        // Marker order matters: the pickup comes first and the destination second, with the
        // destination at the driver's fixed longitude.
        MarkerOptions pickup = map[0].markers.get(0);
        assertEquals("Pickup Location", pickup.getTitle());
        assertEquals(55.7520, pickup.getPosition().latitude, 1e-9);
        assertEquals("Destination", map[0].markers.get(1).getTitle());
        assertEquals(37.6322, map[0].markers.get(1).getPosition().longitude, 1e-9);
        assertEquals(37.5929, map[0].getCameraPosition().target.longitude, 1e-9);

        // rl_setting opens the rl_order details panel, and iv_cancel_button hides it again.
        summary.findViewById(R.id.rl_setting).performClick();
        assertEquals(View.VISIBLE, summary.findViewById(R.id.rl_order).getVisibility());
        assertEquals("Source Address: Arbat 10, Moscow", text(summary, R.id.tv_psg_source_info11));
        assertEquals("Pushkin Square, Moscow", text(summary, R.id.tv_psg_source_info1));
        assertEquals("Destination Address: VDNKh, Moscow", text(summary, R.id.tv_psg_destination_info1));
        assertEquals("Please wait at the gate", text(summary, R.id.tv_cooment));
        summary.findViewById(R.id.iv_cancel_button).performClick();
        assertEquals(View.GONE, summary.findViewById(R.id.rl_order).getVisibility());

        summary.findViewById(R.id.ll_passsenger_rating).performClick();
        // The rating screen gets the passenger id and ride id from the summary's extras.
        rating rate = next(summary, rating.class);
        assertEquals("7", rate.getIntent().getStringExtra("psgId"));
        assertEquals("103", rate.getIntent().getStringExtra("id"));
    }

    @Test
    public void rideSummaryOfARideWithoutStopsOrMessage() {
        // The summary is opened directly, without going through the backend, with all four
        // coordinates equal and empty stop and message extras, to check the fallback texts.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), rating_view.class);
        for (String key : new String[]{"s_latitude", "s_longitude", "d_latitude", "d_longitude"}) {
            intent.putExtra(key, "55.75");
        }
        for (String key : new String[]{"intermediate_address1", "intermediate_address2", "intermediate_address3", "message"}) {
            intent.putExtra(key, "");
        }
        rating_view summary = open(rating_view.class, intent);
        summary.findViewById(R.id.rl_setting).performClick();
        assertEquals("No Intermediate Address", text(summary, R.id.tv_psg_source_info1));
        assertEquals("No message", text(summary, R.id.tv_cooment));
    }

    @Test
    public void ratingThePassengerKeepsTheRatingAndGoesHome() throws Exception {
        rating_view summary = rideSummary();
        summary.findViewById(R.id.ll_passsenger_rating).performClick();
        rating screen = next(summary, rating.class);
        RatingBar stars = (RatingBar) screen.findViewById(R.id.passenger_rating);
        String[] words = {"Poor", "Bad", "Normal", "Good", "Excellent"};
        for (int i = 0; i < 5; i++) {
            // Each whole star value from 1 to 5 must show its word at once.
            stars.setRating(i + 1);
            assertEquals(words[i], text(screen, R.id.tv_rating));
        }
        // Four stars and a comment are sent; Home opens afterwards, and the backend stores "4" and
        // the comment.
        stars.setRating(4);
        ((EditText) screen.findViewById(R.id.et_rating_comment)).setText("Polite and on time");
        screen.findViewById(R.id.tv_send_btn).performClick();
        next(screen, Drawer_Afterlogin.class);
        assertEquals("4", backend.ride("103", null).getString("rating"));
        assertEquals("Polite and on time", backend.ride("103", null).getString("comment"));
    }

    @Test
    public void ratingWithoutStarsOrWithAnUnreadableAnswerSaysSo() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), rating.class)
                .putExtra("driverId", "1").putExtra("id", "103").putExtra("psgId", "7");
        rating screen = open(rating.class, intent);
        // Sending with no stars shows the please-rate alert.
        screen.findViewById(R.id.tv_send_btn).performClick();
        assertEquals(screen.getString(R.string.please_rate_the_psg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        ((RatingBar) screen.findViewById(R.id.passenger_rating)).setRating(2);
        // Then, with two stars and the backend unreachable, the error appears as a snackbar inside
        // co_ll and the backend's rating stays empty.
        System.setProperty("backend", "http://127.0.0.1:1");
        screen.findViewById(R.id.tv_send_btn).performClick();
        View coordinator = screen.findViewById(R.id.co_ll);
        // The snackbar view appears only after the looper runs, so the test waits for it instead
        // of reading it at once.
        waitUntil(() -> coordinator.findViewById(android.support.design.R.id.snackbar_text) != null);
        assertEquals(screen.getString(R.string.please_check_network_try_again),
                text(coordinator, android.support.design.R.id.snackbar_text));
        assertEquals("", backend.ride("103", null).getString("rating"));
    }
}
