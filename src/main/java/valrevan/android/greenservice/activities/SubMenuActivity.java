/*
 * Shows a drill-down list of menu entries taken from the launching intent, plus a search field
 * whose suggestions come from a service-group request for the intent's city. Tapping an entry does
 * one of two things. A non-leaf entry has its children fetched from the web service and swapped
 * into the same list, with the old entries saved on a stack. A leaf entry opens PreOrderActivity,
 * and the user, city and menu extras of this intent are passed on to it. The back button pops that
 * stack one level at a time, while the close button leaves the screen; both network calls show a
 * modal progress dialog that their callbacks dismiss.
 */
package valrevan.android.greenservice.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ahmadrosid.svgloader.SvgLoader;
import com.andexert.library.RippleView;
import com.pd.chocobar.ChocoBar;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import valrevan.android.greenservice.R;
import valrevan.android.greenservice.adapter.ServiceGroupAdapter;
import valrevan.android.greenservice.adapter.SubMenuAdapter;
import valrevan.android.greenservice.classes.Menu;
import valrevan.android.greenservice.classes.RecyclerTouchListener;
import valrevan.android.greenservice.classes.ServiceGroup;
import valrevan.android.greenservice.intefaces.GetDataMenu;
import valrevan.android.greenservice.intefaces.GetTotalServiceGroup;
import valrevan.android.greenservice.webservice.RetrofitClientInstance;

public class SubMenuActivity extends AppCompatActivity {
    /**
     * Set to the newest instance in onCreate and never cleared, so getInstance returns null before
     * the first onCreate and the most recently created activity afterwards.
     */
    private static SubMenuActivity subMenuActivity;
    /**
     * Not reassigned after onCreate; every later change is made in place on the object handed to
     * SubMenuAdapter, with clear and addAll followed by notifyDataSetChanged.
     */
    private List<Menu> subMenuList;
    /**
     * Raised each time a non-leaf entry's children replace the list, whose earlier entries are kept
     * in previousLists; it starts at 0, with the back button hidden.
     */
    private int level;
    /**
     * Holds a copy of each replaced list, newest on top; setSubMenu pushes together with level++,
     * and the back button pops together with level--, so its size always equals level.
     */
    private final ArrayDeque<List<Menu>> previousLists = new ArrayDeque<>();
    /**
     * Progress dialog of the most recent request; each fetch overwrites it, and onDestroy
     * dismisses whichever one it holds last.
     */
    private Dialog dialogProgress;
    private AutoCompleteTextView inputSearch;
    private SubMenuAdapter subMenuAdapter;

    public static SubMenuActivity getInstance() {
        return subMenuActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_menu);

        findViewById(R.id.main_layout).setBackground(AppCompatResources.getDrawable(this, R.drawable.ic_ft_menu));
        findViewById(R.id.start_image).setBackground(AppCompatResources.getDrawable(this, R.drawable.ic_ft_parish));

        // Keeps the keyboard closed when the screen opens and pans the window instead of resizing
        // it when the keyboard appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        subMenuActivity = this;
        ImageView imgLogo = findViewById(R.id.img_logo);
        // Loads the image named by the Pic extra into the logo view, with the nopicture mipmap as
        // placeholder.
        SvgLoader.pluck()
                .with(this)
                .setPlaceHolder(R.mipmap.nopicture, R.mipmap.nopicture)
                .load(getIntent().getStringExtra("Pic"), imgLogo);

        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(getIntent().getStringExtra("Title"));

