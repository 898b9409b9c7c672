/*
 * Holds the app-scoped C2D_MESSAGE permission name as a constant.
 */
package b2ba.com.appdriver.b2b_driver;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "b2ba.com.appdriver.b2b_driver.permission.C2D_MESSAGE";
    }
}
