/*
 * Runs the main menu screen for a signed-in user. It shows a header with the user's name, avatar
 * and city, a banner strip, a grid of menu entries and a search box that suggests service groups.
 * User, city, menu and banner data arrive as Intent extras and are forwarded to each screen opened
 * from here. Picking another city in the city dialog starts a chain of server calls: InsertUser
 * saves the city, generateDataList rewrites the local user row and this activity's own extras,
 * sendParameters fetches the new menu for setMenu, and getTotalServiceGroup reloads the
 * suggestions. The city list is held in cityList and filterCityList, which the dialog's adapter
 * shows.
 */
package valrevan.android.greenservice.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ahmadrosid.svgloader.SvgLoader;
import com.andexert.library.RippleView;
import com.google.android.material.appbar.AppBarLayout;
import com.pd.chocobar.ChocoBar;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.StringTokenizer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import valrevan.android.greenservice.R;
import valrevan.android.greenservice.adapter.CityAdapter;
import valrevan.android.greenservice.adapter.MenuAdapter;
import valrevan.android.greenservice.adapter.PhotoAdapter;
import valrevan.android.greenservice.adapter.ServiceGroupAdapter;
import valrevan.android.greenservice.classes.City;
import valrevan.android.greenservice.classes.ExpandableHeightGridView;
import valrevan.android.greenservice.classes.FormatHelper;
import valrevan.android.greenservice.classes.Menu;
import valrevan.android.greenservice.classes.Photo;
import valrevan.android.greenservice.classes.RecyclerTouchListener;
import valrevan.android.greenservice.classes.ServiceGroup;
import valrevan.android.greenservice.classes.Users;
import valrevan.android.greenservice.database.SQLController;
import valrevan.android.greenservice.intefaces.GetDataCity;
import valrevan.android.greenservice.intefaces.GetDataMenu;
import valrevan.android.greenservice.intefaces.GetTotalServiceGroup;
import valrevan.android.greenservice.intefaces.UserOperation;
import valrevan.android.greenservice.webservice.RetrofitClientInstance;

public class MenuActivity extends AppCompatActivity {

