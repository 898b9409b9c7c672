/*
 * Drives the driver app's entry screens under Robolectric against the test backend: the splash
 * screen, the sign-in-or-register chooser, login, registration and the home drawer after login.
 * Each test opens a screen, acts on its views and follows the activity it starts with next. It
 * then checks what the app stored in default shared preferences, in the global session (user id
 * and token) and in the backend's driver rows. The splash screen finds a stored login only in
 * preferences, so storeLogin has to run before the splash is opened. Answers from the backend
 * arrive asynchronously, so checks that depend on them go through waitUntil or waitForToast.
 */
package b2ba.com.appdriver.b2b_driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SignInJobsTest extends AppTestBase {

    /**
     * Writes the login that the splash screen reads from default shared preferences. commit writes
     * synchronously, so the values are in place before the next screen opens.
     */
    private static void storeLogin(String mobile, String password) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("username", mobile).putString("password", password).commit();
    }

    /**
     * Polls until the latest toast shows exactly this text. An earlier toast with the same text
     * would satisfy it at once, so it only proves something when the toast before it had a
     * different text or there was none.
     */
    private static void waitForToast(String text) throws Exception {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void splashWithStoredLoginLogsInAndOpensHome() throws Exception {
        storeLogin("9161234567", "drive123");
        // No login is typed here, yet the session must hold driver 1's id as soon as the home
        // screen is reached.
        next(open(splash.class), Drawer_Afterlogin.class);
        assertEquals("1", global.getUserid());
        // The token upload can finish after home opens, so the test waits until the backend's row
        // for driver 1 holds the same token as the app.
        waitUntil(() -> global.getToken().equals(backend.find("drivers", "id", "1").getString("token")));
    }

    @Test
    public void chooserAsksForPermissionsAndOpensLoginAndRegister() throws Exception {
        signInorRegistered chooser = open(signInorRegistered.class);
        // Opening the chooser requests location permission; only the first permission of the last
        // request is checked.
        assertTrue(shadowOf(chooser).getLastRequestedPermission().requestedPermissions[0].equals(Manifest.permission.ACCESS_FINE_LOCATION));
        chooser.findViewById(R.id.btn_signInActivity).performClick();
        next(chooser, login.class);
        // Both buttons are clicked on the same chooser, so it must still be usable after it has
        // started login.
        chooser.findViewById(R.id.btn_register_activity).performClick();
        next(chooser, Register.class);
        // Pressing back must finish the chooser itself.
        chooser.onBackPressed();
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void loginWithGoodMobileAndPasswordStoresItAndOpensHome() throws Exception {
        login screen = typeLogin("9161234567", "drive123");
        // The mobile field shows the typed digits shaped by its mask, so "9161234567" reads
        // "+7(916) 123-4567"; the preference checked below keeps the bare ten digits.
        assertEquals("+7(916) 123-4567", ((EditText) screen.findViewById(R.id.et_mob)).getText().toString());
        next(screen, Drawer_Afterlogin.class);
        assertEquals("9161234567", PreferenceManager.getDefaultSharedPreferences(screen).getString("username", ""));
        assertEquals("1", global.getUserid());
        waitUntil(() -> global.getToken().equals(backend.find("drivers", "id", "1").getString("token")));
    }

    @Test
    public void loginFieldsShowTheirClearIconsWhichClearThem() {
        login screen = open(login.class);
        EditText mobile = (EditText) screen.findViewById(R.id.et_mob);
        ImageView clear = (ImageView) screen.findViewById(R.id.ivclearMobNumber);
        mobile.setText("9161234567");
        // Setting the text alone leaves the clear icon hidden; the icon shows only once the field
        // is clicked.
        assertEquals(View.GONE, clear.getVisibility());
        mobile.performClick();
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        assertEquals("", mobile.getText().toString());
        // The password field follows the same rule with its own clear icon.
        screen.findViewById(R.id.et_pass).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ivclearPassword).getVisibility());
    }

    @Test
    public void registerWithPictureRegistersTheDriverWhoThenLogsIn() throws Exception {
        Register screen = open(Register.class);
        // Tapping the mobile placeholder swaps it for the mobile entry row.
        screen.findViewById(R.id.mobileNo).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.mobileNo).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_mob_reg).getVisibility());

        screen.findViewById(R.id.iv_profilepic).performClick();
        // Tapping the picture first asks for permission to read storage.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric records permission requests but does not answer them, so the test grants the
        // permission and delivers the result itself, which must start the gallery pick.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        screen.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked image is a temporary file holding the backend's picture bytes for passenger
        // 7, so the app gets a file it can decode.
        File picture = File.createTempFile("face", ".png");
        Files.write(picture.toPath(), backend.pictures.get("passenger_7"));
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // A positive intrinsic width shows that the picked file was decoded and set on the image
        // view.
        assertTrue(((ImageView) screen.findViewById(R.id.iv_profilepic)).getDrawable().getIntrinsicWidth() > 0);

        // The mobile used is not yet among the drivers, so the backend accepts the registration
        // and the app moves on to login.
        fillRegistration(screen, "9035550101");
        screen.findViewById(R.id.btn_register).performClick();
        next(screen, login.class);
        assertEquals("Maria Volkova", backend.find("drivers", "mobile", "9035550101").getString("name"));
        // The uploaded picture must be kept under driver_3, the key for the new driver's id.
        assertTrue(backend.pictures.get("driver_3").length > 0);

        // The new driver logs in with the password from fillRegistration. BackendStub numbers a
        // new driver as the driver count plus one, so "3" holds while the seeded data has two
        // drivers.
        next(typeLogin("9035550101", "secret7"), Drawer_Afterlogin.class);
        assertEquals("3", global.getUserid());
    }

    /**
     * Fields and values are paired by index, so both arrays must keep the same order and length; a
     * values array shorter than fields throws ArrayIndexOutOfBoundsException.
     */
    private static void fillRegistration(Register screen, String mobile) {
        int[] fields = {R.id.firstName, R.id.lastName, R.id.email, R.id.driver_password, R.id.country_name,
                R.id.state_name, R.id.city, R.id.address, R.id.et_reg_mobile};
        String[] values = {"Maria", "Volkova", "maria@example.com", "secret7", "Russia", "Moscow", "Moscow", "Lenina 3", mobile};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) screen.findViewById(fields[i])).setText(values[i]);
        }
    }

    @Test
    public void homeDrawerOpensYourTrips() throws Exception {
        Drawer_Afterlogin home = next(typeLogin("9161234567", "drive123"), Drawer_Afterlogin.class);
        NavigationView drawer = (NavigationView) home.findViewById(R.id.nav_view);
        // Right after login the cancel-ride entry must be hidden in the drawer.
        assertFalse(drawer.getMenu().findItem(R.id.nav_cancel_ride).isVisible());
        chooseInDrawer(home, R.id.nav_your_trips);
        next(home, your_trips.class);
    }

    @Test
    public void splashOfflineOrWithAStaleOrUnreadLoginSaysSoAndLeadsOn() throws Exception {
        // First case: a stored password that no longer matches. The app shows a toast, goes to the
        // chooser and clears the saved password.
        storeLogin("9161234567", "old-password");
        splash stale = open(splash.class);
        waitForToast("User Does Not exist");
        next(stale, signInorRegistered.class);
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(stale).getString("password", ""));

        storeLogin("9161234567", "drive123");
        // Points the backend setting at port 1 on the loopback address, where the connection is
        // expected to fail, so the splash falls back to the chooser. The property stays set for
        // the rest of this test.
        System.setProperty("backend", "http://127.0.0.1:1");
        next(open(splash.class), signInorRegistered.class);

        // Last case: with no active network the splash shows an alert, and its positive button
        // must close the splash.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        splash offline = open(splash.class);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You are NOT connected to internet!", shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(offline::isFinishing);
    }

    @Test
    public void loginAndRegisterRefuseWrongOrMissingData() throws Exception {
        // An empty password is refused with the enter-all-data toast before any call, so the toast
        // is checked at once, without waiting.
        typeLogin("9161234567", "");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.enter_all_data), ShadowToast.getTextOfLatestToast());
        // A wrong password is refused by the backend, so this toast arrives asynchronously.
        typeLogin("9161234567", "wrong");
        waitForToast(RuntimeEnvironment.getApplication().getString(R.string.user_doesnot_exit));

        Register register = open(Register.class);
        // The form uses driver 1's mobile but has the city blanked, so the local check fires
        // first.
        fillRegistration(register, "9161234567");
        ((EditText) register.findViewById(R.id.city)).setText("");
        register.findViewById(R.id.btn_register).performClick();
        assertEquals("Enter signup details", ShadowToast.getTextOfLatestToast());
        ((EditText) register.findViewById(R.id.city)).setText("Moscow");
        // With every field filled, the duplicate mobile reaches the backend, which refuses it.
        register.findViewById(R.id.btn_register).performClick();
        waitForToast("Username Already exist please try another username");
        // The existing driver's row must keep its own name, which shows the refused registration
        // changed nothing.
        assertNotEquals("Maria", backend.find("drivers", "mobile", "9161234567").getString("name"));
    }
}
