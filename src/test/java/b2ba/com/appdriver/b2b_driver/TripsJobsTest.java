/*
 * Tests the driver's trip history: logging in as a seeded driver, opening Your trips from the home
 * drawer, then a trip's detail screen. The list and the details come from the backend, so the
 * helpers wait for rows or for the total before anything is asserted. The expected texts depend on
 * the seeded rides of driver 9161234567 and on driver 9169876543, who has no rides.
 */
package b2ba.com.appdriver.b2b_driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;

import org.junit.Test;

public class TripsJobsTest extends AppTestBase {

    /**
     * Logs in through home and opens Your trips from the drawer; each trip test starts here.
     */
    private static your_trips yourTrips(String mobile, String password) throws Exception {
        Drawer_Afterlogin home = home(mobile, password);
        chooseInDrawer(home, R.id.nav_your_trips);
        return next(home, your_trips.class);
    }

    /**
     * Passes 3, driver 1's row count, to rows, so it suits only driver 1's list.
     * findViewHolderForAdapterPosition gives null for a position that is not laid out, and the
     * call then fails.
     */
    private static View row(your_trips screen, int position) throws Exception {
        return rows(screen, R.id.rv_driver_trip_list, 3).findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Opens the details of driver 1's ride at a position and waits until the total is filled, the
     * sign that the detail call has answered.
     */
    private Trip_info tripInfo(int position) throws Exception {
        your_trips screen = yourTrips("9161234567", "drive123");
        row(screen, position).performClick();
        Trip_info info = next(screen, Trip_info.class);
        waitUntil(() -> !text(info, R.id.tv_total).isEmpty());
        return info;
    }

    @Test
    public void yourTripsListsTheDriversRidesAndARowOpensItsDetails() throws Exception {
        your_trips screen = yourTrips("9161234567", "drive123");
        // Expected payment labels of driver 1's three rides in list order: two cancelled rides and
        // one paid in cash.
        String[] payments = {"Canceled by passenger", "Canceled by driver", "Cash"};
        for (int i = 0; i < 3; i++) {
            assertEquals(payments[i], text(row(screen, i), R.id.tv_payment_type));
        }
        View first = row(screen, 0);
        assertEquals("2026-12-01 at 09:30", text(first, R.id.tv_date_time));
        assertEquals("KGS 30.97", text(first, R.id.tv_ride_amount));
        assertEquals("Alto 800", text(first, R.id.tv_car_name));
        assertEquals(View.GONE, screen.findViewById(R.id.no_trip).getVisibility());
        first.performClick();
        Trip_info info = next(screen, Trip_info.class);
        // The row hands the ride's request id and its passenger's id to the details screen in the
        // intent.
        assertEquals("101", info.getIntent().getStringExtra("request_id"));
        assertEquals("8", info.getIntent().getStringExtra("Passenger"));

        // The back icon and the back key must both lead to the home screen.
        screen.findViewById(R.id.iv_back).performClick();
        next(screen, Drawer_Afterlogin.class);
        screen.onBackPressed();
        next(screen, Drawer_Afterlogin.class);
    }

    @Test
    public void yourTripsOfADriverWithoutRidesSaysSo() throws Exception {
        // This driver has no rides, so the list stays empty and the no-trip notice shows.
        your_trips screen = yourTrips("9169876543", "road456");
        rows(screen, R.id.rv_driver_trip_list, 0);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_trip).getVisibility());
    }

    @Test
    public void tripDetailsShowTheRideTheRatingAndThePassengersPicture() throws Exception {
        // Row 1 is a rated ride whose passenger has a picture.
        Trip_info info = tripInfo(1);
        assertEquals("2026-12-05 at 18:10", text(info, R.id.tv_date_time1));
        assertEquals("Bolshoi Theatre, Moscow", text(info, R.id.tv_source_address1));
        assertEquals("Tretyakov Gallery, Moscow", text(info, R.id.tv_destination_address1));
        assertEquals("You rated Anna Smirnova", text(info, R.id.tv_driver_name1));
        assertEquals(4f, ((RatingBar) info.findViewById(R.id.driver_ratingbar)).getRating(), 0f);
        assertEquals("KGS 40", text(info, R.id.tv_trip_fare));
        // The passenger's picture is fetched over HTTP after the screen opens, so the test waits
        // for it to be set.
        waitUntil(() -> ((ImageView) info.findViewById(R.id.img_profile)).getDrawable() != null);
    }

    @Test
    public void tripDetailsOfAnUnratedRideWithoutPicture() throws Exception {
        // Row 0's ride is unrated and its passenger has no stored picture, so BackendStub sends an
        // empty picture address and the image stays unset.
        Trip_info info = tripInfo(0);
        assertEquals("You rated Oleg Sokolov", text(info, R.id.tv_driver_name1));
        assertEquals(0f, ((RatingBar) info.findViewById(R.id.driver_ratingbar)).getRating(), 0f);
        assertNull(((ImageView) info.findViewById(R.id.img_profile)).getDrawable());
    }
}
