/*
 * Lets the user pick the location of a new address on a map. onCreate reads the parish centre and
 * title from the local database, then starts the MapView. onMapReady runs later and centres the
 * camera on that parish. Map taps are recorded in selectedLatLng. The register button checks the
 * typed text and picks a point. insertAddress then posts the address behind a progress dialog that
 * cannot be cancelled. A valid reply ends the activity with its result. parishLatLng and
 * parishTitle are filled once by readParish, before getMapAsync. They are read afterwards by
 * onMapReady, the button and insertAddress.
 */
package valrevan.android.greenservice.activities;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.andexert.library.RippleView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pd.chocobar.ChocoBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import valrevan.android.greenservice.R;
import valrevan.android.greenservice.classes.PersonalAddress;
import valrevan.android.greenservice.database.SQLController;
import valrevan.android.greenservice.intefaces.PersonalAddressOperation;
import valrevan.android.greenservice.webservice.RetrofitClientInstance;

/**
 * Map picker for a new address in the parish chosen in ParishActivity ("UserId", "CityId",
 * "ParishId"). The map opens on the parish; a tap places the point, otherwise the map centre is
 * taken. The address is inserted (PersonalAddressOperation optype 7) and the activity returns
 * RESULT_OK with "latitude", "longitude" and the user's "personalAddressList".
 */
