/*
 * Shows one location on a Google map. onCreate reads latitude, longitude and title from the
 * launching intent, creates the MapView with any saved map state and requests the map
 * asynchronously. onMapReady then drops a magenta marker there and animates the camera to it. The
 * activity forwards each lifecycle callback to the MapView, which needs them to work, and keeps
 * the map's own state in a nested bundle under MAP_VIEW_BUNDLE_KEY.
 */
package valrevan.android.greenservice.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;

import com.andexert.library.RippleView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Objects;

import valrevan.android.greenservice.R;

public class ShowLocationActivity extends AppCompatActivity implements OnMapReadyCallback {

    // Location to show
    private double Latitude = 0, Longitude = 0;
    /**
     * Null when the intent carries no Title extra, since getStringExtra returns null for a missing
     * key.
     */
    private String Title;

    // Google Map
    private static final String MAP_VIEW_BUNDLE_KEY = "MapViewBundleKey";
    private MapView mapView;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireNonNull throws at once when the activity is started without any extras. A missing
        // Latitude or Longitude key still reads as 0.0, the getDouble default, so the marker would
        // land at 0,0.
        Latitude = Objects.requireNonNull(getIntent().getExtras()).getDouble("Latitude");
        Longitude = getIntent().getExtras().getDouble("Longitude");
        Title = getIntent().getStringExtra("Title");
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        setContentView(R.layout.activity_show_location);
        // Set Layout Background
        findViewById(R.id.main_layout).setBackground(AppCompatResources.getDrawable(this, R.drawable.ic_bg_menu));

        // Keyboard pans the main layout and stays hidden on start
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Only the nested map bundle written by onSaveInstanceState is restored; on a first launch
        // it stays null. mapView.onCreate must run before getMapAsync, and onMapReady is called
        // back later on the main thread.
        Bundle mapViewBundle = null;
        if (savedInstanceState != null) {
            mapViewBundle = savedInstanceState.getBundle(MAP_VIEW_BUNDLE_KEY);
        }
        mapView = findViewById(R.id.map);
        mapView.onCreate(mapViewBundle);
        mapView.getMapAsync(this);

        RippleView btnBack = findViewById(R.id.btn_back);
        // The button is disabled for 3000 ms so a burst of taps calls onBackPressed only once.
        btnBack.setOnClickListener((View v) -> {
            btnBack.setEnabled(false);
            new Handler().postDelayed(() -> btnBack.setEnabled(true), 3000);
            onBackPressed();
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        MarkerOptions marker = new MarkerOptions();
        LatLng myLatLng = new LatLng(Latitude, Longitude);
        marker.title(Title);
        marker.position(myLatLng);
        marker.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_MAGENTA));
        googleMap.addMarker(marker);
        // Zooms to level 17 on the marker and keeps the map's current tilt and bearing, animating
        // over 4000 ms with no completion callback.
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(myLatLng, 17,
                googleMap.getCameraPosition().tilt, googleMap.getCameraPosition().bearing)), 4000, null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // An existing nested bundle is reused, or a new one is created and attached first, so the
        // MapView writes into the same bundle that onCreate later reads by MAP_VIEW_BUNDLE_KEY.
        Bundle mapViewBundle = outState.getBundle(MAP_VIEW_BUNDLE_KEY);
        if (mapViewBundle == null) {
            mapViewBundle = new Bundle();
            outState.putBundle(MAP_VIEW_BUNDLE_KEY, mapViewBundle);
        }
        mapView.onSaveInstanceState(mapViewBundle);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    protected void onPause() {
        // Pause and destroy reach the MapView before the superclass call, the reverse of start and
        // resume.
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    /**
     * Hide Navigation Bar
     */
    private void hideSystemUI() {

        // Hide the nav bar in immersive mode.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_IMMERSIVE);
    }
}
