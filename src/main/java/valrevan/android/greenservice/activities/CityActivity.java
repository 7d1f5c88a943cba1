/*
 * Lets the user pick a city, registers that choice with the server and moves on to the menu
 * screen. On creation it downloads the full city list with Retrofit behind a non-cancelable
 * progress dialog and keeps it in cityList. The adapter draws filterCityList, a filtered copy that
 * each text change rebuilds by substring. Tapping a row sends the user's details and the chosen
 * city to the server; when a returned entry has return value 1, the user is saved locally and the
 * menu for that city is fetched. The menu ids, titles, logos, banners and phone are then passed
 * with the user's extras to MenuActivity. Each network step dismisses its dialog and shows a
 * message on an empty body or a failure.
 */
package valrevan.android.greenservice.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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

import com.pd.chocobar.ChocoBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import valrevan.android.greenservice.R;
import valrevan.android.greenservice.adapter.CityAdapter;
import valrevan.android.greenservice.classes.City;
import valrevan.android.greenservice.classes.CustomEditText;
import valrevan.android.greenservice.classes.FormatHelper;
import valrevan.android.greenservice.classes.Menu;
import valrevan.android.greenservice.classes.RecyclerTouchListener;
import valrevan.android.greenservice.classes.Users;
import valrevan.android.greenservice.database.SQLController;
import valrevan.android.greenservice.intefaces.GetDataCity;
import valrevan.android.greenservice.intefaces.GetDataMenu;
import valrevan.android.greenservice.intefaces.UserOperation;
import valrevan.android.greenservice.webservice.RetrofitClientInstance;

public class CityActivity extends AppCompatActivity {

