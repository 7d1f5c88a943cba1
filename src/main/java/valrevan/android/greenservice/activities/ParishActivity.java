/*
 * Lists the parishes of the city given in the "CityId" extra and lets the user pick one to place
 * an address on the map. On create it counts that city's parishes in the local store through
 * SQLController. If there are none, it fetches them from the web service with Retrofit, shows them
 * and writes them to the store. Otherwise it reads them from the store, and each edit of the
 * search box reads them again with the typed title as a filter. A tap starts MapsActivity for a
 * result, and an OK result with the chosen location goes back to this screen's caller.
 */
package valrevan.android.greenservice.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.andexert.library.RippleView;
import com.pd.chocobar.ChocoBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import valrevan.android.greenservice.R;
import valrevan.android.greenservice.adapter.ParishAdapter;
import valrevan.android.greenservice.classes.CustomEditText;
import valrevan.android.greenservice.classes.Parish;
import valrevan.android.greenservice.classes.RecyclerTouchListener;
import valrevan.android.greenservice.database.SQLController;
import valrevan.android.greenservice.intefaces.GetDataParish;
import valrevan.android.greenservice.webservice.RetrofitClientInstance;

public class ParishActivity extends AppCompatActivity {

    // Request code for picking the address on the map
    public static final int ADD_ADDRESS_REGUEST = 50;
    /**
     * The adapter is built over this list. Every loader clears and refills it in place and then
     * notifies the adapter, and the click handler indexes it by the tapped position.
     */
    private List<Parish> parishList = new ArrayList<>();
    private ParishAdapter parishAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_parish);

        findViewById(R.id.main_layout).setBackground(AppCompatResources.getDrawable(this, R.drawable.ic_bg_menu));

        findViewById(R.id.start_image).setBackground(AppCompatResources.getDrawable(this, R.drawable.ic_ft_parish));

        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // The search box shows a search icon at its end and drives readParish on every text
        // change.
        CustomEditText inputSearch = (CustomEditText) findViewById(R.id.input_parish);
        inputSearch.setCompoundDrawablesWithIntrinsicBounds(null, null,
                AppCompatResources.getDrawable(this, R.drawable.ic_search), null);
        inputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {

                // An empty box falls through to an unfiltered read, so the list shows every parish
                // of the city; any text left in the box, also after a deletion, filters the list.
                if (cs.length() > 0) {
                    // filter by the entered characters
                    readParish(getIntent().getIntExtra("CityId", 0), cs.toString().trim());
                } else {
                    readParish(getIntent().getIntExtra("CityId", 0), "");
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Returning false lets the widget's own touch handling, such as cursor placement, run
        // after focus has been enabled.
        inputSearch.setOnTouchListener((v, event) -> {
            v.setFocusable(true);
            v.setFocusableInTouchMode(true);
            return false;
        });

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(ParishActivity.this);


        parishAdapter = new ParishAdapter(parishList);
        recyclerView.setHasFixedSize(true);


        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(parishAdapter);
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(this, recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // Negative positions are ignored, so only a tap mapped to a row opens the map.
                if (position > -1) {
                    Intent intent = new Intent(ParishActivity.this, MapsActivity.class);
                    // requireNonNull throws if this screen was started without extras. The user,
                    // name, city and mobile extras are forwarded unchanged.
                    intent.putExtra("UserId", Objects.requireNonNull(ParishActivity.this.getIntent().getExtras()).getLong("UserId"));
                    intent.putExtra("MobileNumber", ParishActivity.this.getIntent().getStringExtra("MobileNumber"));
                    intent.putExtra("FirstName", ParishActivity.this.getIntent().getStringExtra("FirstName"));
                    intent.putExtra("LastName", ParishActivity.this.getIntent().getStringExtra("LastName"));
                    intent.putExtra("CityId", ParishActivity.this.getIntent().getExtras().getInt("CityId"));
                    // The position indexes the list as it stands now, so after a search it refers
                    // to the filtered rows.
                    intent.putExtra("ParishId", parishList.get(position).getId());
                    intent.putExtra("CityTitle", ParishActivity.this.getIntent().getStringExtra("CityTitle"));
                    // The map's answer comes back through onActivityResult with this request code.
                    startActivityForResult(intent, ADD_ADDRESS_REGUEST);
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        RippleView btnBack = (RippleView) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(v -> {
            //prevent from two fast click
            btnBack.setEnabled(false);
            // The button is re-enabled 3000 ms later on the main thread.
            new Handler().postDelayed(() -> btnBack.setEnabled(true), 3000);
            onBackPressed();

        });

        // A zero count means either that no rows are stored for this city or that the count query
        // threw. In both cases the parishes are fetched from the server; otherwise they are read
        // from the store with whatever the search box holds.
        if (ReadCount() == 0) {
            //display progressdialog
            final Dialog progress = new Dialog(this);
            progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progress.setContentView(R.layout.dialog_progress);
            if (progress.getWindow() != null)
                progress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // The dialog cannot be dismissed by the user. It stays until one of the two callbacks
            // below closes it.
            progress.setCancelable(false);
            progress.show();

            GetDataParish getDataParish = RetrofitClientInstance.getRetrofitInstance().create(GetDataParish.class);
            // The request carries the city id from the extras along with fixed credential and
            // connection-name strings.
            Call<List<Parish>> call = getDataParish.sendParameters(Objects.requireNonNull(this.getIntent().getExtras()).getInt("CityId"),
                    "API_USERNAME", "API_PASSWORD", "MainConStr");

            call.enqueue(new Callback<List<Parish>>() {

                @Override
                public void onResponse(Call<List<Parish>> call, Response<List<Parish>> response) {
                    // Retrofit leaves the body null for an unsuccessful HTTP response, which shows
                    // a red error bar instead of a list.
                    if (response.body() != null) {
                        InsertRecords(response.body());
                    } else {
                        ChocoBar.builder().setActivity(ParishActivity.this)
                                .setActionText(" خطا در برقراری ارتباط ")
                                .setDuration(3000)
                                .red()
                                .show();
                    }

                    // The dialog is closed after either branch, so it never outlives the response.
                    progress.dismiss();

                }

                @Override
                public void onFailure(Call<List<Parish>> call, Throwable t) {
                    // A network or parsing failure closes the dialog and shows a short retry
                    // toast. Nothing is stored, so the next launch counts zero again and fetches
                    // again.
                    progress.dismiss();
                    t.printStackTrace();
                    Toast.makeText(ParishActivity.this, "لطفاً مجددا تلاش نمایید", Toast.LENGTH_SHORT).show();
                }
            });
        } else
            readParish(this.getIntent().getIntExtra("CityId", 0), Objects.requireNonNull(inputSearch.getText()).toString().trim());

    }


    /**
     * Each call opens its own controller and closes it in finally. Any exception from the count
     * becomes 0, which sends onCreate to the web service.
     */
    private int ReadCount() {
        SQLController sqlcontroller = new SQLController(this);
        sqlcontroller.open();
        int result;
        try {
            result = sqlcontroller.countParish(getIntent().getIntExtra("CityId", 0));
        } catch (Exception e) {
            result = 0;
        } finally {
            sqlcontroller.close();
        }

        return result;
    }

    /**
     * Rebuilds parishList from the stored rows that match the city and title filter. It maps the
     * columns Id, Title, CityId, CreatedDate, Latitude and Longitude into Parish objects in cursor
     * order. Exceptions are printed and swallowed, and the controller is always closed.
     */
    public void readParish(int CityId, String Title) {
        SQLController sqlcontroller = new SQLController(this);
        sqlcontroller.open();
        try {
            // The list is emptied before the query, so a null or empty cursor leaves the screen
            // with no rows once the adapter is notified.
            parishList.clear();
            Cursor cursor = sqlcontroller.readParish(CityId, Title);

            if (cursor != null && cursor.getCount() > 0) {
                int count = cursor.getCount(); // iterate over all rows in the cursor
                cursor.moveToFirst();
                // The loop runs a fixed count of steps from the first row and advances once per
                // step, so each row is read exactly once.
                for (int i = 0; i < count; i++) {

                    Parish parish = new Parish(cursor.getInt(cursor.getColumnIndex("Id")),
                            cursor.getString(cursor.getColumnIndex("Title")),
                            cursor.getInt(cursor.getColumnIndex("CityId")),
                            cursor.getString(cursor.getColumnIndex("CreatedDate")),
                            cursor.getDouble(cursor.getColumnIndex("Latitude")),
                            cursor.getDouble(cursor.getColumnIndex("Longitude")));

                    parishList.add(parish);
                    cursor.moveToNext();
                }
            }
            if (cursor != null)
                cursor.close();

            // The adapter is notified after the cursor is closed, whether or not any rows were
            // found.
            parishAdapter.notifyDataSetChanged();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            sqlcontroller.close();
        }
    }

    /**
     * The parameter shadows the field of the same name. The server list is first copied into the
     * shared list for display, then each parish is inserted into the store so later visits read it
     * locally.
     */
    private void InsertRecords(List<Parish> parishList) {
        // An empty response changes nothing on screen or in the store, so the next launch still
        // counts zero and fetches again.
        if (parishList.size() > 0) {
            this.parishList.clear();
            this.parishList.addAll(parishList);
            parishAdapter.notifyDataSetChanged();

            SQLController sqlcontroller = new SQLController(this);
            try {
                // open is inside the try, so a failure to open is printed rather than thrown, and
                // nothing is stored.
                sqlcontroller.open();

                for (Parish parish : parishList) {
                    sqlcontroller.insertParish(
                            parish.getId(),
                            parish.getTitle(),
                            parish.getCityId(),
                            parish.getModifiedDate(),
                            parish.getLatitude(),
                            parish.getLongitude()
                    );
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                sqlcontroller.close();

            } finally {
                sqlcontroller.close();
            }
        }
    }

    /**
     * Only an OK result with data from the map request is handled. Any other result leaves this
     * screen open on the parish list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == ADD_ADDRESS_REGUEST) {

            if (resultCode == RESULT_OK) {

                if (intent != null) {

                    // The result reuses this activity's own intent, so the caller receives the
                    // extras it sent plus latitude, longitude and personalAddressList, which
                    // PersonalAddressActivity reads back.
                    Intent resultIntent = getIntent();
                    Bundle appData = new Bundle();
                    appData.putString("latitude", intent.getStringExtra("latitude"));
                    appData.putString("longitude", intent.getStringExtra("longitude"));
                    appData.putSerializable("personalAddressList", intent.getSerializableExtra("personalAddressList"));
                    resultIntent.putExtras(appData);
                    setResult(RESULT_OK, resultIntent);
                    finish();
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
