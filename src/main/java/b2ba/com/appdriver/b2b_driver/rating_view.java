/*
 * Shows a finished trip on a map with pickup and destination markers, and lets the driver open its
 * details or go on to rate the passenger. All trip data arrives as intent extras read in onCreate.
 * The coordinates are parsed into the s_lat, s_long, d_lat and d_long fields, which onMapReady
 * reads once the map requested through getMapAsync is ready. Tapping rl_setting fills and shows
 * the rl_order details panel and disables the rating row; tapping iv_cancel_button hides the panel
 * and enables the row again. Tapping the rating row starts the rating activity with the driver,
 * request and passenger ids.
 */
package b2ba.com.appdriver.b2b_driver;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class rating_view extends AppCompatActivity  implements OnMapReadyCallback, View.OnClickListener {

    private SupportMapFragment supportMapFragment;

    /**
     * These are string extras from the launching intent. The coordinate strings are parsed once
     * into the double fields below, and the addresses and message are shown in the details panel.
     */
    private String driverId,requestid,psgid,s_latitude,s_longitude,d_latitude,d_longitude,s_address,d_address,comment;
    private String intermediate_address1,intermediate_address2,intermediate_address3;

    private LinearLayout ll_passsenger_rating;

    private TextView tv_psg_source_info11,tv_psg_destination_info1,tv_psg_source_info1,tv_cooment;

    private RelativeLayout rl_setting,rl_order;
    private ImageView iv_cancel_button;

    private GoogleMap mMap;

    /**
     * These default to 0.0. If one coordinate fails to parse, it and every coordinate after it in
     * parsing order keep that default, because the catch ends the whole block.
     */
    private double s_lat,s_long,d_lat,d_long;

    private LatLng source_latlng, desti_latlng;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rating_view);

        supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.googleMap);
        // The map arrives later through onMapReady, which uses the coordinates parsed further down
        // in this method.
        supportMapFragment.getMapAsync(this);

        ll_passsenger_rating=(LinearLayout)findViewById(R.id.ll_passsenger_rating);
        tv_psg_destination_info1=(TextView)findViewById(R.id.tv_psg_destination_info1);
        tv_psg_source_info11=(TextView)findViewById(R.id.tv_psg_source_info11);
        tv_psg_source_info1=(TextView)findViewById(R.id.tv_psg_source_info1);


        rl_setting=(RelativeLayout)findViewById(R.id.rl_setting);
        rl_order=(RelativeLayout)findViewById(R.id.rl_order);
        iv_cancel_button=(ImageView)findViewById(R.id.iv_cancel_button);
        tv_cooment=(TextView)findViewById(R.id.tv_cooment);


        driverId=getIntent().getStringExtra("driverId");
        requestid=getIntent().getStringExtra("id");
        psgid=getIntent().getStringExtra("psgId");
        s_latitude=getIntent().getStringExtra("s_latitude");
        s_longitude=getIntent().getStringExtra("s_longitude");
        d_latitude=getIntent().getStringExtra("d_latitude");
        d_longitude=getIntent().getStringExtra("d_longitude");
        s_address=getIntent().getStringExtra("s_address");
        d_address=getIntent().getStringExtra("d_address");
        // The intermediate extras and the message must be present, because the click listener
        // below calls methods on them directly.
        intermediate_address1=getIntent().getStringExtra("intermediate_address1");
        intermediate_address2=getIntent().getStringExtra("intermediate_address2");
        intermediate_address3=getIntent().getStringExtra("intermediate_address3");
        comment=getIntent().getStringExtra("message");





        // Parsing order is s_lat, s_long, d_lat, d_long. A NumberFormatException is swallowed, so
        // markers can end up at 0.0 for the values left unparsed.
        try {
            s_lat=Double.parseDouble(s_latitude);
            s_long=Double.parseDouble(s_longitude);
            d_lat=Double.parseDouble(d_latitude);
            d_long=Double.parseDouble(d_longitude);

        }catch (NumberFormatException e){

        }


        rl_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_order.setVisibility(View.VISIBLE);
                tv_psg_source_info11.setText("Source Address: "+s_address);

                // This branch runs when at least one intermediate address is non-empty; otherwise
                // the placeholder text is shown.
                if(!intermediate_address1.equals("")&&!intermediate_address1.equals(null)&&!intermediate_address1.isEmpty() ||
                        !intermediate_address2.equals("")&&!intermediate_address2.equals(null)&&!intermediate_address2.isEmpty() ||
                        !intermediate_address3.equals("")&&!intermediate_address3.equals(null)&&!intermediate_address3.isEmpty()) {


                    // A String cannot equal both "" and null, so the first clause of each inner
                    // test never holds. Traced through, the text comes out like this: with only
                    // the first stop set, only that stop is shown; with the second set but not the
                    // third, the first two are shown with a blank line between them; whenever the
                    // third is set, all three are shown one per line.
                    if(intermediate_address1.equals("")&&intermediate_address1.equals(null)&&intermediate_address1.isEmpty() ||
                            !intermediate_address2.equals("")&&!intermediate_address2.equals(null)&&!intermediate_address2.isEmpty() ||
                            !intermediate_address3.equals("")&&!intermediate_address3.equals(null)&&!intermediate_address3.isEmpty()){
                        if(intermediate_address1.equals("")&&intermediate_address1.equals(null)&&intermediate_address1.isEmpty() ||
                                intermediate_address2.equals("")&&intermediate_address2.equals(null)&&intermediate_address2.isEmpty() ||
                                !intermediate_address3.equals("")&&!intermediate_address3.equals(null)&&!intermediate_address3.isEmpty())
                        {
                            tv_psg_source_info1.setText(intermediate_address1+"\n" +intermediate_address2+"\n" +intermediate_address3);
                        }else {
                            tv_psg_source_info1.setText(intermediate_address1+" \n\n" +intermediate_address2);
                        }
                    }else {
                        tv_psg_source_info1.setText(intermediate_address1);
                    }
                }
                else {
                    tv_psg_source_info1.setText("No Intermediate Address");
                }
                tv_psg_destination_info1.setText("Destination Address: "+d_address);

                // An empty message shows the placeholder text instead.
                if(!comment.equals("")&&!comment.equals(null)&&!comment.isEmpty()) {
                    tv_cooment.setText(comment);
                }else {
                    tv_cooment.setText("No message");
                }

                // A disabled view does not deliver clicks, so the rating row cannot be tapped
                // while the details panel is open; the cancel button enables it again.
                ll_passsenger_rating.setEnabled(false);

            }
        });

        iv_cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_order.setVisibility(View.GONE);
                ll_passsenger_rating.setEnabled(true);
            }
        });
        ll_passsenger_rating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the three ids are forwarded, because the rating screen reads no other
                // extras.
                Intent in = new Intent(getApplicationContext(), rating.class);
                in.putExtra("driverId",driverId);
                in.putExtra("id",requestid);
                in.putExtra("psgId",psgid);

                startActivity(in);
            }
        });

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        // This reads the coordinate fields set in onCreate.
        mMap = googleMap;

        Log.d("lat",""+s_lat+s_long+d_lat+d_long);

        source_latlng = new LatLng(s_lat,s_long);
        desti_latlng = new LatLng(d_lat,d_long);

        // The pickup icon is scaled to a fixed 70 by 70 pixels without filtering, whatever the
        // drawable's own size.
        int height = 70;
        int width = 70;
        BitmapDrawable bitmapdraw = (BitmapDrawable) getResources().getDrawable(R.drawable.cuurent_location);
        Bitmap b = bitmapdraw.getBitmap();
        Bitmap smallMarker = Bitmap.createScaledBitmap(b, width, height, false);
        BitmapDescriptor loaded_icon = BitmapDescriptorFactory.fromBitmap(smallMarker);


        mMap.addMarker(new MarkerOptions()
                .position(source_latlng)
                .draggable(true)
                .title("Pickup Location").icon(loaded_icon));

        // The destination icon keeps the drawable's intrinsic size through
        // getMarkerIconFromDrawable.
        Drawable circleDrawable = getResources().getDrawable(R.drawable.dot_red);
        BitmapDescriptor markerIcon = getMarkerIconFromDrawable(circleDrawable);

        CameraUpdateFactory.newLatLngZoom(
                source_latlng, 11.5f);
        mMap.getCameraPosition();
        mMap.addMarker(new MarkerOptions()
                .position(desti_latlng)
                .draggable(true)
                .title("Destination").icon(markerIcon));

        // The camera centres on the pickup point at zoom 11.5, so the destination marker can lie
        // outside the first view when the two points are far apart.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                new LatLng(s_lat,s_long), 11.5f));

    }


    /** A method to download the content of a url as a string */
    private String downloadUrlFor(String strUrl) throws IOException {
        // Opens a connection to strUrl, reads the whole body and returns it with line breaks
        // removed, because readLine drops each terminator before the line is appended. The finally
        // block closes the stream and disconnects even when reading throws, and the IOException
        // still reaches the caller. The call blocks on the network, and Android rejects network
        // access on the main thread, so it must run from a background thread.
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try{
            URL url = new URL(strUrl);

            // Creating an http connection to communicate with url
            urlConnection = (HttpURLConnection) url.openConnection();

            // Connecting to url
            urlConnection.connect();

            // Reading data from url
            iStream = urlConnection.getInputStream();

            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));

            StringBuffer sb  = new StringBuffer();

            String line = "";
            while( ( line = br.readLine())  != null){
                sb.append(line);
            }

            data = sb.toString();

            br.close();

        }finally{
            if (iStream != null) {
                iStream.close();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return data;
    }

    private BitmapDescriptor getMarkerIconFromDrawable(Drawable drawable) {
        // Renders the drawable at its intrinsic size into an ARGB_8888 bitmap for use as a marker
        // icon. The drawable must report a positive intrinsic width and height, because
        // createBitmap rejects zero or negative sizes. The bounds must be set before drawing,
        // since a drawable draws only inside its bounds.
        Canvas canvas = new Canvas();
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * No view here registers the activity itself as its listener, and the body is empty; click
     * handling lives in the anonymous listeners set up in onCreate.
     */
    @Override
    public void onClick(View view) {

    }
}