    /**
     * Full list from the server; only InsertRecords fills it, and readCity only reads it.
     */
    private List<City> cityList = new ArrayList<>();
    /**
     * Backing list of cityAdapter; it is cleared and refilled in place and never reassigned, so
     * the adapter always sees the current rows.
     */
    private List<City> filterCityList = new ArrayList<>();
    private CityAdapter cityAdapter;
    /**
     * This app's own package info, read in onCreate and sent with the user registration; it stays
     * null if the lookup throws.
     */
    private PackageInfo info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city);
        CustomEditText edtInputCity = findViewById(R.id.input_city);
        edtInputCity.setCompoundDrawablesWithIntrinsicBounds(null,
                null,
                AppCompatResources.getDrawable(this,R.drawable.ic_search),
                null);
        findViewById(R.id.main_layout)
                .setBackground(AppCompatResources.getDrawable(this,R.drawable.ic_bg_personal_name));
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        PackageManager packageManager = getPackageManager();
        try {
            // Flags 0 asks only for the basic package info; InsertUser uses the package name and
            // version code from it.
            info = packageManager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException exception) {
            exception.printStackTrace();
        }
        edtInputCity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The trimmed text drives the filter. An empty or all-space field ends up as an
                // empty keyword, which matches every city.
                if (s.length() > 0)
                    readCity(s.toString().trim());
                else
                    readCity("");
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // Makes the field focusable on first touch; returning false lets the touch go on to the
        // field's normal handling.
        edtInputCity.setOnTouchListener((v, event) -> {
            v.setFocusable(true);
            v.setFocusableInTouchMode(true);
            return false;
        });
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        cityAdapter = new CityAdapter(filterCityList);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(cityAdapter);
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(this, recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                String userName = getIntent().getStringExtra("MobileNumber");
                String firstName = getIntent().getStringExtra("FirstName");
                String lastName = getIntent().getStringExtra("LastName");
                // The position indexes filterCityList, the list the adapter shows, so it matches
                // the visible row even while the list is filtered.
                int cityId = filterCityList.get(position).getId();
                String cityTitle = filterCityList.get(position).getTitle();
                // UserId is read from the extras bundle; requireNonNull throws if this activity
                // was started without extras.
                long userId = Objects.requireNonNull(getIntent().getExtras()).getLong("UserId");
                String avatarLogo = getIntent().getStringExtra("AvatarLogo");
                InsertUser(userName, firstName, lastName, cityId, cityTitle, userId, avatarLogo);
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));
        // The lists start empty on each creation, so this branch fetches the cities. The else
        // branch would refilter an already loaded list by the current text.
        if (cityList.size() == 0) {
            Dialog dialog= new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_progress);
            if (dialog.getWindow()!=null)
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(false);
            //show dialog
            dialog.show();
            GetDataCity getDataCity = RetrofitClientInstance.getRetrofitInstance().create(GetDataCity.class);
            getDataCity.sendParameters("YOUR_API_USERNAME", "YOUR_API_PASSWORD", "MainConStr")
                    .enqueue(new Callback<List<City>>() {
                @Override
                public void onResponse(Call<List<City>> call, Response<List<City>> response) {
                    //dismiss dialog
                    dialog.dismiss();
                    // A null body, for example on an error HTTP status, shows a red notice and
                    // leaves the lists unchanged.
                    if (response.body() != null)
                        InsertRecords(response.body());
                    else
                        ChocoBar.builder().setActivity(CityActivity.this)
                                .setActionText(" خطا در برقراری ارتباط ")
                                .setDuration(3000)
                                .red()
                                .show();
                }

                @Override
                public void onFailure(Call<List<City>> call, Throwable t) {
                    //dismiss dialog
                    dialog.dismiss();
                    t.printStackTrace();
                    Toast.makeText(CityActivity.this, "لطفاً مجدداً تلاش نمایید", Toast.LENGTH_SHORT).show();
                }
            });
        }
        else
            readCity(Objects.requireNonNull(edtInputCity.getText()).toString().trim());
    }

    /**
     * Rebuilds filterCityList from cityList, keeping in server order each title that contains the
     * keyword; the match is case-sensitive. For example, with cities titled North and South, the
     * keyword th keeps both and No keeps only North. Any exception is printed and swallowed.
     */
    public void readCity(String inputCityKeyword) {
        try {
            //clear list
            filterCityList.clear();
            for (City city: cityList) {
                if (city.getTitle().contains(inputCityKeyword))
                    filterCityList.add(city);
            }
            //refresh list
            cityAdapter.notifyDataSetChanged();

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void InsertRecords(List<City> response) {
        // An empty response leaves the old lists as they are. Otherwise both lists take the full
        // response, so any typed filter is dropped until the next text change.
        if (response.size() > 0) {
            //clear list
            cityList.clear();
            //add to list
            cityList.addAll(response);
            filterCityList.clear();
            filterCityList.addAll(response);
            // refresh the list
            cityAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sends the registration with Retrofit under a progress dialog, using the user's id, names,
     * chosen city, and this app's package name and version code; the other arguments are fixed.
     * The mobile number, city title and avatar are not sent in this call and are only passed on to
     * generateDataList.
     */
    private void InsertUser(String userName,String firstName,String lastName,int cityId,String cityTitle,long userId,String avatarLogo) {
        // show a progress dialog to the user
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_progress);
        if (dialog.getWindow()!=null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        //show dialog
        dialog.show();
        UserOperation userOperation = RetrofitClientInstance.getRetrofitInstance().create(UserOperation.class);
        userOperation.sendParameters(3, userId, "", firstName,lastName, cityId, "", "",
                true, 0, info.packageName, info.versionCode,
                "","YOUR_API_USERNAME","YOUR_API_PASSWORD" , "MainConStr").enqueue(new Callback<List<Users>>() {
            @Override
            public void onResponse(Call<List<Users>> call, Response<List<Users>> response) {
                //dismiss dialog
                dialog.dismiss();
                if (response.body() != null)
                    generateDataList(response.body(),userName,firstName,lastName,cityId,cityTitle,userId,avatarLogo);
                else
                    ChocoBar.builder().setActivity(CityActivity.this)
                            .setActionText(" خطا در برقراری ارتباط ")
                            .setDuration(3000)
                            .red()
                            .show();
            }

            @Override
            public void onFailure(Call<List<Users>> call, Throwable t) {
                //dismiss dialog
                dialog.dismiss();
                t.printStackTrace();
                Toast.makeText(CityActivity.this, "لطفاً مجدداً تلاش نمایید", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Requests the menu for this user and city. On a non-null body setMenu builds the next screen;
     * otherwise a notice is shown.
     */
    private void sendParameters(String userName,int cityId,String cityTitle) {
        // show a progress dialog to the user
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_progress);
        if (dialog.getWindow()!=null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        //show dialog
        dialog.show();
        GetDataMenu getDataMenu = RetrofitClientInstance.getRetrofitInstance().create(GetDataMenu.class);
        getDataMenu.sendParameters(1,userName, cityId, 0,
                "", 0, "YOUR_API_USERNAME","YOUR_API_PASSWORD" , "MainConStr").enqueue(new Callback<List<Menu>>() {
            @Override
            public void onResponse(Call<List<Menu>> call, Response<List<Menu>> response) {
                //dismiss dialog
                dialog.dismiss();
                if (response.body() != null)
                    setMenu(response.body(),cityId,cityTitle);
                else
                    ChocoBar.builder().setActivity(CityActivity.this)
                            .setActionText(" خطا در برقراری ارتباط ")
                            .setDuration(3000)
                            .red()
                            .show();
            }

            @Override
            public void onFailure(Call<List<Menu>> call, Throwable t) {
                //dismiss dialog
                dialog.dismiss();
                t.printStackTrace();
                Toast.makeText(CityActivity.this, "لطفاً مجدداً تلاش نمایید", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Turns the menu items into three parallel lists kept in the same order. Banners and
     * logesticTell keep the value from the last item, and stay empty strings if the list is empty.
     * For example, items with ids 4 and 7 give a MenuIdList of 4 then 7.
     */
    private void setMenu(List<Menu> menu,int cityId,String cityTitle) {
        ArrayList<String> menuTitle = new ArrayList<>();
        ArrayList<String> menuId = new ArrayList<>();
        ArrayList<String> menuLogo = new ArrayList<>();
        String banners="";
        String logesticTell = "";
        for (Menu objMenu: menu) {
            menuId.add(String.valueOf(objMenu.getId()));
            menuTitle.add(objMenu.getTitle());
            menuLogo.add(objMenu.getLogo());
            banners = objMenu.getBanners();
            logesticTell = objMenu.getLogesticTell();
        }
        // The user extras this activity received are forwarded unchanged, with the chosen city and
        // the menu data added; CreditAmount defaults to 0 when it is absent.
        Intent intent = new Intent(this, MenuActivity.class);
        intent.putExtra("UserId", Objects.requireNonNull(getIntent().getExtras()).getLong("UserId"));
        intent.putExtra("MobileNumber", getIntent().getStringExtra("MobileNumber"));
        intent.putExtra("FirstName", getIntent().getStringExtra("FirstName"));
        intent.putExtra("LastName", getIntent().getStringExtra("LastName"));
        intent.putExtra("AvatarLogo", getIntent().getStringExtra("AvatarLogo"));
        intent.putExtra("CityId", cityId);
        intent.putExtra("CityTitle", cityTitle);
        intent.putExtra("CreditAmount", getIntent().getLongExtra("CreditAmount",0));
        intent.putStringArrayListExtra("MenuIdList", menuId);
        intent.putStringArrayListExtra("MenuTitleList", menuTitle);
        intent.putStringArrayListExtra("MenuLogoList", menuLogo);
        intent.putExtra("Banners", banners);
        intent.putExtra("logesticTell", logesticTell);
        startActivity(intent);
        overridePendingTransition(R.anim.enter, R.anim.exit);
        // Finishing removes this screen, so going back from the menu does not return to city
        // selection.
        finish();
    }

    /**
     * Acts on each entry whose return value is 1 and ignores the others; if no entry matches,
     * nothing further happens. For a match, it replaces all stored users with this one, storing
     * the mobile number with English digits.
     */
    private void generateDataList(List<Users> response,String userName,String firstName,String lastName,int cityId,String cityTitle,long userId,String avatarLogo) {
        for (Users user:response) {
            if (user.getReturnValue()== 1) {
                SQLController sqLiteManager = new SQLController(this);
                try {
                    sqLiteManager.open();
                    sqLiteManager.deleteAllUser();
                    String englishUserName = FormatHelper.toEnglishNumber(userName);
                    sqLiteManager.insertUser(englishUserName, avatarLogo,"", firstName, lastName, userId, cityId, cityTitle);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    sqLiteManager.close();
                    //request the menu
                    sendParameters(userName, cityId, cityTitle);
                }
            }
        }
    }

    /**
     * Switches this window to immersive mode with the navigation bar hidden.
     */
    private void hideSystemUI() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }
}