public class MapsActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * The MapView's own state is nested in the activity bundle under this key. onCreate and
     * onSaveInstanceState must use the same string, or the map state is lost on recreation.
     */
    private static final String MAP_VIEW_BUNDLE_KEY = "MapViewBundleKey";
    private MapView mapView;
    /**
     * Null until onMapReady runs. The register button checks it before reading the camera, so a
     * tap before the map loads falls back to the parish centre.
     */
    private GoogleMap googleMap;
    // The parish centre, from the local Parish table; stays 0,0 if the parish is not stored.
    private LatLng parishLatLng = new LatLng(0, 0);
    /**
     * Used both as the marker title and as the address title sent to the server. It stays empty if
     * no parish row matches.
     */
    private String parishTitle = "";
    // The point the user tapped; null until the first tap.
    private LatLng selectedLatLng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);

        // readParish runs synchronously before getMapAsync, so the parish fields are set before
        // onMapReady can read them. A missing extras bundle throws here, and a missing int key
        // reads as 0.
        readParish(Objects.requireNonNull(getIntent().getExtras()).getInt("CityId"), getIntent().getExtras().getInt("ParishId"));

        Bundle mapViewBundle = null;
        if (savedInstanceState != null)
            mapViewBundle = savedInstanceState.getBundle(MAP_VIEW_BUNDLE_KEY);
        mapView = findViewById(R.id.map);
        // The MapView must receive onCreate before getMapAsync. The bundle is null on a fresh
        // start.
        mapView.onCreate(mapViewBundle);
        mapView.getMapAsync(this);

        EditText inputAddress = findViewById(R.id.input_address);
        RippleView btnRegister = findViewById(R.id.btn_register);
        btnRegister.setOnClickListener(v -> {
            // Disables the button for 3000 ms so repeated taps do not queue several inserts. Once
            // the request starts, the modal dialog also blocks input.
            btnRegister.setEnabled(false);
            new Handler().postDelayed(() -> btnRegister.setEnabled(true), 3000);
            String address = inputAddress.getText().toString().trim();
            // The text is trimmed first, so input made only of spaces counts as empty and nothing
            // is sent.
            if (address.length() == 0) {
                ChocoBar.builder().setActivity(MapsActivity.this)
                        .setActionText(" لطفاً آدرس را وارد نمایید ")
                        .setDuration(3000)
                        .red()
                        .show();
                return;
            }
            // Point choice, in order: the last tap; else the camera target, i.e. wherever the user
            // panned to; else the parish centre. For example, with no tap and the map loaded, the
            // visible centre is used.
            LatLng point = selectedLatLng;
            if (point == null)
                point = googleMap != null ? googleMap.getCameraPosition().target : parishLatLng;
            // Coordinates go to the server as text. For example, 35.7 becomes "35.7".
            insertAddress(address, String.valueOf(point.latitude), String.valueOf(point.longitude));
        });
    }

    /**
     * The parish rows were cached by ParishActivity; their coordinates are TEXT columns, which
     * getDouble converts.
     */
    private void readParish(int cityId, int parishId) {
        SQLController sqlcon = new SQLController(this);
        try {
            // The database is opened and closed inside this method. The finally block closes it
            // even when a read throws.
            sqlcon.open();
            Cursor cursor = sqlcon.readParish(cityId, "");
            if (cursor != null) {
                // Scans at most getCount rows and stops at the first row whose Id equals parishId.
                // If nothing matches, the title stays "" and the centre stays 0,0.
                for (int i = 0; i < cursor.getCount(); i++) {
                    if (cursor.getInt(cursor.getColumnIndex("Id")) == parishId) {
                        parishTitle = cursor.getString(cursor.getColumnIndex("Title"));
                        parishLatLng = new LatLng(cursor.getDouble(cursor.getColumnIndex("Latitude")),
                                cursor.getDouble(cursor.getColumnIndex("Longitude")));
                        break;
                    }
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (Exception e) {
            // Any failure leaves the defaults in place, so the map then opens at 0,0 with no
            // title.
            e.printStackTrace();
        } finally {
            sqlcon.close();
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // Zoom level 15 centred on the parish. When no parish was found, this is 0,0.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(parishLatLng, 15));
        googleMap.setOnMapClickListener(latLng -> {
            // Only the latest tap counts. clear removes the earlier marker, so at most one marker
            // is shown.
            selectedLatLng = latLng;
            googleMap.clear();
            googleMap.addMarker(new MarkerOptions().position(latLng).title(parishTitle));
        });
    }

    private void insertAddress(String address, String latitude, String longitude) {
        final Dialog progressDialog = new Dialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);
        if (progressDialog.getWindow() != null)
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The dialog cannot be dismissed by the user. Only onResponse or onFailure closes it.
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The parish title serves as the address title; no phone number is asked for.
        RetrofitClientInstance.getRetrofitInstance().create(PersonalAddressOperation.class)
                .sendParameters(7,
                        Objects.requireNonNull(getIntent().getExtras()).getLong("UserId"),
                        0L,
                        parishTitle,
                        address,
                        "",
                        true,
                        getIntent().getExtras().getInt("CityId"),
                        getIntent().getExtras().getInt("ParishId"),
                        latitude,
                        longitude,
                        "YOUR_API_USERNAME",
                        "YOUR_API_PASSWORD",
                        "MainConStr")
                .enqueue(new Callback<List<PersonalAddress>>() {
                    @Override
                    public void onResponse(@NonNull Call<List<PersonalAddress>> call, @NonNull Response<List<PersonalAddress>> response) {
                        // Dismissed first so the dialog closes in every branch, including the
                        // error branches below.
                        progressDialog.dismiss();
                        List<PersonalAddress> list = response.body();
                        // Retrofit gives a null body for non-2xx replies or an unreadable body.
                        // Both are reported as a connection error.
                        if (list == null) {
                            ChocoBar.builder().setActivity(MapsActivity.this)
                                    .setActionText(R.string.action_connection_error)
                                    .setDuration(3000)
                                    .red()
                                    .show();
                        } else if (list.size() == 0 || list.get(0).getReturnValue() > 1) {
                            // As in PersonalAddressActivity, a return value above 1 is an error
                            // number.
                            ChocoBar.builder().setActivity(MapsActivity.this)
                                    .setActionText("Error Number : " + (list.size() == 0 ? 0 : list.get(0).getReturnValue()))
                                    .setDuration(3000)
                                    .red()
                                    .show();
                        } else {
                            // The reply is the user's address list; ParishActivity hands it on.
                            Intent result = new Intent();
                            // The same strings that were sent to the server are returned to the
                            // caller.
                            result.putExtra("latitude", latitude);
                            result.putExtra("longitude", longitude);
                            // Copied into an ArrayList, which is Serializable, so it fits
                            // putExtra. A plain List has no matching overload.
                            result.putExtra("personalAddressList", new ArrayList<>(list));
                            setResult(RESULT_OK, result);
                            // Only this branch closes the screen. After any error the user stays
                            // here and can retry once the button is re-enabled.
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<List<PersonalAddress>> call, @NonNull Throwable t) {
                        // Network failure: the dialog closes and the activity stays open for
                        // another attempt.
                        progressDialog.dismiss();
                        t.printStackTrace();
                        Toast.makeText(MapsActivity.this, "لطفاً مجدداً تلاش نمایید", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Reuses the nested bundle if one exists, otherwise creates and attaches it before the
        // MapView writes into it.
        Bundle mapViewBundle = outState.getBundle(MAP_VIEW_BUNDLE_KEY);
        if (mapViewBundle == null) {
            mapViewBundle = new Bundle();
            outState.putBundle(MAP_VIEW_BUNDLE_KEY, mapViewBundle);
        }
        mapView.onSaveInstanceState(mapViewBundle);
    }

    /**
     * MapView needs every lifecycle call forwarded. Starting calls go after super, and
     * tearing-down calls (onPause, onDestroy) go before it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        // Forwarded before super so the map pauses while the activity is still resumed.
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    protected void onDestroy() {
        // Forwarded before super so the map releases its resources before the activity is torn
        // down.
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Lets the map drop cached data when the system is short of memory.
        mapView.onLowMemory();
    }
}
