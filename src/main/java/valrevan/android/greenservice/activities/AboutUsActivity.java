/*
 * Shows the contact screen: phone, SMS and address text run through FormatHelper.toPersianNumber,
 * plus buttons that open a map sheet, go back, or open Telegram and Instagram links. Tapping the
 * address button fills the shared latitude, longitude and title fields, inflates a bottom sheet
 * and hosts a MapView in it. The map's lifecycle is driven by hand: onCreate and onResume when the
 * sheet opens, onPause and onDestroy when it is dismissed. The dialog and mapView fields hold the
 * latest sheet so that onDestroy can close it and onSaveInstanceState can store the map state
 * under MAP_VIEW_BUNDLE_KEY. A social link opens only when the matching app package is installed;
 * otherwise a red ChocoBar notice appears.
 */
package valrevan.android.greenservice.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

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
import com.pd.chocobar.ChocoBar;

import java.util.Objects;

import valrevan.android.greenservice.R;
import valrevan.android.greenservice.classes.FormatHelper;
import valrevan.android.greenservice.classes.MyRoundedBottomSheetDialog;

public class AboutUsActivity extends AppCompatActivity implements OnMapReadyCallback {
    /**
     * Latest bottom sheet opened by the address button; it is null until the first tap and is
     * replaced on each later tap.
     */
    private MyRoundedBottomSheetDialog dialog;
    /**
     * Map inside the latest sheet; it stays null until a sheet opens, which onSaveInstanceState
     * checks for.
     */
    private MapView mapView;
    /**
     * Marker position and title read by both map callbacks; they stay 0, 0 and null until the
     * address button sets them.
     */
    private double latitude = 0;
    private double longitude = 0;
    private String title;
    /**
     * Key under which the map view's own state is nested inside the activity's saved bundle.
     */
    private static final String MAP_VIEW_BUNDLE_KEY = "MapViewBundleKey";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        findViewById(R.id.main_layout).setBackground(AppCompatResources.getDrawable(this,R.drawable.ic_ft_menu));
        // The keyboard starts hidden, and the window pans rather than resizes when the keyboard
        // appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        ((TextView) findViewById(R.id.tv_tell)).setText(FormatHelper.toPersianNumber(getResources().getString(R.string.tell)));
        ((TextView) findViewById(R.id.tv_sms)).setText(FormatHelper.toPersianNumber(getResources().getString(R.string.sms_number)));
        ((TextView) findViewById(R.id.tv_address)).setText(FormatHelper.toPersianNumber(getResources().getString(R.string.company_address)));
        findViewById(R.id.btn_address).setOnClickListener(v -> {
            // Disabling the button for 3000 ms, re-enabled through a Handler on this thread's
            // looper, keeps rapid taps from stacking several sheets and maps.
            v.setEnabled(false);
            new Handler().postDelayed(() -> v.setEnabled(true), 3000);
            // These fields are set before getMapAsync, so the callback reads them once the map is
            // ready.
            latitude = 35.7505217;
            longitude = 51.2910709;
            title = "نمونه";
            View view = getLayoutInflater().inflate(R.layout.bottom_dialog_location, null);
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            view.findViewById(R.id.rl_footer)
                    .setBackground(AppCompatResources.getDrawable(getApplicationContext(),R.drawable.ic_bg_menu));
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            view.findViewById(R.id.rl_footer)
                    .setBackground(AppCompatResources.getDrawable(this,R.drawable.ic_ft_parish));
            dialog = new MyRoundedBottomSheetDialog(this);
            Objects.requireNonNull(dialog.getWindow()).getAttributes().windowAnimations = R.style.BottomSheetDialog;
            dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            view.findViewById(R.id.img_back).setOnClickListener(vw -> dialog.dismiss());
            dialog.show();
            Bundle mapViewBundle = null;
            // This is the bundle onCreate received, so any restored map state comes only from the
            // activity's recreation, as written by onSaveInstanceState.
            if (savedInstanceState != null) {
                mapViewBundle = savedInstanceState.getBundle(MAP_VIEW_BUNDLE_KEY);
            }
            mapView = view.findViewById(R.id.map);
            // A MapView used outside a fragment needs its lifecycle forwarded by hand; onCreate
            // has to come before onResume and getMapAsync.
            mapView.onCreate(mapViewBundle);
            mapView.onResume();
            // Closing the sheet, by hand or with the screen, stops and releases its map.
            MapView sheetMap = mapView;
            dialog.setOnDismissListener(d -> {
                sheetMap.onPause();
                sheetMap.onDestroy();
            });
            mapView.getMapAsync(googleMap -> {
                LatLng rashtLatLng = new LatLng(latitude, longitude);
                googleMap.addMarker(new MarkerOptions().position(rashtLatLng).title(title));
                googleMap.moveCamera(CameraUpdateFactory.newLatLng(rashtLatLng));
                googleMap.getUiSettings().setZoomControlsEnabled(true);
                // The camera first jumps straight to the point, then zooms to level 15 over 2000
                // ms.
                googleMap.animateCamera(CameraUpdateFactory.zoomTo(15), 2000, null);
            });
            dialog.show();
        });
        RippleView btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(v -> {
            btnBack.setEnabled(false);
            new Handler().postDelayed(() -> btnBack.setEnabled(true), 3000);
            onBackPressed();
        });
        findViewById(R.id.img_telegram).setOnClickListener(v -> intentMessageTelegram());
        findViewById(R.id.img_instagram).setOnClickListener(v -> newInstagramProfileIntent());
    }

    /**
     * Places a magenta marker at the stored latitude and longitude with the stored title. It then
     * animates over 4000 ms to zoom 17 on that point, keeping the map's current tilt and bearing.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        final MarkerOptions marker = new MarkerOptions();
        LatLng latLng = new LatLng(latitude, longitude);
        marker.title(title);
        marker.position(latLng);
        marker.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_MAGENTA));
        googleMap.addMarker(marker);
        CameraPosition camPos = new CameraPosition(latLng,
                17,
                googleMap.getCameraPosition().tilt,
                googleMap.getCameraPosition().bearing);
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(camPos), 4000, null);
    }

    /**
     * Dismissing an open sheet here also runs its dismiss listener, so its map is paused and
     * destroyed before the activity goes away.
     */
    @Override
    protected void onDestroy() {
        if (dialog != null)
            dialog.dismiss();
        super.onDestroy();
    }

    /**
     * Reuses the nested bundle if one exists or adds an empty one, so the key is always present.
     * Map state is written into it only after a sheet has created mapView.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundle mapViewBundle = outState.getBundle(MAP_VIEW_BUNDLE_KEY);
        if (mapViewBundle == null) {
            mapViewBundle = new Bundle();
            outState.putBundle(MAP_VIEW_BUNDLE_KEY, mapViewBundle);
        }
        if (mapView!=null)
            mapView.onSaveInstanceState(mapViewBundle);
    }

    /**
     * Both overloads switch to immersive mode with the navigation bar hidden: one acts on this
     * activity's window, the other on the window passed in.
     */
    private void hideSystemUI() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }
    private void hideSystemUI(Window window) {
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

    }

    /**
     * Opens the channel link with ACTION_VIEW only when the Telegram package is found; otherwise
     * it shows a red three-second notice.
     */
    void intentMessageTelegram() {
        if (isAppAvailable(getApplicationContext(), "org.telegram.messenger")) {
            Intent telegramIntent = new Intent(Intent.ACTION_VIEW);
            telegramIntent.setData(Uri.parse("http://t.me/sample_channel"));
            startActivity(telegramIntent);
        } else {
            ChocoBar.builder().setActivity(this)
                    .setActionText(" لطفا ابتدا نسخه اصلی تلگرام را نصب نمایید ")
                    .setDuration(3000)
                    .red()
                    .show();
        }
    }

    /**
     * Returns true when the package manager knows the package name. A NameNotFoundException means
     * the package is not installed, and the method returns false.
     */
    public boolean isAppAvailable(Context context, String appName) {
        PackageManager packagemanager = context.getPackageManager();
        try {
            packagemanager.getPackageInfo(appName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Follows the same pattern as intentMessageTelegram, checking for the Instagram package before
     * opening the profile link.
     */
    public void newInstagramProfileIntent() {
        if (isAppAvailable(getApplicationContext(), "com.instagram.android")) {
            Uri uri = Uri.parse("http://instagram.com/sample.page/");
            Intent instagramIntent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(instagramIntent);
        } else {
            ChocoBar.builder().setActivity(this)
                    .setActionText(" لطفا ابتدا اینستاگرام را نصب نمایید ")
                    .setDuration(3000)
                    .red()
                    .show();
        }
    }
}
