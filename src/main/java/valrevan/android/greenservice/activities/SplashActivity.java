/*
 * Chooses the first screen at launch. onCreate reads the stored user; when one exists, getMenu
 * requests that user's root menu. setMenu then flattens the reply into parallel id, title and logo
 * lists and opens MenuActivity. With no stored user, or when the read throws, the Firebase
 * instance token is fetched and StartActivity opens with it. Every successful path finishes this
 * activity. On a menu error or failure the splash stays with a message.
 */
package valrevan.android.greenservice.activities;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.pd.chocobar.ChocoBar;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import valrevan.android.greenservice.R;
import valrevan.android.greenservice.classes.Menu;
import valrevan.android.greenservice.database.SQLController;
import valrevan.android.greenservice.intefaces.GetDataMenu;
import valrevan.android.greenservice.webservice.RetrofitClientInstance;

/**
 * Launcher. A user stored in the local database goes straight to MenuActivity with the root menu
 * of his city; otherwise the push token is fetched and StartActivity opens with it as "TokenKey".
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        SQLController sqlcon = new SQLController(this);
        try {
            sqlcon.open();
            // readUserEntry returns a cursor already on its first row, or an empty cursor.
            Cursor cursor = sqlcon.readUserEntry();
            // The user branch needs a non-null cursor with at least one row. Anything else falls
            // through to the token path.
            if (cursor != null && cursor.getCount() > 0) {
                long userId = cursor.getLong(cursor.getColumnIndex("UserId"));
                String mobileNumber = cursor.getString(cursor.getColumnIndex("UserName"));
                String firstName = cursor.getString(cursor.getColumnIndex("FirstName"));
                String lastName = cursor.getString(cursor.getColumnIndex("LastName"));
                int cityId = cursor.getInt(cursor.getColumnIndex("CityId"));
                String cityTitle = cursor.getString(cursor.getColumnIndex("CityTitle"));
                // The avatar address is stored in the ImagePath column (see insertUser callers).
                String avatarLogo = cursor.getString(cursor.getColumnIndex("ImagePath"));
                // The cursor is closed before the network call, which only receives plain values
                // copied out of it.
                cursor.close();
                getMenu(userId, mobileNumber, firstName, lastName, cityId, cityTitle, avatarLogo);
                // Returning skips the token fetch. The finally block still runs, so the database
                // is closed before the menu reply arrives.
                return;
            }
            if (cursor != null)
                cursor.close();
        } catch (Exception e) {
            // A failing local read is treated like having no user, so the app goes to
            // StartActivity.
            e.printStackTrace();
        } finally {
            sqlcon.close();
        }

        // Reached only when no user row was found, the cursor was null, or reading threw.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        // Without a token the login still goes on; the server just gets "".
                        String token = "";
                        // The token is used only when the task succeeded and has a result.
                        // Otherwise the failure is logged and "" is sent on.
                        if (task.isSuccessful() && task.getResult() != null)
                            token = task.getResult().getToken();
                        else
                            Log.v(getClass().getName(), "getInstanceId failed", task.getException());
                        Intent intent = new Intent(SplashActivity.this, StartActivity.class);
                        intent.putExtra("TokenKey", token);
                        startActivity(intent);
                        overridePendingTransition(R.anim.enter, R.anim.exit);
                        // Finished so that Back from StartActivity does not return to the splash.
                        finish();
                    }
                });
    }

    private void getMenu(long userId, String mobileNumber, String firstName, String lastName,
                         int cityId, String cityTitle, String avatarLogo) {
        final Dialog progressDialog = new Dialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);
        if (progressDialog.getWindow() != null)
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The dialog cannot be cancelled. Only the callback dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();

        GetDataMenu getDataMenu = RetrofitClientInstance.getRetrofitInstance().create(GetDataMenu.class);
        // The request takes the stored mobile number and city. The other arguments are fixed
        // values.
        getDataMenu.sendParameters(1, mobileNumber, cityId, 0, "", 0,
                "YOUR_API_USERNAME", "YOUR_API_PASSWORD", "MainConStr").enqueue(new Callback<List<Menu>>() {
            @Override
            public void onResponse(@NonNull Call<List<Menu>> call, @NonNull Response<List<Menu>> response) {
                progressDialog.dismiss();
                // A null body, as Retrofit gives for a non-2xx reply, shows a connection error and
                // leaves the user on the splash.
                if (response.body() != null)
                    setMenu(response.body(), userId, mobileNumber, firstName, lastName, cityId, cityTitle, avatarLogo);
                else
                    ChocoBar.builder().setActivity(SplashActivity.this)
                            .setActionText(R.string.action_connection_error)
                            .setDuration(3000)
                            .red()
                            .show();
            }

            @Override
            public void onFailure(@NonNull Call<List<Menu>> call, @NonNull Throwable t) {
                progressDialog.dismiss();
                t.printStackTrace();
                // Network failure: only a toast is shown and the splash stays open.
                Toast.makeText(SplashActivity.this, "لطفاً مجدداً تلاش نمایید", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setMenu(List<Menu> menus, long userId, String mobileNumber, String firstName, String lastName,
                         int cityId, String cityTitle, String avatarLogo) {
        // With an empty menu list, MenuActivity still opens, with empty lists, "" for banners and
        // phone, and 0 credit.
        ArrayList<String> menuIdList = new ArrayList<>();
        ArrayList<String> menuTitleList = new ArrayList<>();
        ArrayList<String> menuLogoList = new ArrayList<>();
        String banners = "";
        String logesticTell = "";
        long creditAmount = 0;
        // As in CityActivity, banners, logistics phone, avatar and credit come from the rows
        // themselves (the last row wins).
        for (Menu menu : menus) {
            // The three lists stay parallel: index i of each describes the same menu row.
            menuIdList.add(String.valueOf(menu.getId()));
            menuTitleList.add(menu.getTitle());
            menuLogoList.add(menu.getLogo());
            banners = menu.getBanners();
            logesticTell = menu.getLogesticTell();
            creditAmount = menu.getCreditAmount();
            // A server avatar replaces the stored one only when it is non-null. For example, a
            // stored "a.png" and rows giving null, "b.png", null end as "b.png".
            if (menu.getAvatarLogo() != null)
                avatarLogo = menu.getAvatarLogo();
        }

        Intent intent = new Intent(this, MenuActivity.class);
        intent.putExtra("UserId", userId);
        intent.putExtra("MobileNumber", mobileNumber);
        intent.putExtra("FirstName", firstName);
        intent.putExtra("LastName", lastName);
        intent.putExtra("CityId", cityId);
        intent.putExtra("CityTitle", cityTitle);
        // MenuActivity requires AvatarLogo to be non-null.
        intent.putExtra("AvatarLogo", avatarLogo != null ? avatarLogo : "");
        // Put as a long, so the receiver must read it with getLongExtra.
        intent.putExtra("CreditAmount", creditAmount);
        intent.putStringArrayListExtra("MenuIdList", menuIdList);
        intent.putStringArrayListExtra("MenuTitleList", menuTitleList);
        intent.putStringArrayListExtra("MenuLogoList", menuLogoList);
        intent.putExtra("Banners", banners);
        // The key is spelled with a lowercase first letter, unlike the others. The receiving
        // screen must use exactly this string.
        intent.putExtra("logesticTell", logesticTell);
        startActivity(intent);
        overridePendingTransition(R.anim.enter, R.anim.exit);
        // Finished so that Back from the menu leaves the app instead of reopening the splash.
        finish();
    }
}
