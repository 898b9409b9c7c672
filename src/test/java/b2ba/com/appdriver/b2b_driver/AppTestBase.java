package b2ba.com.appdriver.b2b_driver;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.BackendStub;

// The app under Robolectric with the backend stand-in behind it, and the steps Android takes between screens.
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected BackendStub backend;
    protected Global global;

    @Before
    public void startBackend() throws Exception {
        backend = new BackendStub();
        System.setProperty("backend", backend.url);
        global = (Global) RuntimeEnvironment.getApplication();
    }

    @After
    public void stopBackend() {
        backend.stop();
        System.clearProperty("backend");
    }

    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    protected static login typeLogin(String mobile, String password) {
        login screen = open(login.class);
        ((EditText) screen.findViewById(R.id.et_mob)).setText(mobile);
        ((EditText) screen.findViewById(R.id.et_pass)).setText(password);
        screen.findViewById(R.id.btnlogin).performClick();
        return screen;
    }

    /** Logs in on the login screen, then opens Home with the extras of a ride notice, as Android would. */
    protected static Drawer_Afterlogin home(String mobile, String password, String... rideExtras) throws Exception {
        next(typeLogin(mobile, password), Drawer_Afterlogin.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Drawer_Afterlogin.class);
        for (int i = 0; i < rideExtras.length; i += 2) {
            intent.putExtra(rideExtras[i], rideExtras[i + 1]);
        }
        return open(Drawer_Afterlogin.class, intent);
    }

    protected static void chooseInDrawer(Drawer_Afterlogin home, int item) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** Waits for a list's rows and lays them out, as a frame would. */
    protected static RecyclerView rows(Activity screen, int listId, int count) throws Exception {
        RecyclerView list = (RecyclerView) screen.findViewById(listId);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    /** Waits for the next activity of the app's own that "from" starts, checks that it is "screen", and opens it. */
    protected static <T extends Activity> T next(Activity from, Class<T> screen) throws Exception {
        Intent[] started = new Intent[1];
        waitUntil(() -> {
            started[0] = shadowOf(from).getNextStartedActivity();
            return started[0] != null && started[0].getComponent() != null;
        });
        assertEquals(screen.getName(), started[0].getComponent().getClassName());
        return open(screen, started[0]);
    }

    /** Lets the app's clock run with real time, while background work goes on, until the condition holds (10 s at most). */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        shadowOf(getMainLooper()).idle();
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}
