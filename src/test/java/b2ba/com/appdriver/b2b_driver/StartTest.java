/*
 * Checks that the splash screen, with no stored login, opens the sign-in-or-register chooser after
 * three seconds and not earlier.
 */
package b2ba.com.appdriver.b2b_driver;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;


import java.time.Duration;

import org.junit.Test;

public class StartTest extends AppTestBase {

    @Test
    public void splashWithoutStoredLoginOpensTheChooserAfterThreeSeconds() throws Exception {
        splash splash = open(splash.class);
        // The main looper is advanced 2900 ms and then another 100 ms, so the chooser must start
        // between 2.9 and 3.0 seconds after the splash opens.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        signInorRegistered chooser = next(splash, signInorRegistered.class);
        assertEquals("Sign in", text(chooser, R.id.btn_signInActivity));
        assertEquals("Register", text(chooser, R.id.btn_register_activity));
    }
}