    /**
     * A new adapter is created over filterCityList each time the city dialog opens. It is null
     * until the first opening, which InsertRecords checks before notifying it.
     */
    private CityAdapter cityAdapter;
    /**
     * Full city list from the server, filled only by InsertRecords. It is kept for the life of the
     * activity, so a later opening of the dialog filters it instead of fetching again.
     */
    private List<City> cityList = new ArrayList<>();
    /**
     * Subset of cityList whose titles contain the dialog's filter text. Dialog rows and click
     * positions index into this list, so each change to it is followed by notifyDataSetChanged.
     */
    List<City> filterCityList = new ArrayList<>();
    /**
     * Ids of the grid's top-level menu entries as strings, in grid order. A banner of type 1 looks
     * up its position here to open the matching entry.
     */
    private List<String> menuIdList = new ArrayList<>();
    /**
     * Kept so that showBanners can remove the previous listener before it adds a new one.
     */
    private RecyclerTouchListener bannerTouchListener;
    /**
     * Replaced whenever setMenu installs a new menu. It stays null when the launching Intent
     * brings an empty MenuIdList.
     */
    private MenuAdapter menuAdapter;
    /**
     * Service groups from the last getTotalServiceGroup response, searched by type 2 banner taps.
     * It is null until the first response arrives.
     */
    private List<ServiceGroup> _serviceGroupList;
    private ExpandableHeightGridView gridView;
    /**
     * Holds the dialog shown last, either the city picker or the exit confirmation. The callbacks
     * that dismiss it close whichever of the two is current.
     */
    private MaterialDialog messageDialog;
    public RippleView btnBackMenu;
    private AutoCompleteTextView inputSearch;
    private TextView tvCityTitle;
    /**
     * Package info read in onCreate. InsertUser sends its package name and version code with the
     * city change.
     */
    private PackageInfo info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        findViewById(R.id.main_layout).setBackground(AppCompatResources.getDrawable(this, R.drawable.ic_ft_menu));
        // Keeps the keyboard hidden when the screen opens, and pans the window instead of resizing
        // it when the keyboard appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // The lookup is for the activity's own package. If it fails, the error is printed and info
        // stays null.
        PackageManager pkgManager = getPackageManager();
        try {
            info = pkgManager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        tvCityTitle = findViewById(R.id.tv_citytitle);
        // A missing extra is passed as null, which the TextView shows as empty text.
        tvCityTitle.setText(getIntent().getStringExtra("CityTitle"));
        TextView tvName = findViewById(R.id.tv_name);
        tvName.setTypeface(ResourcesCompat.getFont(this, R.font.iran_yekan_regular));
        tvName.setText(getIntent().getStringExtra("FirstName"));
        TextView tvFamily = findViewById(R.id.tv_family);
        tvFamily.setTypeface(ResourcesCompat.getFont(this, R.font.iran_yekan_regular));
        tvFamily.setText(getIntent().getStringExtra("LastName"));

        CircleImageView imgAvatar = findViewById(R.id.img_avatar_logo);
        // Takes the text after the last dot of AvatarLogo as the extension, so ".../u12.png" gives
        // "png". With no dot, lastIndexOf returns -1 and the whole string is taken. A missing
        // AvatarLogo extra throws here.
        String ext = Objects.requireNonNull(getIntent().getStringExtra("AvatarLogo")).substring(Objects.requireNonNull(getIntent().getStringExtra("AvatarLogo")).lastIndexOf(".") + 1);
        // For PNG, the cached copy of this URL is dropped and both the memory and network caches
        // are bypassed, so a new avatar stored at the same address is fetched again. Load failures
        // show the profile placeholder.
        if (ext.equals("png")) {
            Picasso.get().invalidate(getIntent().getStringExtra("AvatarLogo"));
            Picasso.get()
                    .load(getIntent().getStringExtra("AvatarLogo"))
                    .placeholder(R.mipmap.ic_profile)
                    .error(R.mipmap.ic_profile)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .into(imgAvatar);
        } else if (ext.equals("svg")) {
            // SVG avatars go through SvgLoader with the same placeholder. Any other extension
            // leaves the image view as the layout defines it.
            SvgLoader.pluck()
                    .with(this)
                    .setPlaceHolder(R.mipmap.ic_profile, R.mipmap.ic_profile)
                    .load(getIntent().getStringExtra("AvatarLogo"), imgAvatar);
        }

        gridView = findViewById(R.id.grid);
        gridView.setExpanded(true);

        // Banner taps read menuIdList and _serviceGroupList only when they happen, so the strip
        // can be built before either list is filled.
        showBanners();

        // MenuIdList must be present, because requireNonNull throws otherwise. After a city change
        // setMenu fills the field menuIdList again.
        if (Objects.requireNonNull(getIntent().getStringArrayListExtra("MenuIdList")).size() > 0) {
            // The last argument 0 is the starting level. It is the same level setBaseMenu restores
            // when the back button returns to the top.
            menuAdapter = new MenuAdapter(this, getIntent().getStringArrayListExtra("MenuIdList"), getIntent().getStringArrayListExtra("MenuTitleList"), getIntent().getStringArrayListExtra("MenuLogoList"), getIntent(), 0);
            gridView.setAdapter(menuAdapter);
            // menuIdList keeps its own copy of the ids, because setMenu later clears and refills
            // it.
            menuIdList.addAll(Objects.requireNonNull(getIntent().getStringArrayListExtra("MenuIdList")));
        }

        inputSearch = findViewById(R.id.input_search);
        inputSearch.setCompoundDrawablesWithIntrinsicBounds(null, null, AppCompatResources.getDrawable(this, R.drawable.ic_search), null);
        // Suggestions appear after a single typed character.
        inputSearch.setThreshold(1);
        // A touch makes the field focusable again after dispatchTouchEvent has cleared its focus.
        // Returning false lets the field still handle the touch in the usual way.
        inputSearch.setOnTouchListener((v, event) -> {
            v.setFocusable(true);
            v.setFocusableInTouchMode(true);
            return false;
        });

        inputSearch.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                AppBarLayout appBarLayout = findViewById(R.id.abl_main);
                appBarLayout.setExpanded(false);
            }
        });

        // Items come from the ServiceGroupAdapter set in generateServiceGroupDataList. The picked
        // group opens PreOrderActivity with the group's id, title, logo and description, plus the
        // full set of user, city, menu and banner extras.
        inputSearch.setOnItemClickListener((parent, view, position, id) -> {
            ServiceGroup sg = (ServiceGroup) parent.getItemAtPosition(position);
            Intent intent = new Intent(getApplicationContext(), PreOrderActivity.class);
            intent.putExtra("ServiceTypeId", sg.getId());
            intent.putExtra("Title", sg.getTitle());
            // MasterTitle is copied from a Title extra on this screen's Intent, not from the
            // picked group.
            intent.putExtra("MasterTitle", getIntent().getStringExtra("Title"));
            intent.putExtra("Pic", sg.getLogo());
            intent.putExtra("Description", sg.getDescription());
            // UserId is stored as a long and CityId as an int. The receiving screen must read them
            // back with the same types, or it gets the default value.
            intent.putExtra("UserId", Objects.requireNonNull(getIntent().getExtras()).getLong("UserId"));
            intent.putExtra("MobileNumber", getIntent().getStringExtra("MobileNumber"));
            intent.putExtra("FirstName", getIntent().getStringExtra("FirstName"));
            intent.putExtra("LastName", getIntent().getStringExtra("LastName"));
            intent.putExtra("CityId", getIntent().getExtras().getInt("CityId"));
            intent.putExtra("CityTitle", getIntent().getStringExtra("CityTitle"));
            intent.putStringArrayListExtra("MenuIdList", getIntent().getStringArrayListExtra("MenuIdList"));
            intent.putStringArrayListExtra("MenuTitleList", getIntent().getStringArrayListExtra("MenuTitleList"));
            intent.putStringArrayListExtra("MenuLogoList", getIntent().getStringArrayListExtra("MenuLogoList"));
            intent.putExtra("Banners", getIntent().getStringExtra("Banners"));
            intent.putExtra("AvatarLogo", getIntent().getStringExtra("AvatarLogo"));
            intent.putExtra("logesticTell", getIntent().getStringExtra("logesticTell"));
            intent.putExtra("ImagePath", getIntent().getStringExtra("ImagePath"));
            startActivity(intent);
            overridePendingTransition(R.anim.enter, R.anim.exit);
        });

        inputSearch.setDropDownBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.white_shape_line));

        RippleView btnCity = findViewById(R.id.btn_city);
        // The button disables itself for 3000 ms, so a double tap cannot open two dialogs. The
        // Handler is created on the main thread and re-enables the button there. The other
        // throttled buttons below follow the same pattern.
        btnCity.setOnClickListener(view -> {
            btnCity.setEnabled(false);
            new Handler().postDelayed(() -> btnCity.setEnabled(true), 3000);
            // The layout is inflated afresh on each tap, so each opening gets new views, a new
            // watcher and a new touch listener.
            View dialogView = getLayoutInflater().inflate(R.layout.list_dialog, null);

            TextView tvTitle = dialogView.findViewById(R.id.tv_title);
            tvTitle.setVisibility(View.GONE);

            final TextView inputCity = dialogView.findViewById(R.id.input_city);
            inputCity.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // An empty field reads with the filter "", so the whole list shows; any text
                    // left in the field, also after a deletion, filters the list.
                    if (s.length() > 0) {
                        // The text is trimmed, so "  ab " and "ab" filter the same. Matching in
                        // readCity uses contains, which is case-sensitive.
                        readCity(s.toString().trim());
                    } else {
                        readCity("");
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            inputCity.setOnTouchListener((v, event) -> {
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                return false;
            });

            // Each opening replaces the cityAdapter field with an adapter over the shared
            // filterCityList, so readCity and InsertRecords notify the adapter currently on
            // screen.
            RecyclerView recyclerView = dialogView.findViewById(R.id.recycler_view);
            recyclerView.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            cityAdapter = new CityAdapter(filterCityList);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(cityAdapter);

            recyclerView.addOnItemTouchListener(new RecyclerTouchListener(this, recyclerView, new RecyclerTouchListener.ClickListener() {
                @Override
                public void onClick(View view, int position) {
                    // Choosing the city already in the CityId extra does nothing. Any other city
                    // starts InsertUser, and the dialog stays open until the server answers.
                    if (filterCityList.get(position).getId() != Objects.requireNonNull(getIntent().getExtras()).getInt("CityId"))
                        InsertUser(getIntent().getStringExtra("MobileNumber"), getIntent().getStringExtra("FirstName"), getIntent().getStringExtra("LastName"), filterCityList.get(position).getId(), filterCityList.get(position).getTitle(), Objects.requireNonNull(getIntent().getExtras()).getLong("UserId"), getIntent().getStringExtra("AvatarLogo"));
                }

                @Override
                public void onLongClick(View view, int position) {
                }
            }));

            // An empty cityList means no list has arrived in this activity yet, so the dialog
            // fetches one. Otherwise it refilters the kept list with the field's current text.
            if (cityList.size() == 0) {
                // The non-cancelable progress dialog blocks the screen until one of the two
                // callbacks dismisses it.
                final Dialog progressDialog = new Dialog(this);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progressDialog.setContentView(R.layout.dialog_progress);
                if (progressDialog.getWindow() != null) {
                    progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
                progressDialog.setCancelable(false);
                progressDialog.show();
                GetDataCity getDataService = RetrofitClientInstance.getRetrofitInstance().create(GetDataCity.class);
                // Each request in this class ends with the same three string arguments.
                Call<List<City>> call = getDataService.sendParameters("YOUR_API_USERNAME", "YOUR_API_PASSWORD", "MainConStr");
                call.enqueue(new Callback<List<City>>() {
                    @Override
                    public void onResponse(@NonNull Call<List<City>> call, @NonNull Response<List<City>> response) {
                        // Dismissed first in both callbacks, so neither outcome leaves the screen
                        // blocked.
                        progressDialog.dismiss();
                        if (response.body() != null) {
                            // InsertRecords ignores an empty list, so cityList stays empty and the
                            // next opening fetches again.
                            InsertRecords(response.body());
                        } else {
                            // Retrofit gives a null body for a non-success HTTP status. That case
                            // shows a red bar for 3000 ms instead of the toast used for a failed
                            // request.
                            ChocoBar.builder().setActivity(MenuActivity.this).setActionText(" خطا در برقراری ارتباط ").setDuration(3000).red().show();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<List<City>> call, @NonNull Throwable t) {
                        progressDialog.dismiss();
                        t.printStackTrace();
                        Toast.makeText(MenuActivity.this, "لطفاً مجددا تلاش نمایید", Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                readCity(Objects.requireNonNull(inputCity.getText()).toString().trim());
            }

            // cityAdapter was assigned above, before this dialog is built. A fetch that returns
            // before the dialog shows still reaches the new adapter.
            messageDialog = new MaterialDialog.Builder(MenuActivity.this)
                    .customView(dialogView, false)
                    .build();

            // The transparent window background lets the custom layout's own shape show at its
            // edges.
            Objects.requireNonNull(messageDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            messageDialog.show();

        });

        btnBackMenu = findViewById(R.id.btn_back_menu);
        btnBackMenu.setOnClickListener(v -> {
            btnBackMenu.setEnabled(false);
            new Handler().postDelayed(() -> btnBackMenu.setEnabled(true), 3000);
            // Level 1 is one step below the top. From there, going back rebuilds the base menu
            // from the extras at level 0 and hides the button; from deeper levels the menu steps
            // back one, so at level 3 a tap calls setBackMenu(2). After a city change the extras
            // hold the new menu, because setMenu rewrites them.
            if (menuAdapter.getLevel() == 1) {
                btnBackMenu.setVisibility(View.GONE);
                menuAdapter.setBaseMenu(getIntent().getStringArrayListExtra("MenuIdList"), getIntent().getStringArrayListExtra("MenuTitleList"), getIntent().getStringArrayListExtra("MenuLogoList"), 0);
            } else {
                menuAdapter.setBackMenu(menuAdapter.getLevel() - 1);
            }
        });
        // Hidden at start because the grid opens at level 0.
        btnBackMenu.setVisibility(View.GONE);

        RippleView btnProfile = findViewById(R.id.btn_profile);
        // This tap starts SpecificationActivity and then finishes the menu screen. The avatar and
        // name taps below keep it open instead.
        btnProfile.setOnClickListener(v -> {
            btnProfile.setEnabled(false);
            new Handler().postDelayed(() -> btnProfile.setEnabled(true), 3000);
            Intent intent = new Intent(this, SpecificationActivity.class);
            intent.putExtra("UserId", Objects.requireNonNull(getIntent().getExtras()).getLong("UserId"));
            intent.putExtra("MobileNumber", getIntent().getStringExtra("MobileNumber"));
            intent.putExtra("FirstName", getIntent().getStringExtra("FirstName"));
            intent.putExtra("LastName", getIntent().getStringExtra("LastName"));
            intent.putExtra("CityId", getIntent().getExtras().getInt("CityId"));
            intent.putExtra("CityTitle", getIntent().getStringExtra("CityTitle"));
            intent.putExtra("AvatarLogo", getIntent().getStringExtra("AvatarLogo"));
            intent.putExtra("logesticTell", getIntent().getStringExtra("logesticTell"));
            intent.putExtra("ImagePath", getIntent().getStringExtra("ImagePath"));
            // CreditAmount is forwarded as a long and defaults to 0 when this screen received
            // none.
            intent.putExtra("CreditAmount", getIntent().getLongExtra("CreditAmount", 0));
            intent.putStringArrayListExtra("MenuIdList", getIntent().getStringArrayListExtra("MenuIdList"));
            intent.putStringArrayListExtra("MenuTitleList", getIntent().getStringArrayListExtra("MenuTitleList"));
            intent.putStringArrayListExtra("MenuLogoList", getIntent().getStringArrayListExtra("MenuLogoList"));
            intent.putExtra("Banners", getIntent().getStringExtra("Banners"));
            startActivity(intent);
            overridePendingTransition(R.anim.enter, R.anim.exit);
            finish();
        });

        // The avatar opens ProfileActivity with a shorter set of extras and keeps this screen
        // open. This tap is not throttled.
        imgAvatar.setOnClickListener(view -> {
            Intent intent = new Intent(this, ProfileActivity.class);
            intent.putExtra("UserId", Objects.requireNonNull(getIntent().getExtras()).getLong("UserId"));
            intent.putExtra("MobileNumber", getIntent().getStringExtra("MobileNumber"));
            intent.putExtra("FirstName", getIntent().getStringExtra("FirstName"));
            intent.putExtra("LastName", getIntent().getStringExtra("LastName"));
            intent.putExtra("CityId", getIntent().getExtras().getInt("CityId"));
            intent.putExtra("CityTitle", getIntent().getStringExtra("CityTitle"));
            intent.putExtra("AvatarLogo", getIntent().getStringExtra("AvatarLogo"));
            startActivity(intent);
            overridePendingTransition(R.anim.enter, R.anim.exit);
        });

        // Tapping the full name opens the same profile screen with the same extras as the avatar.
        findViewById(R.id.ll_fullname).setOnClickListener(view -> {
            Intent intent = new Intent(this, ProfileActivity.class);
            intent.putExtra("UserId", Objects.requireNonNull(getIntent().getExtras()).getLong("UserId"));
            intent.putExtra("MobileNumber", getIntent().getStringExtra("MobileNumber"));
            intent.putExtra("FirstName", getIntent().getStringExtra("FirstName"));
            intent.putExtra("LastName", getIntent().getStringExtra("LastName"));
            intent.putExtra("CityId", getIntent().getExtras().getInt("CityId"));
            intent.putExtra("CityTitle", getIntent().getStringExtra("CityTitle"));
            intent.putExtra("AvatarLogo", getIntent().getStringExtra("AvatarLogo"));
            startActivity(intent);
            overridePendingTransition(R.anim.enter, R.anim.exit);
        });

        RippleView btnMyOrder = findViewById(R.id.btn_myorder);
        // My orders opens SearchOrdersActivity with throttling, forwards the menu and banner
        // extras so that screen can come back here, and finishes this one.
        btnMyOrder.setOnClickListener(v -> {
            btnMyOrder.setEnabled(false);
            new Handler().postDelayed(() -> btnMyOrder.setEnabled(true), 3000);
            Intent intent = new Intent(this, SearchOrdersActivity.class);
            intent.putExtra("UserId", Objects.requireNonNull(getIntent().getExtras()).getLong("UserId"));
            intent.putExtra("FirstName", getIntent().getStringExtra("FirstName"));
            intent.putExtra("LastName", getIntent().getStringExtra("LastName"));
            intent.putExtra("MobileNumber", getIntent().getStringExtra("MobileNumber"));
            intent.putExtra("CityId", getIntent().getExtras().getInt("CityId"));
            intent.putExtra("CityTitle", getIntent().getStringExtra("CityTitle"));
            intent.putExtra("AvatarLogo", getIntent().getStringExtra("AvatarLogo"));
            intent.putExtra("ImagePath", getIntent().getStringExtra("ImagePath"));
            intent.putExtra("CreditAmount", getIntent().getLongExtra("CreditAmount", 0));
            intent.putStringArrayListExtra("MenuIdList", getIntent().getStringArrayListExtra("MenuIdList"));
            intent.putStringArrayListExtra("MenuTitleList", getIntent().getStringArrayListExtra("MenuTitleList"));
            intent.putStringArrayListExtra("MenuLogoList", getIntent().getStringArrayListExtra("MenuLogoList"));
            intent.putExtra("Banners", getIntent().getStringExtra("Banners"));
            intent.putExtra("logesticTell", getIntent().getStringExtra("logesticTell"));
            startActivity(intent);
            overridePendingTransition(R.anim.enter, R.anim.exit);
            finish();
        });

        // With no connection, both requests below are skipped. The search box then has no
        // suggestions, and type 2 banner taps do nothing because _serviceGroupList stays null.
        if (isInternetOn(this)) {
            // The city list is fetched at start only when the local City table is empty. Otherwise
            // cityList stays empty until the city dialog fetches it.
            if (ReadCount() == 0) {
                final Dialog progressDialog = new Dialog(this);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progressDialog.setContentView(R.layout.dialog_progress);
                if (progressDialog.getWindow() != null) {
                    progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
                progressDialog.setCancelable(false);
                progressDialog.show();

                GetDataCity getDataService = RetrofitClientInstance.getRetrofitInstance().create(GetDataCity.class);
                Call<List<City>> call = getDataService.sendParameters("YOUR_API_USERNAME", "YOUR_API_PASSWORD", "MainConStr");
                call.enqueue(new Callback<List<City>>() {
                    @Override
                    public void onResponse(@NonNull Call<List<City>> call, @NonNull Response<List<City>> response) {
                        progressDialog.dismiss();
                        if (response.body() != null) {
                            InsertRecords(response.body());
                        } else {
                            ChocoBar.builder().setActivity(MenuActivity.this).setActionText(" خطا در برقراری ارتباط ").setDuration(3000).red().show();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<List<City>> call, @NonNull Throwable t) {
                        progressDialog.dismiss();
                        t.printStackTrace();
                        Toast.makeText(MenuActivity.this, "لطفاً مجددا تلاش نمایید", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            // Runs whether or not the city fetch started. The two requests proceed independently
            // and each shows its own progress dialog.
            getTotalServiceGroup(Objects.requireNonNull(getIntent().getExtras()).getInt("CityId"));
        }
    }

    /**
     * Counts rows in the local City table and closes the controller in every case. A failure
     * inside the count returns 0, which makes onCreate fetch the list from the server.
     */
    private int ReadCount() {
        int count = 0;
        SQLController sqlcon = new SQLController(this);
        sqlcon.open();

        try {
            count = sqlcon.count("City");
        } catch (Exception ignored) {
        } finally {
            sqlcon.close();
        }
        return count;
    }

    /**
     * Replaces both lists with the server's list and shows it unfiltered, even if text is already
     * typed in the dialog. An empty list leaves both lists and the adapter as they were.
     */
    final void InsertRecords(List<City> list) {
        if (list.size() > 0) {
            cityList.clear();
            cityList.addAll(list);
            filterCityList.clear();
            filterCityList.addAll(list);
            // the city dialog may not have been opened yet
            if (cityAdapter != null)
                cityAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds filterCityList from cityList, keeping titles that contain filter anywhere; the
     * empty filter keeps all of them. For titles "A", "AB", "B" and filter "B", the result is
     * "AB", "B" in their original order. Any exception is printed, and the list keeps what was
     * added before it.
     */
    public void readCity(String filter) {
        try {
            filterCityList.clear();
            for (City city : cityList) {
                if (city.getTitle().contains(filter))
                    filterCityList.add(city);
            }
            cityAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the chosen city for this user id with leading argument 3, the first and last names,
     * and the app's package name and version code; the other slots go as empty strings or zeros.
     * The mobile number, city title and avatar are not sent but are passed on for the local save.
     * A non-null body closes the city dialog, and generateDataList then decides from each returned
     * row whether the change took effect.
     */
    final void InsertUser(String mobileNumber, String firstName, String lastName, int cityId, String cityTitle, long id, String avatarLogo) {
        final Dialog progressDialog = new Dialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        progressDialog.setCancelable(false);
        progressDialog.show();

        UserOperation getDataService = RetrofitClientInstance.getRetrofitInstance().create(UserOperation.class);
        // info must already be set by onCreate, because its package name and version code are read
        // here.
        Call<List<Users>> call = getDataService.sendParameters(3, id, "", firstName, lastName, cityId, "", "", true, 0, info.packageName, info.versionCode, "", "YOUR_API_USERNAME", "YOUR_API_PASSWORD", "MainConStr");
        call.enqueue(new Callback<List<Users>>() {
            @Override
            public void onResponse(@NonNull Call<List<Users>> call, @NonNull Response<List<Users>> response) {
                progressDialog.dismiss();
                if (response.body() != null) {
                    // messageDialog is checked because it may already be dismissed or may now hold
                    // the exit dialog.
                    if (messageDialog != null && messageDialog.isShowing())
                        messageDialog.dismiss();
                    generateDataList(response.body(), mobileNumber, firstName, lastName, cityId, cityTitle, id, avatarLogo);
                } else {
                    ChocoBar.builder().setActivity(MenuActivity.this).setActionText(" خطا در برقراری ارتباط ").setDuration(3000).red().show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<Users>> call, @NonNull Throwable t) {
                progressDialog.dismiss();
                t.printStackTrace();
                Toast.makeText(MenuActivity.this, "لطفاً مجددا تلاش نمایید", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Acts on each returned row whose return value is 1, and skips other rows without any message.
     * A matching row updates the header and writes CityId and CityTitle into this activity's own
     * Intent, so later screens and the city dialog's same-city check see the new city. It then
     * replaces the local user row and fetches the new menu.
     */
    private void generateDataList(List<Users> list, String mobileNumber, String firstName, String lastName, int cityId, String cityTitle, long id, String avatarLogo) {
        for (Users user : list) {
            if (user.getReturnValue() == 1) {
                tvCityTitle.setText(cityTitle);
                getIntent().putExtra("CityId", cityId);
                getIntent().putExtra("CityTitle", cityTitle);

                SQLController sqlcon = new SQLController(this);
                try {
                    sqlcon.open();
                    sqlcon.deleteAllUser();
                    // The mobile number is stored after FormatHelper.toEnglishNumber converts its
                    // digits. The names, avatar, id and city are stored as given.
                    String englishMobileNumber = FormatHelper.toEnglishNumber(mobileNumber);
                    sqlcon.insertUser(englishMobileNumber, avatarLogo, "", firstName, lastName, id, cityId, cityTitle);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    sqlcon.close();
                }

                // The menu request runs even if the local save failed, because that exception is
                // caught above.
                sendParameters(mobileNumber, cityId, cityTitle);
            }
        }
    }

    /**
     * Fetches the menu for the given city and mobile number with leading argument 1. When a body
     * arrives, setMenu installs it and only then does getTotalServiceGroup reload suggestions for
     * the same city, so the two requests run one after the other. A failure leaves the old menu on
     * the grid.
     */
    private void sendParameters(String mobileNumber, int cityId, String cityTitle) {
        final Dialog progressDialog = new Dialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        progressDialog.setCancelable(false);
        progressDialog.show();

        GetDataMenu getDataService = RetrofitClientInstance.getRetrofitInstance().create(GetDataMenu.class);
        Call<List<Menu>> call = getDataService.sendParameters(1, mobileNumber, cityId, 0, "", 0, "YOUR_API_USERNAME", "YOUR_API_PASSWORD", "MainConStr");
        call.enqueue(new Callback<List<Menu>>() {
            @Override
            public void onResponse(@NonNull Call<List<Menu>> call, @NonNull Response<List<Menu>> response) {
                progressDialog.dismiss();
                if (response.body() != null) {
                    setMenu(response.body(), cityId, cityTitle);
                    getTotalServiceGroup(cityId);
                } else {
                    ChocoBar.builder().setActivity(MenuActivity.this).setActionText(" خطا در برقراری ارتباط ").setDuration(3000).red().show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<Menu>> call, @NonNull Throwable t) {
                progressDialog.dismiss();
                t.printStackTrace();
                Toast.makeText(MenuActivity.this, "لطفاً مجددا تلاش نمایید", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showBanners() {
        // Banners is a comma-separated list of entries, and each entry is "path|typeId|photoId".
        // For example, "a.jpg|2|15,b.jpg|1|7" yields two photos: the first opens service group 15
        // and the second opens menu entry 7. An entry with fewer than three tokens throws
        // NoSuchElementException, and a non-numeric id throws NumberFormatException, both while
        // the strip is being shown.
        if (getIntent().hasExtra("Banners") && Objects.requireNonNull(getIntent().getStringExtra("Banners")).trim().length() > 0) {
            String[] photoStr = Objects.requireNonNull(getIntent().getStringExtra("Banners")).split(",");
            List<Photo> photoList = new ArrayList<>();

            for (String s : photoStr) {
                StringTokenizer stringTokenizer = new StringTokenizer(s, "|");
                photoList.add(new Photo(stringTokenizer.nextToken(), Integer.parseInt(stringTokenizer.nextToken()), Integer.parseInt(stringTokenizer.nextToken())));
            }

            RecyclerView sliderRecyclerView = findViewById(R.id.slider_recycler_view);
            sliderRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            PhotoAdapter sliderAdapter = new PhotoAdapter(photoList, this);

            // A reversed horizontal layout places the first banner at the right-hand end of the
            // strip in left-to-right layouts.
            LinearLayoutManager layoutManager = new LinearLayoutManager(MenuActivity.this, LinearLayoutManager.HORIZONTAL, false);
            layoutManager.setReverseLayout(true);
            sliderRecyclerView.setLayoutManager(layoutManager);
            sliderRecyclerView.setAdapter(sliderAdapter);

            // A city change shows the strip again: the earlier listener goes, so a tap opens one screen.
            if (bannerTouchListener != null)
                sliderRecyclerView.removeOnItemTouchListener(bannerTouchListener);
            bannerTouchListener = new RecyclerTouchListener(this, sliderRecyclerView, new RecyclerTouchListener.ClickListener() {
                @Override
                public void onClick(View view, final int position) {
                    // Type 2 opens the service group whose id equals the photo id, with the same
                    // extras as a search pick, and stops at the first match. If no group matches,
                    // nothing opens.
                    if (photoList.get(position).getTypeId() == 2) {
                        // service groups may not be loaded yet
                        if (_serviceGroupList == null)
                            return;
                        for (ServiceGroup sg : _serviceGroupList) {
                            if (sg.getId() == photoList.get(position).getPhotoId()) {
                                Intent intent = new Intent(getApplicationContext(), PreOrderActivity.class);
                                intent.putExtra("ServiceTypeId", sg.getId());
                                intent.putExtra("Title", sg.getTitle());
                                intent.putExtra("MasterTitle", getIntent().getStringExtra("Title"));
                                intent.putExtra("Pic", sg.getLogo());
                                intent.putExtra("Description", sg.getDescription());
                                intent.putExtra("UserId", Objects.requireNonNull(getIntent().getExtras()).getLong("UserId"));
                                intent.putExtra("MobileNumber", getIntent().getStringExtra("MobileNumber"));
                                intent.putExtra("FirstName", getIntent().getStringExtra("FirstName"));
                                intent.putExtra("LastName", getIntent().getStringExtra("LastName"));
                                intent.putExtra("CityId", getIntent().getExtras().getInt("CityId"));
                                intent.putExtra("CityTitle", getIntent().getStringExtra("CityTitle"));
                                intent.putStringArrayListExtra("MenuIdList", getIntent().getStringArrayListExtra("MenuIdList"));
                                intent.putStringArrayListExtra("MenuTitleList", getIntent().getStringArrayListExtra("MenuTitleList"));
                                intent.putStringArrayListExtra("MenuLogoList", getIntent().getStringArrayListExtra("MenuLogoList"));
                                intent.putExtra("Banners", getIntent().getStringExtra("Banners"));
                                intent.putExtra("AvatarLogo", getIntent().getStringExtra("AvatarLogo"));
                                intent.putExtra("logesticTell", getIntent().getStringExtra("logesticTell"));
                                intent.putExtra("ImagePath", getIntent().getStringExtra("ImagePath"));
                                startActivity(intent);
                                overridePendingTransition(R.anim.enter, R.anim.exit);
                                break;
                            }
                        }
                    } else if (photoList.get(position).getTypeId() == 1) {
                        // Type 1 opens the grid entry at the index where the photo id appears in
                        // menuIdList, compared as strings. For menuIdList ["4", "7", "9"], photo
                        // id 7 gives index 1. An id that is not found, or any other type id, does
                        // nothing.
                        if (menuIdList.size() > 0) {
                            int index = menuIdList.indexOf(String.valueOf(photoList.get(position).getPhotoId()));
                            if (index > -1)
                                menuAdapter.SetupActivity(index);
                        }
                    }
                }

                @Override
                public void onLongClick(View view, int position) {
                }
            });
            sliderRecyclerView.addOnItemTouchListener(bannerTouchListener);
        }
    }

    /**
     * Rebuilds the three parallel lists in response order, so index i in each list describes the
     * same entry. Banners and logesticTell are written on every pass, so the last menu row's
     * values win. An empty response keeps the old values but empties the grid.
     */
    private void setMenu(List<Menu> menus, int cityId, String cityTitle) {
        ArrayList<String> menuTitleList = new ArrayList<>();
        menuIdList.clear();
        ArrayList<String> menuLogoList = new ArrayList<>();

        for (Menu menu : menus) {
            menuIdList.add(String.valueOf(menu.getId()));
            menuTitleList.add(menu.getTitle());
            menuLogoList.add(menu.getLogo());
            getIntent().putExtra("Banners", menu.getBanners());
            getIntent().putExtra("logesticTell", menu.getLogesticTell());
        }
        // As generateDataList does for the city, every later screen launched from here carries the new menu.
        getIntent().putStringArrayListExtra("MenuIdList", new ArrayList<>(menuIdList));
        getIntent().putStringArrayListExtra("MenuTitleList", menuTitleList);
        getIntent().putStringArrayListExtra("MenuLogoList", menuLogoList);
        // Runs after Banners is rewritten, so the strip now shows the new menu's banners.
        showBanners();

        // The adapter gets the copy stored in the Intent, while banner taps read the menuIdList
        // field. Both hold the same ids in the same order.
        menuAdapter = new MenuAdapter(this, getIntent().getStringArrayListExtra("MenuIdList"), menuTitleList, menuLogoList, getIntent(), 0);
        gridView.setAdapter(menuAdapter);
    }

    /**
     * Loads the service groups for a city, with 0 as the second argument, for the search
     * suggestions and the banner lookups. A failure only prints the error, with no message, and
     * keeps the previous suggestions.
     */
    private void getTotalServiceGroup(int CityId) {
        final Dialog progressDialog = new Dialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        progressDialog.setCancelable(false);
        progressDialog.show();

        GetTotalServiceGroup getDataService = RetrofitClientInstance.getRetrofitInstance().create(GetTotalServiceGroup.class);
        Call<List<ServiceGroup>> call = getDataService.sendParameters(CityId, 0, "YOUR_API_USERNAME", "YOUR_API_PASSWORD", "MainConStr");
        call.enqueue(new Callback<List<ServiceGroup>>() {
            @Override
            public void onResponse(@NonNull Call<List<ServiceGroup>> call, @NonNull Response<List<ServiceGroup>> response) {
                progressDialog.dismiss();
                if (response.body() != null) {
                    // This also closes the city dialog if it is still showing after a city change.
                    if (messageDialog != null && messageDialog.isShowing())
                        messageDialog.dismiss();
                    generateServiceGroupDataList(response.body());
                } else {
                    ChocoBar.builder().setActivity(MenuActivity.this).setActionText(" خطا در برقراری ارتباط ").setDuration(3000).red().show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<ServiceGroup>> call, @NonNull Throwable t) {
                progressDialog.dismiss();
                t.printStackTrace();
            }
        });
    }

    /**
     * Keeps one copy for banner lookups and gives the adapter a separate copy, so the two lists
     * share entries but not the list objects.
     */
    private void generateServiceGroupDataList(List<ServiceGroup> serviceGroupList) {
        _serviceGroupList = new ArrayList<>();
        _serviceGroupList.addAll(serviceGroupList);
        ArrayList<ServiceGroup> sgList = new ArrayList<>(serviceGroupList);
        ServiceGroupAdapter adapter = new ServiceGroupAdapter(this, R.layout.autocomplete_custom_row, sgList);
        inputSearch.setAdapter(adapter);
    }

    /**
     * Returns true only when an active network exists and reports itself connected; no active
     * network gives false. It does not test whether the server can be reached. Any exception is
     * printed, shows a red bar and gives false.
     */
    private boolean isInternetOn(Context context) {
        boolean result = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected()) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ChocoBar.builder().setActivity(this).setActionText(R.string.action_connection_error).setDuration(3000).red().show();
        }
        return result;
    }

    //region Hide Keyboard
    public void hideKeyboard(View view) {
        // Uses the given view's window token, so the view must still be attached to the window.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        Objects.requireNonNull(inputMethodManager).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    //endregion

    //region On Outer Control Clicked
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each press, if an EditText holds focus and the press falls outside its visible
        // rectangle, focus is cleared and the keyboard hidden. Raw touch coordinates are compared
        // with the view's global visible rectangle. The event is passed to super in every case, so
        // the pressed view still receives it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    v.clearFocus();
                    hideKeyboard(v);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }
    //endregion

    @Override
    public void onBackPressed() {
        // Back shows a confirmation dialog instead of leaving at once. Only Confirm runs the
        // default back handling and finishes the activity. Cancel and Close just dismiss the
        // dialog, which cannot be cancelled any other way.
        View view = getLayoutInflater().inflate(R.layout.exit_dialog, null);

        TextView tvTitle = view.findViewById(R.id.tv_title);
        tvTitle.setText(R.string.action_exit);

        view.findViewById(R.id.btn_confirm).setOnClickListener(v -> {
            if (messageDialog != null && messageDialog.isShowing())
                messageDialog.dismiss();
            // Calls the superclass handler directly, so this override is not entered again and the
            // dialog does not reappear.
            MenuActivity.super.onBackPressed();
            finish();
        });

        view.findViewById(R.id.btn_cancel).setOnClickListener(v -> {
            if (messageDialog != null && messageDialog.isShowing())
                messageDialog.dismiss();
        });

        view.findViewById(R.id.btn_close).setOnClickListener(v -> {
            if (messageDialog != null && messageDialog.isShowing())
                messageDialog.dismiss();
        });

        // The exit dialog takes over the messageDialog field, replacing any reference to the city
        // dialog.
        messageDialog = new MaterialDialog.Builder(MenuActivity.this)
                .customView(view, false)
                .cancelable(false)
                .build();

        Objects.requireNonNull(messageDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        messageDialog.show();
    }
}
