/*
 * Shows the signed-in user's saved addresses and starts the flow that adds a new one. On create,
 * and on each swipe-to-refresh while a network is connected, personalAddressOperation sends
 * operation kind 6 with the "UserId" extra, and generateDataList refills the list behind the
 * adapter. The add button forwards the user and city extras to ParishActivity for a result. An OK
 * result carrying "personalAddressList" replaces the shown list without another request. The
 * latest request and its progress dialog are kept in fields so onDestroy can cancel and dismiss
 * them.
 */
package valrevan.android.greenservice.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.andexert.library.RippleView;
import com.pd.chocobar.ChocoBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import valrevan.android.greenservice.R;
import valrevan.android.greenservice.adapter.PersonalAddressAdapter;
import valrevan.android.greenservice.classes.PersonalAddress;
import valrevan.android.greenservice.intefaces.PersonalAddressOperation;
import valrevan.android.greenservice.webservice.RetrofitClientInstance;

public class PersonalAddressActivity extends AppCompatActivity {

    // Request code for adding a new address
    public static final int ADD_ADDRESS_REGUEST = 50;

    private PersonalAddressAdapter personalAddressAdapter;
    private SwipeRefreshLayout swipeContainer;
    /**
     * The adapter is built over this list. Server responses and returned results replace its
     * contents in place and then notify the adapter.
     */
    private List<PersonalAddress> personalAddressList = new ArrayList<>();
    /**
     * Holds only the most recent dialog and call. Each operation overwrites both fields, so
     * onDestroy reaches just the latest pair.
     */
    private Dialog progress;
    private Call<List<PersonalAddress>> call;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_personal_address);

        findViewById(R.id.main_layout).setBackground(AppCompatResources.getDrawable(this, R.drawable.ic_ft_menu));

        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(PersonalAddressActivity.this);

        // Unlike the parish adapter, this one also receives the activity and its starting intent.
        personalAddressAdapter = new PersonalAddressAdapter(personalAddressList, this, getIntent());
        recyclerView.setHasFixedSize(true);

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(personalAddressAdapter);

        RippleView btnAddNewAddress = (RippleView) findViewById(R.id.btn_new_address);
        btnAddNewAddress.setOnClickListener(v -> {
            //prevent from two fast click
            btnAddNewAddress.setEnabled(false);
            new Handler().postDelayed(() -> btnAddNewAddress.setEnabled(true), 3000);

            // ParishActivity receives the same user and city extras and later adds ParishId on the
            // way to the map.
            Intent addAddressIntent = new Intent(PersonalAddressActivity.this, ParishActivity.class);
            addAddressIntent.putExtra("UserId", Objects.requireNonNull(PersonalAddressActivity.this.getIntent().getExtras()).getLong("UserId"));
            addAddressIntent.putExtra("MobileNumber", PersonalAddressActivity.this.getIntent().getStringExtra("MobileNumber"));
            addAddressIntent.putExtra("FirstName", PersonalAddressActivity.this.getIntent().getStringExtra("FirstName"));
            addAddressIntent.putExtra("LastName", PersonalAddressActivity.this.getIntent().getStringExtra("LastName"));
            addAddressIntent.putExtra("CityId", PersonalAddressActivity.this.getIntent().getExtras().getInt("CityId"));
            addAddressIntent.putExtra("CityTitle", PersonalAddressActivity.this.getIntent().getStringExtra("CityTitle"));
            // The request code has the same value, 50, as ParishActivity's constant. It is
            // compared only in this activity's onActivityResult.
            startActivityForResult(addAddressIntent, ADD_ADDRESS_REGUEST);
        });

        RippleView btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(v -> {
            //prevent from two fast click
            btnBack.setEnabled(false);
            new Handler().postDelayed(() -> btnBack.setEnabled(true), 3000);
            onBackPressed();
        });

        swipeContainer = findViewById(R.id.swipeContainer);
        // Setup refresh listener which triggers new data loading
        swipeContainer.setOnRefreshListener(() -> {

            // A refresh without a connection shows the offline bar and sends no request.
            if (isInternetOn(PersonalAddressActivity.this)) {

                /* Get Data Call */
                personalAddressOperation(6);

            } else
                ChocoBar.builder().setActivity(PersonalAddressActivity.this)
                        .setActionText(" دستگاه به اینترنت متصل نمی باشد ")
                        .setDuration(3000)
                        .red()
                        .show();

        });
        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // The first load uses the same connectivity check and operation kind as a refresh.
        if (isInternetOn(this)) {
            /* Get Data Call */
            personalAddressOperation(6);

        } else
            ChocoBar.builder().setActivity(PersonalAddressActivity.this)
                    .setActionText(" دستگاه به اینترنت متصل نمی باشد ")
                    .setDuration(3000)
                    .red()
                    .show();

    }

    @Override
    protected void onDestroy() {
        // A pending address request goes with the screen, and so does its dialog.
        if (call != null)
            call.cancel();
        if (progress != null)
            progress.dismiss();
        super.onDestroy();
    }

    /**
     * Returns true only when the active network exists and reports itself connected. No active
     * network gives false, and an exception from the system service also gives false after showing
     * the connection-error bar.
     */
    private boolean isInternetOn(Context context) {

        boolean isConnected = false;
        try {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo info = cm.getActiveNetworkInfo();

            isConnected = (info != null && info.isConnected());
        } catch (Exception e) {
            e.printStackTrace();
            ChocoBar.builder().setActivity(this)
                    .setActionText(R.string.action_connection_error)
                    .setDuration(3000)
                    .red()
                    .show();
        }
        return isConnected;

    } // end isInternetOn

    /**
     * Each call builds and shows a new non-cancelable dialog, then sends the operation kind and
     * the "UserId" extra. Every other address field is zero, empty or true, with fixed credential
     * and connection-name strings. Kind 6 is the only value passed in this file.
     */
    private void personalAddressOperation(final int operationKindNumber) {

        //display progressdialog
        final Dialog progress = new Dialog(this);
        this.progress = progress;
        progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progress.setContentView(R.layout.dialog_progress);
        if (progress.getWindow() != null)
            progress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        progress.setCancelable(false);
        progress.show();

        PersonalAddressOperation personalAddressOperation = RetrofitClientInstance.getRetrofitInstance().create(PersonalAddressOperation.class);
        Call<List<PersonalAddress>> call = personalAddressOperation.sendParameters(
                operationKindNumber,
                Objects.requireNonNull(getIntent().getExtras()).getLong("UserId"),
                0L,
                "",
                "",
                "",
                true,
                0,
                0,
                "",
                "",
                "API_USERNAME",
                "API_PASSWORD",
                "MainConStr");

        // Stored so onDestroy can cancel the request that is still in flight.
        this.call = call;
        call.enqueue(new Callback<List<PersonalAddress>>() {

            @Override
            public void onResponse(Call<List<PersonalAddress>> call, Response<List<PersonalAddress>> response) {
                //cancel swipeContainer refresh if active
                if (!swipeContainer.isRefreshing())
                    progress.dismiss();
                else
                    swipeContainer.setRefreshing(false);

                // The dialog is dismissed here on every response, whichever indicator the branch
                // above stopped.
                progress.dismiss();

                // A null body, as Retrofit returns for an unsuccessful HTTP status, keeps the
                // current list and shows a red error bar.
                if (response.body() != null)
                    generateDataList(response.body());
                else {
                    ChocoBar.builder().setActivity(PersonalAddressActivity.this)
                            .setActionText(" خطا در برقراری ارتباط ")
                            .setDuration(3000)
                            .red()
                            .show();
                }
            }

            @Override
            public void onFailure(Call<List<PersonalAddress>> call, Throwable t) {
                //cancel swipeContainer refresh if active
                if (!swipeContainer.isRefreshing())
                    progress.dismiss();
                else
                    swipeContainer.setRefreshing(false);

                progress.dismiss();

                // A failure stops the spinner and the dialog and shows a connection error, unless
                // the screen went and cancelled the call.
                t.printStackTrace();
                // Retrofit reports a cancelled call through onFailure, so this check keeps the
                // error bar from showing after onDestroy has cancelled the call.
                if (!call.isCanceled())
                    ChocoBar.builder().setActivity(PersonalAddressActivity.this)
                            .setActionText(" خطا در برقراری ارتباط ")
                            .setDuration(3000)
                            .red()
                            .show();

            }
        });
    }

    /**
     * Replaces the shown rows with the server list, then reads the first element's ReturnValue as
     * a status. A value of 1 shows the green success bar. Any other positive value, for example 3,
     * shows a red "Error Number : 3". Zero or negative values, or an empty list, show the rows
     * with no message.
     */
    private void generateDataList(List<PersonalAddress> receivedPersonalAddressList) {
        personalAddressList.clear();
        personalAddressList.addAll(receivedPersonalAddressList);
        personalAddressAdapter.notifyDataSetChanged();

        if (receivedPersonalAddressList.size() > 0) {

            // Return value is greater than 0 and it's an affected record number
            if (receivedPersonalAddressList.get(0).getReturnValue() > 0) {
                if (receivedPersonalAddressList.get(0).getReturnValue() == 1) {
                    ChocoBar.builder().setActivity(PersonalAddressActivity.this)
                            .setActionText(getResources().getString(R.string.action_update_success))
                            .setDuration(3000)
                            .green()
                            .show();
                } else {
                    ChocoBar.builder().setActivity(PersonalAddressActivity.this)
                            .setActionText("Error Number : " + receivedPersonalAddressList.get(0).getReturnValue())
                            .setDuration(3000)
                            .red()
                            .show();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == ADD_ADDRESS_REGUEST) {

            if (resultCode == RESULT_OK) {

                // The extra must be present. Its contents are cast unchecked to a PersonalAddress
                // list, and requireNonNull throws if the extras bundle holds null under that key.
                if (data != null && data.hasExtra("personalAddressList")) {
                    personalAddressList.clear();
                    personalAddressList.addAll((List<PersonalAddress>) Objects.requireNonNull(data.getExtras().getSerializable("personalAddressList")));
                    // The list returned through ParishActivity is shown directly, with no further
                    // request to the server.
                    personalAddressAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Hides the system UI
     */
    @SuppressLint("InlinedApi")
    private void hideSystemUI() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

}
