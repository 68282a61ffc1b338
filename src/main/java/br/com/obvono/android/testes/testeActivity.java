/*
 * Test screen that logs GPS positions from two sources into a scrolling text box. A
 * LocationListener receives every update the GPS provider sends, while a Handler runnable polls
 * the last known GPS location every DELAY_GSP milliseconds. Both pass the location to
 * atualizaTxtGps and write their source and the current time into the status label. Both start in
 * startGps, only once fine location permission is held, and both stop in onDestroy.
 */
package br.com.obvono.android.testes;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import br.com.obvono.android.R;

public class testeActivity extends AppCompatActivity {

    private TextView txt_gps_lat_lng;
    private EditText editTextGps;
    private ScrollView scrollView;
    /**
     * Polling period in milliseconds: 10000 is 10 seconds, used both for the first run after
     * startGps and for each repeat.
     */
    private static int DELAY_GSP = 10000;
    private Handler handler;
    private Runnable runnable;
    private LocationManager locationManager;
    private LocationListener locationListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teste);

        txt_gps_lat_lng = (TextView) findViewById(R.id.teste_gps_lat_lng);
        editTextGps = (EditText) findViewById(R.id.editText);
        scrollView = (ScrollView) findViewById(R.id.scrollviewgps);
        txt_gps_lat_lng.setText("Aguardando");
        editTextGps.setText("");

        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                // This can return null when the provider has no fix yet; atualizaTxtGps logs that
                // case instead of failing.
                Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                atualizaTxtGps(location);
                txt_gps_lat_lng.setText("From run " + String.valueOf(System.currentTimeMillis()));
                // Reposting itself keeps the poll running every 10 seconds until onDestroy removes
                // the callbacks.
                handler.postDelayed(this, DELAY_GSP);
            }
        };

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                atualizaTxtGps(location);
                txt_gps_lat_lng.setText("From onLocationChanged " + String.valueOf(System.currentTimeMillis()));
            }

            @Override
            public void onStatusChanged(String s, int i, Bundle bundle) {
                txt_gps_lat_lng.setText("onStatusChanged");
            }

            @Override
            public void onProviderEnabled(String s) {
                txt_gps_lat_lng.setText("onProviderEnabled");
            }

            @Override
            public void onProviderDisabled(String s) {
                txt_gps_lat_lng.setText("onProviderDisabled");
            }
        };

        // The GPS provider needs fine location: updates start once it is granted. Otherwise it is
        // requested, and startGps runs from the permission callback.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Request code 1 is not checked in the result callback, which looks only at the first
            // grant result.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }else{
            startGps();
        }
    }

    private void startGps(){
        handler.postDelayed(runnable, DELAY_GSP);
        // Minimum time 0 and minimum distance 0 ask for every update the provider produces, with
        // no throttling.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
        txt_gps_lat_lng.setText("startGps");

        // Logs the last known fix right away, so the log has a line before the first callback or
        // the first 10-second poll.
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        atualizaTxtGps(location);
    }

    private void atualizaTxtGps(Location location){
        if(location == null) {
            editTextGps.append("Location null " + String.valueOf(System.currentTimeMillis()) + "\n");

        }else{
            editTextGps.append(String.valueOf(location.getLatitude()) + " | " + String.valueOf(location.getLongitude()) + "\n");
            // Scrolls to the bottom of the text box so the newest line stays visible; null entries
            // do not scroll.
            scrollView.scrollTo(0, editTextGps.getBottom());
        }
    }

    @Override
    protected void onDestroy() {
        // Both sources stop here. Without removeCallbacks, the runnable would keep reposting
        // itself and touching this activity's views after it is destroyed.
        handler.removeCallbacks(runnable);
        locationManager.removeUpdates(locationListener);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty array means the request was interrupted, so GPS does not start.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // permissão concedida, inicia o GPS
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                startGps();
            }
        }
    }
}
