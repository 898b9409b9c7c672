/*
 * Reads a position once, in the constructor. Providers are tried GPS first, then network, and the
 * first last-known location found fills latitude and longitude, which the getters return unchanged
 * afterwards. showSettingsAlert offers Android's location settings for callers that find
 * canGetLocation false.
 */
package b2ba.com.appdriver.b2b_driver;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

// The device's position from Android's LocationManager: the last known location of an enabled GPS or network provider.
public class GPSTracker {

    private final Context mContext;
    private boolean canGetLocation;
    private double latitude, longitude;

    /**
     * Callers need location permission before constructing this, since getLastKnownLocation throws
     * SecurityException without it.
     */
    @SuppressLint("MissingPermission")
    public GPSTracker(Context context) {
        mContext = context;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.isProviderEnabled(provider)) {
                // This is set as soon as any provider is enabled, even one without a last
                // location. canGetLocation can therefore be true while latitude and longitude stay
                // at 0.0.
                canGetLocation = true;
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    // The loop stops only on an actual fix, so an enabled GPS with no last
                    // location falls through to the network provider.
                    break;
                }
            }
        }
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    // Offers the location settings.
    public void showSettingsAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
        alertDialog.setTitle(mContext.getString(R.string.gps_settings));
        alertDialog.setMessage(mContext.getString(R.string.gps_not_enabled));
        alertDialog.setPositiveButton(mContext.getString(R.string.settings), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The settings screen is started from the context given to the constructor.
                mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
        alertDialog.setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }
}