        inputSearch = findViewById(R.id.input_search);
        inputSearch.setCompoundDrawablesWithIntrinsicBounds(null, null, AppCompatResources.getDrawable(this, R.drawable.ic_search), null);
        // Suggestions drop down after a single typed character.
        inputSearch.setThreshold(1);
        // Makes the field focusable on touch; returning false lets the normal touch handling, such
        // as placing the cursor, still run.
        inputSearch.setOnTouchListener((v, event) -> {
            v.setFocusable(true);
            v.setFocusableInTouchMode(true);
            return false;
        });
        // A chosen suggestion opens PreOrderActivity with that group's id, title, logo and
        // description, while the user, city, menu and banner extras are forwarded unchanged from
        // this activity's intent.
        inputSearch.setOnItemClickListener((parent, view, position, id) -> {
            ServiceGroup serviceGroup = (ServiceGroup) parent.getItemAtPosition(position);
            Intent intent = new Intent(getApplicationContext(), PreOrderActivity.class);
            intent.putExtra("ServiceTypeId", serviceGroup.getId());
            intent.putExtra("Title", serviceGroup.getTitle());
            intent.putExtra("MasterTitle", getIntent().getStringExtra("Title"));
            intent.putExtra("Pic", serviceGroup.getLogo());
            intent.putExtra("Description", serviceGroup.getDescription());
            // requireNonNull throws if the intent carries no extras; a missing UserId comes
            // through as 0 from getLong.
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


        // The cast throws ClassCastException if the SubMenuList extra is not an ArrayList.
        subMenuList = (ArrayList<Menu>) Objects.requireNonNull(getIntent().getExtras()).getSerializable("SubMenuList");

        final RecyclerView recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        subMenuAdapter = new SubMenuAdapter(subMenuList, this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(subMenuAdapter);

        // Taps go to SetupActivity by adapter position; long presses do nothing.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(this, recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                SetupActivity(position);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        RippleView btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(v -> {
            // Disabled for 3 seconds so quick repeated taps cannot pop several levels at once; the
            // Handler re-enables it on the thread that created it.
            btnBack.setEnabled(false);
            new Handler().postDelayed(() -> btnBack.setEnabled(true), 3000L);
            // With level at 0 the first tap only hides the button. At 1 or more, each tap lowers
            // level by one and shows the list that was replaced, hiding the button back at 0.
            if (level == 0) {
                btnBack.setVisibility(View.GONE);
            } else if (level >= 1) {
                level--;
                subMenuList.clear();
                subMenuList.addAll(previousLists.pop());
                subMenuAdapter.notifyDataSetChanged();
                if (level == 0)
                    btnBack.setVisibility(View.GONE);
            }
        });

        RippleView btnClose = findViewById(R.id.btn_close);
        btnClose.setOnClickListener(v -> {
            btnClose.setEnabled(false);
            new Handler().postDelayed(() -> btnClose.setEnabled(true), 3000L);
            // Leaves the screen whatever the current level, without unwinding previousLists.
            onBackPressed();
        });


        // Suggestions are fetched once, only if a connection exists at creation; otherwise the
        // search field gets no adapter.
        if (isInternetOn(this)) {
            getTotalServiceGroup(Objects.requireNonNull(getIntent().getExtras()).getInt("CityId"));
        }
        // level is still 0 on a fresh activity, so the back button starts hidden.
        if (level == 0) {
            btnBack.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a blocking progress dialog, requests the service groups for cityId, and on success
     * installs them as the search field's suggestions.
     */
    private void getTotalServiceGroup(int cityId) {
        final Dialog dialogProgress = new Dialog(this);
        this.dialogProgress = dialogProgress;
        // The feature must be requested before setContentView.
        dialogProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogProgress.setContentView(R.layout.dialog_progress);
        if (dialogProgress.getWindow() != null) {
            dialogProgress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // Not cancelable, so it stays until one of the callbacks dismisses it.
        dialogProgress.setCancelable(false);
        dialogProgress.show();

        GetTotalServiceGroup service = RetrofitClientInstance.getRetrofitInstance().create(GetTotalServiceGroup.class);
        Call<List<ServiceGroup>> call = service.sendParameters(cityId,
                0,
                "YOUR_SERVICE_USER",
                "YOUR_SERVICE_PASSWORD",
                "MainConStr");

        // enqueue runs the request off the main thread; Retrofit on Android delivers these
        // callbacks on the main thread, so they may touch views.
        call.enqueue(new Callback<List<ServiceGroup>>() {
            @Override
            public void onResponse(Call<List<ServiceGroup>> call, Response<List<ServiceGroup>> response) {
                // Dismisses the dialog captured for this request rather than the field, so a later
                // request that replaced the field keeps its own dialog open.
                dialogProgress.dismiss();
                // An empty body, for example a non-2xx response, shows an error bar. A failed call
                // logs the error and asks to try again.
                if (response.body() != null) {
                    generateServiceGroupDataList(response.body());
                } else {
                    ChocoBar.builder().setActivity(SubMenuActivity.this)
                            .setActionText(" خطا در برقراری ارتباط ")
                            .setDuration(3000)
                            .red()
                            .show();
                }
            }

            @Override
            public void onFailure(Call<List<ServiceGroup>> call, Throwable t) {
                dialogProgress.dismiss();
                t.printStackTrace();
                Toast.makeText(getApplicationContext(), "لطفاً مجددا تلاش نمایید", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void generateServiceGroupDataList(List<ServiceGroup> serviceGroupList) {
        // Copies the response into an ArrayList for ServiceGroupAdapter, which renders each row
        // with autocomplete_custom_row.
        ArrayList<ServiceGroup> serviceGroups = new ArrayList<>(serviceGroupList);
        ServiceGroupAdapter adapter = new ServiceGroupAdapter(this, R.layout.autocomplete_custom_row, serviceGroups);
        inputSearch.setAdapter(adapter);


    }


    /**
     * Returns true only when an active network exists and reports connected; getActiveNetworkInfo
     * returns null with no network, and any exception also yields false after an error bar is
     * shown.
     */
    private boolean isInternetOn(Context context) {
        boolean status = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected()) {
                status = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ChocoBar.builder().setActivity(this)
                    .setActionText(R.string.action_connection_error)
                    .setDuration(3000)
                    .red()
                    .show();
        }
        return status;
    }

    /**
     * A non-leaf entry fetches its children and replaces the current list, one level down. A leaf
     * entry opens PreOrderActivity with this screen's title as MasterTitle.
     */
    private void SetupActivity(int pos) {
        // getIsLast decides whether the entry is a branch to open in place or a leaf that starts
        // an order.
        if (!subMenuList.get(pos).getIsLast()) {      // Send Parameters
            if (isInternetOn(this)) {
                sendParameters(pos);
            } else {
                ChocoBar.builder().setActivity(SubMenuActivity.this)
                        .setActionText(" دستگاه به اینترنت متصل نمی باشد ")
                        .setDuration(3000)
                        .red()
                        .show();
            }
        } else {
            Intent intent = new Intent(getApplicationContext(), PreOrderActivity.class);
            intent.putExtra("ServiceTypeId", subMenuList.get(pos).getId());
            intent.putExtra("Title", subMenuList.get(pos).getTitle());
            intent.putExtra("MasterTitle", getIntent().getStringExtra("Title"));
            // A leaf forwards this screen's own Pic, whereas a search pick forwards the group's
            // logo.
            intent.putExtra("Pic", getIntent().getStringExtra("Pic"));
            intent.putExtra("Description", subMenuList.get(pos).getDecription());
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
        }
    }


    /**
     * Fetches the children of the entry at index, shows a blocking dialog the same way as
     * getTotalServiceGroup, and hands a non-null body to setSubMenu.
     */
    private void sendParameters(int index) {
        final Dialog dialogProgress = new Dialog(SubMenuActivity.this);
        this.dialogProgress = dialogProgress;
        dialogProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogProgress.setContentView(R.layout.dialog_progress);
        if (dialogProgress.getWindow() != null) {
            dialogProgress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        dialogProgress.setCancelable(false);
        dialogProgress.show();

        GetDataMenu service = RetrofitClientInstance.getRetrofitInstance().create(GetDataMenu.class);
        // The entry's id is read when the call is built, so later list changes cannot alter which
        // children are requested.
        Call<List<Menu>> call = service.sendParameters(5,
                "",
                0,
                subMenuList.get(index).getId(),
                "",
                0,
                "YOUR_SERVICE_USER",
                "YOUR_SERVICE_PASSWORD",
                "MainConStr");

        call.enqueue(new Callback<List<Menu>>() {
            @Override
            public void onResponse(Call<List<Menu>> call, Response<List<Menu>> response) {
                dialogProgress.dismiss();
                if (response.body() != null) {
                    setSubMenu(response.body());
                } else {
                    ChocoBar.builder().setActivity(SubMenuActivity.this)
                            .setActionText(" خطا در برقراری ارتباط ")
                            .setDuration(3000)
                            .red()
                            .show();
                }
            }

            @Override
            public void onFailure(Call<List<Menu>> call, Throwable t) {
                dialogProgress.dismiss();
                t.printStackTrace();
                Toast.makeText(getApplicationContext(), "لطفاً مجددا تلاش نمایید", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * An empty result leaves the list, level, stack and back button unchanged. For example, at
     * level 0 with 5 entries, a branch returning 3 children pushes a copy of the 5, sets level to
     * 1, shows back, and displays the 3; a back tap then restores the 5 and hides the button.
     */
    private void setSubMenu(List<Menu> menuList) {
        if (menuList.size() > 0) {
            // A copy is pushed because subMenuList is cleared in place just after; pushing the
            // same object would store an emptied list.
            previousLists.push(new ArrayList<>(subMenuList));
            level++;
            findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
            subMenuList.clear();
            subMenuList.addAll(menuList);
            subMenuAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        // Prevents the last progress dialog from outliving the activity's window.
        if (dialogProgress != null)
            dialogProgress.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                // Raw coordinates are screen-relative, matching the global visible rectangle.
                if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                    v.clearFocus();
                    hideKeyboard(v);
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    private void hideSystemUI() {
        // Regular immersive mode with the navigation bar hidden.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }


    public void hideKeyboard(View view) {
        // requireNonNull throws if the input method service is unavailable.
        InputMethodManager inputMethodManager = (InputMethodManager) Objects.requireNonNull(getSystemService(Context.INPUT_METHOD_SERVICE));
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
