/*
 * Drives a screen with three buttons: an emergency request, a phone call to a number handed in by
 * the starting intent, and back. The request path goes from a connectivity check to a confirmation
 * dialog, then RegisterRequest sends the call through Retrofit, and generateDataList turns the
 * reply into a coloured snackbar. Both dialog flows share the messageDialog field, which each
 * click replaces. The intent must carry the extras "logesticTell", "MobileNumber" and "UserId".
 * Each button switches itself off for three seconds after a tap, so quick repeat taps are ignored.
 */
package valrevan.android.greenservice.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.andexert.library.RippleView;
import com.pd.chocobar.ChocoBar;

import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import valrevan.android.greenservice.R;
import valrevan.android.greenservice.classes.Result;
import valrevan.android.greenservice.intefaces.RequestEmergency;
import valrevan.android.greenservice.webservice.RetrofitClientInstance;

public class LogesticActivity extends AppCompatActivity {

    /**
     * Holds whichever confirmation dialog was built last; the close, cancel and confirm handlers
     * of both flows dismiss through this field.
     */
    MaterialDialog messageDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logestic);

        // ==================  insert logestic emergency call
        RippleView insertEmergencyCall = findViewById(R.id.btn_request_emergency_call);
        insertEmergencyCall.setOnClickListener(v -> {

            // Disable first, then re-enable after 3000 ms on the main looper, so a double tap
            // cannot open two dialogs or send two requests.
            insertEmergencyCall.setEnabled(false);
            new Handler().postDelayed(() -> insertEmergencyCall.setEnabled(true), 3000);
            // Only this flow checks connectivity, because the call flow just opens the dialer.
            if (isInternetOn(LogesticActivity.this)) {

                LayoutInflater inflater = getLayoutInflater();
                // Inflated with no parent; the MaterialDialog custom view supplies the container.
                View dialogView = inflater.inflate(R.layout.confirm_dialog, null);

                TextView tv_header_text = dialogView.findViewById(R.id.tv_header_text);
                tv_header_text.setText("ثبت درخواست");

                RippleView btn_close = dialogView.findViewById(R.id.btn_close);
                btn_close.setOnClickListener(view -> {
                    if (messageDialog != null && messageDialog.isShowing()) {
                        messageDialog.dismiss();
                    }
                });

                TextView textView = (TextView) dialogView.findViewById(R.id.tv_title);
                textView.setText("آیا تمایل دارید که درخواست شما ثبت گردد؟");


                RippleView btn_confirm = dialogView.findViewById(R.id.btn_confirm);
                btn_confirm.setOnClickListener(view -> {
                    btn_confirm.setEnabled(false);
                    new Handler().postDelayed(() -> btn_confirm.setEnabled(true), 3000);

                    // Dismiss before sending so the progress dialog in RegisterRequest is the only
                    // dialog on screen.
                    if (messageDialog != null && messageDialog.isShowing()) {
                        messageDialog.dismiss();
                    }

                    RegisterRequest();
                });



                RippleView btn_cancel = dialogView.findViewById(R.id.btn_cancel);
                btn_cancel.setOnClickListener(view -> {
                    if (messageDialog != null && messageDialog.isShowing()) {
                        messageDialog.dismiss();
                    }
                });

                MaterialDialog.Builder builder = new MaterialDialog.Builder(LogesticActivity.this)
                        .customView(dialogView, false);

                // Reassigning the field means the close and cancel handlers above dismiss this new
                // dialog, not an earlier one.
                messageDialog = builder.build();

                // A transparent window lets the custom layout's own background shape show;
                // requireNonNull throws if the dialog has no window.
                Objects.requireNonNull(messageDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                messageDialog.show();

            } else {

                // Offline case: a red snackbar appears and no dialog is built.
                ChocoBar.builder().setActivity(LogesticActivity.this)
                        .setActionText(" دستگاه به اینترنت متصل نمی باشد ")
                        .setDuration(3000)
                        .red()
                        .show();
            }

        });


        // ==================  call logestic
        RippleView call = findViewById(R.id.btn_call);
        call.setOnClickListener(v -> {

            call.setEnabled(false);
            new Handler().postDelayed(() -> call.setEnabled(true), 3000);

            LayoutInflater inflater = getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.confirm_dialog, null);

            TextView tv_header_text = dialogView.findViewById(R.id.tv_header_text);
            tv_header_text.setText("تماس");

            RippleView btn_close = dialogView.findViewById(R.id.btn_close);
            btn_close.setOnClickListener(view -> {
                if (messageDialog != null && messageDialog.isShowing()) {
                    messageDialog.dismiss();
                }
            });

            TextView textView = (TextView) dialogView.findViewById(R.id.tv_title);
            // If the "logesticTell" extra is absent, %s formats it as the text "null".
            textView.setText(String.format("تماس با شماره %s مورد تأیید می باشد؟" , getIntent().getStringExtra("logesticTell")));


            RippleView btn_confirm = dialogView.findViewById(R.id.btn_confirm);
            btn_confirm.setOnClickListener(view -> {
                btn_confirm.setEnabled(false);
                new Handler().postDelayed(() -> btn_confirm.setEnabled(true), 3000);

                if (messageDialog != null && messageDialog.isShowing()) {
                    messageDialog.dismiss();
                }

                // The same extra is read again here; a missing value gives the URI "tel:null".
                Uri number = Uri.parse("tel:" + getIntent().getStringExtra("logesticTell"));
                // ACTION_DIAL opens the dialer with the number filled in but places no call, so no
                // call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL, number);
                startActivity(intent);
            });



            RippleView btn_cancel = dialogView.findViewById(R.id.btn_cancel);
            btn_cancel.setOnClickListener(view -> {
                if (messageDialog != null && messageDialog.isShowing()) {
                    messageDialog.dismiss();
                }
            });

            MaterialDialog.Builder builder = new MaterialDialog.Builder(LogesticActivity.this)
                    .customView(dialogView, false);

            messageDialog = builder.build();

            Objects.requireNonNull(messageDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            messageDialog.show();

        });


        // ==================  back button
        RippleView back = findViewById(R.id.btn_back);
        // The back button uses the same three-second lockout as the other buttons before it goes
        // back.
        back.setOnClickListener(v -> {
            back.setEnabled(false);
            new Handler().postDelayed(() -> back.setEnabled(true), 3000);
            onBackPressed();
        });
    }

    /**
     * Reports true only when an active network exists and is connected. Any exception while asking
     * the connectivity service shows a red snackbar and returns false.
     */
    private boolean isInternetOn(Context context) {
        boolean isConnected = false;

        try {
            ConnectivityManager conMgr = (ConnectivityManager) context.
                    getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = conMgr.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                isConnected = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ChocoBar.builder().setActivity(LogesticActivity.this)
                    .setActionText(R.string.action_connection_error)
                    .setDuration(3000)
                    .red()
                    .show();
        }
        return isConnected;
    }


    /**
     * Shows a blocking progress dialog, then posts the request asynchronously. Every outcome
     * dismisses the progress dialog: a body, a null body, or a transport failure.
     */
    private void RegisterRequest() {

        Dialog progressDialog = new Dialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Not cancelable, so the user cannot dismiss it by touch or back while the request runs;
        // only the callbacks close it.
        progressDialog.setCancelable(false);
        progressDialog.show();

        RequestEmergency api = RetrofitClientInstance.getRetrofitInstance().create(RequestEmergency.class);
        // getExtras() must not be null or requireNonNull throws. getLong returns 0 when "UserId"
        // is missing. A missing "MobileNumber" is passed as null.
        Call<List<Result>> call = api.sendParameters(1, getIntent().getStringExtra("MobileNumber"),
                Objects.requireNonNull(getIntent().getExtras()).getLong("UserId"), 1, "ثبت از طریق اندروید"
                , "USERNAME_PLACEHOLDER", "PASSWORD_PLACEHOLDER", "MainConStr");
        // enqueue runs the request off the main thread, and Retrofit on Android delivers these
        // callbacks on the main thread, so touching the UI here is allowed.
        call.enqueue(new Callback<List<Result>>() {
            @Override
            public void onResponse(@NonNull Call<List<Result>> call, @NonNull Response<List<Result>> response) {
                progressDialog.dismiss();
                // Retrofit gives a null body for non-2xx responses, or when nothing could be
                // converted; both count as a connection error.
                if (response.body() != null) {
                    generateDataList(response.body());
                } else {
                    ChocoBar.builder().setActivity(LogesticActivity.this)
                            .setActionText(" خطا در برقراری ارتباط ")
                            .setDuration(3000)
                            .red()
                            .show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<Result>> call, @NonNull Throwable t) {
                progressDialog.dismiss();
                t.printStackTrace();
                // Network or conversion failures only show a short toast asking the user to try
                // again.
                Toast.makeText(LogesticActivity.this, "لطفاً مجددا تلاش نمایید", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Only the return value of the last element survives the loop. For example, [3, 1] gives id 1
     * and a success message. An empty list leaves id at 0, so no message is shown.
     */
    private void generateDataList(List<Result> result) {
        long id = 0;
        for (Result r : result) {
            id = r.getReturnValue();
        }

        // Zero and negative results show nothing at all.
        if (id > 0) {
            if (id == 1) {
                ChocoBar.builder().setActivity(LogesticActivity.this)
                        .setActionText(getResources().getString(R.string.action_request_success))
                        .setDuration(3000)
                        .green()
                        .show();
            } else if (id == 2) {
                // Result 2 reports the minimum interval the server enforces between two requests.
                ChocoBar.builder().setActivity(LogesticActivity.this)
                        .setActionText("فاصله بین دو درخواست حداقل 10 دقیقه می باشد")
                        .setDuration(3000)
                        .red()
                        .show();

            } else {
                // Any other positive code is shown raw, so 5 appears as "Error Number : 5".
                ChocoBar.builder().setActivity(LogesticActivity.this)
                        .setActionText("Error Number : " + id)
                        .setDuration(3000)
                        .red()
                        .show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * HIDE_NAVIGATION together with IMMERSIVE keeps the navigation bar hidden until the user
     * swipes from the edge.
     */
    private void hideSystemUI() {
        // Set the IMMERSIVE flag and hide the navigation bar.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
