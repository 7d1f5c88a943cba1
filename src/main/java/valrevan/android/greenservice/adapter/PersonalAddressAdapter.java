/*
 * Shows a user's saved addresses in a RecyclerView, each row giving the title, "city - parish" and
 * the address with its digits passed through FormatHelper.toPersianNumber, plus buttons to delete
 * the address or see it on a map. Delete opens a confirmation dialog kept in the shared
 * chooseDialog field. Confirming checks connectivity, then sends operation code 8 through Retrofit
 * with the "UserId" extra from the intent given to the constructor. The server's returned list
 * replaces the adapter's list in place, and the first item's return value picks a success bar or
 * an error dialog. The map button opens ShowLocationActivity when the row's latitude is nonzero.
 */
package valrevan.android.greenservice.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.andexert.library.RippleView;
import com.pd.chocobar.ChocoBar;

import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import valrevan.android.greenservice.R;
import valrevan.android.greenservice.activities.ShowLocationActivity;
import valrevan.android.greenservice.classes.FormatHelper;
import valrevan.android.greenservice.classes.PersonalAddress;
import valrevan.android.greenservice.intefaces.PersonalAddressOperation;
import valrevan.android.greenservice.webservice.RetrofitClientInstance;

public class PersonalAddressAdapter extends RecyclerView.Adapter<PersonalAddressAdapter.MyViewHolder> {

    /**
     * Held by reference, not copied: generateDataList clears and refills this same list object, so
     * the owner that passed it in also sees the server's reply.
     */
    private List<PersonalAddress> personalAddressList;
    /**
     * Cast to Activity to inflate the dialog and to show ChocoBar, so it must be an Activity
     * context.
     */
    private Context mContext;
    /**
     * Supplies the "UserId" extra sent with each request; its extras must be non-null or
     * requireNonNull throws when a delete is confirmed.
     */
    private Intent mIntent;
    /**
     * The latest confirmation dialog; each delete tap replaces it, and the network reply dismisses
     * whichever dialog it refers to when the reply arrives.
     */
    private MaterialDialog chooseDialog;


    public PersonalAddressAdapter(List<PersonalAddress> personalAddressList, Context mContext, Intent mIntent) {

        this.personalAddressList = personalAddressList;
        this.mContext = mContext;
        this.mIntent = mIntent;

    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.personal_address_list_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        PersonalAddress personalAddress = personalAddressList.get(position);

        // A blank title shows an empty title line, also on a recycled row.
        if (personalAddress.getTitle().trim().length() > 0)
            holder.tvtitle.setText(personalAddress.getTitle());
        else
            holder.tvtitle.setText("");

        // For example, city "A" and parish "B" show as "A - B".
        holder.tvcityparish.setText(String.format("%s - %s", personalAddress.getCityTitle(), personalAddress.getParishTitle()));

        holder.tvaddress.setText(FormatHelper.toPersianNumber(String.format("%s", personalAddress.getAddress())));

        holder.btndelete.setOnClickListener(view -> {
            // Disabled for three seconds so a quick double tap cannot open two confirmation
            // dialogs.
            holder.btndelete.setEnabled(false);
            new Handler().postDelayed(() -> holder.btndelete.setEnabled(true), 3000);

            // Inflated with a null parent because the view is handed to the dialog below as its
            // custom view.
            View chooseView = ((Activity) mContext).getLayoutInflater()
                    .inflate(R.layout.delete_dialog, null);

            TextView tvTitle = chooseView.findViewById(R.id.tv_title);
            tvTitle.setText("\u0622\u062f\u0631\u0633 \u0645\u0648\u0631\u062f \u0646\u0638\u0631 \u062d\u0630\u0641 \u06af\u0631\u062f\u062f\u061f");

            RippleView btnCancel = chooseView.findViewById(R.id.btn_cancel);
            btnCancel.setOnClickListener(v -> {
                if (chooseDialog != null && chooseDialog.isShowing())
                    chooseDialog.dismiss();
            });

            RippleView btnConfirm = chooseView.findViewById(R.id.btn_confirm);
            btnConfirm.setOnClickListener(v -> {
                // Disabled for three seconds so repeated taps do not send the same delete more
                // than once; the dialog stays open until a reply comes.
                btnConfirm.setEnabled(false);
                new Handler().postDelayed(() -> btnConfirm.setEnabled(true), 3000);

                // Operation code 8 with this row's address id is the delete request. The id is
                // captured when the row was bound. With no connection, a red bar is shown and
                // nothing is sent.
                if (isInternetOn(mContext))
                    personalAddressOperation(8, personalAddress.getPersonalAddressId());
                else
                    ChocoBar.builder().setActivity((Activity) mContext)
                            .setActionText(" \u062f\u0633\u062a\u06af\u0627\u0647 \u0628\u0647 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u0645\u062a\u0635\u0644 \u0646\u0645\u06cc \u0628\u0627\u0634\u062f ")
                            .setDuration(3000)
                            .red()
                            .show();

            });

            RippleView btnClose = chooseView.findViewById(R.id.btn_close);
            btnClose.setOnClickListener(v -> {
                if (chooseDialog != null && chooseDialog.isShowing())
                    chooseDialog.dismiss();
            });

            // cancelable(false) stops the back key and outside taps from closing it; only the
            // cancel and close buttons or a server response dismiss it.
            chooseDialog = new MaterialDialog.Builder(mContext)
                    .customView(chooseView, false)
                    .cancelable(false)
                    .build();
            // requireNonNull throws if the dialog has no window; the transparent background lets
            // the custom layout's own shape show instead of the default panel.
            Objects.requireNonNull(chooseDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            chooseDialog.show();

        });

        holder.btnshowonmap.setOnClickListener(view -> {
            holder.btnshowonmap.setEnabled(false);
            new Handler().postDelayed(() -> holder.btnshowonmap.setEnabled(true), 3000);

            // A latitude of zero, e.g. "0" or "0.0", counts as no saved location and shows the red
            // bar. Any other value sends both coordinates as double extras. A string that is not a
            // number throws NumberFormatException from parseFloat.
            if (Float.parseFloat(personalAddress.getLatitude()) != 0) {
                Intent intent = new Intent(mContext, ShowLocationActivity.class);
                intent.putExtra("Latitude", Double.parseDouble(personalAddress.getLatitude()));
                intent.putExtra("Longitude", Double.parseDouble(personalAddress.getLongitude()));
                intent.putExtra("Title", personalAddress.getTitle());
                mContext.startActivity(intent);
            } else {
                ChocoBar.builder().setActivity((Activity) mContext)
                        .setActionText(" \u0645\u0648\u0642\u0639\u06cc\u062a \u062c\u063a\u0631\u0627\u0641\u06cc\u0627\u06cc\u06cc \u0622\u062f\u0631\u0633 \u0627\u0646\u062a\u062e\u0627\u0628 \u0634\u062f\u0647\u060c \u0645\u0639\u062a\u0628\u0631 \u0646\u0645\u06cc \u0628\u0627\u0634\u062f ")
                        .setDuration(3000)
                        .red()
                        .show();
            }
        });

    }

    @Override
    public int getItemCount() {
        return personalAddressList.size();
    }


    /**
     * Looks up each row's views once per inflation so binding does not repeat findViewById.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvtitle;
        private TextView tvcityparish;
        private TextView tvaddress;
        private RippleView btndelete;
        private RippleView btnshowonmap;

        private MyViewHolder(View itemView) {
            super(itemView);

            tvtitle = itemView.findViewById(R.id.tv_title);
            tvaddress = itemView.findViewById(R.id.tv_address);
            tvcityparish = itemView.findViewById(R.id.tv_city_parish);

            btndelete = itemView.findViewById(R.id.btn_delete);
            btnshowonmap = itemView.findViewById(R.id.btn_show_on_map);
        }
    }

    /**
     * Shows a progress dialog, then sends operationType, the user id and the address id. The
     * remaining arguments are fixed empty strings, false and zeros. The progress dialog is
     * dismissed in both callbacks.
     */
    private void personalAddressOperation(int operationType, long personalAddressId) {

        final Dialog progressDialog = new Dialog(mContext);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);
        if (progressDialog.getWindow() != null)
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not cancelable, so the user cannot act on the list while the request is in flight.
        progressDialog.setCancelable(false);
        progressDialog.show();

        PersonalAddressOperation Api = RetrofitClientInstance.getRetrofitInstance().create(PersonalAddressOperation.class);
        Call<List<PersonalAddress>> call = Api.sendParameters(operationType,
                Objects.requireNonNull(mIntent.getExtras()).getLong("UserId"), personalAddressId,
                "", "", "", false,
                0, 0, "0", "0", "YOUR_API_USERNAME", "YOUR_API_PASSWORD", "MainConStr");

        // enqueue runs the call off the main thread; on Android, Retrofit delivers these callbacks
        // on the main thread, so the dialog and list updates below are allowed here.
        call.enqueue(new Callback<List<PersonalAddress>>() {
            @Override
            public void onResponse(@NonNull Call<List<PersonalAddress>> call, @NonNull Response<List<PersonalAddress>> response) {

                progressDialog.dismiss();

                // The confirmation closes on any response, including one with no body.
                if (chooseDialog != null && chooseDialog.isShowing())
                    chooseDialog.dismiss();

                // Retrofit's body() is null for a non-2xx response, so a server error ends in the
                // red bar and the list is left unchanged.
                if (response.body() != null) {
                    generateDataList(response.body());
                } else
                    ChocoBar.builder().setActivity((Activity) mContext)
                            .setActionText(" \u062e\u0637\u0627 \u062f\u0631 \u0628\u0631\u0642\u0631\u0627\u0631\u06cc \u0627\u0631\u062a\u0628\u0627\u0637 ")
                            .setDuration(3000)
                            .red()
                            .show();
            }

            @Override
            public void onFailure(@NonNull Call<List<PersonalAddress>> call, @NonNull Throwable t) {
                // On failure the progress dialog closes and the user is told; the delete dialog
                // stays open so the user can retry.
                progressDialog.dismiss();
                t.printStackTrace();
                Toast.makeText(mContext, "\u0644\u0637\u0641\u0627\u064b \u0645\u062c\u062f\u062f\u0627 \u062a\u0644\u0627\u0634 \u0646\u0645\u0627\u06cc\u06cc\u062f", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Replaces all rows with the server's list and redraws them with notifyDataSetChanged, since
     * any row may differ. The first item's return value then decides the message: 1 shows the
     * green success bar; any other positive value shows a dialog, e.g. 3 gives "Error Number : 3".
     * Zero, a negative value or an empty list shows nothing.
     */
    private void generateDataList(List<PersonalAddress> response) {

        personalAddressList.clear();
        personalAddressList.addAll(response);
        notifyDataSetChanged();

        if (response.size() > 0) {
            if (response.get(0).getReturnValue() > 0) {
                if (response.get(0).getReturnValue() == 1)
                    ChocoBar.builder().setActivity((Activity) mContext)
                            .setActionText(mContext.getResources().getString(R.string.action_update_success))
                            .setDuration(3000)
                            .green()
                            .show();
                else {
                    MaterialDialog dialog = FormatHelper.makeDialog(mContext, R.layout.message_dialog, "Error Number : "
                            + response.get(0).getReturnValue());
                    dialog.show();
                }
            }
        }

    }

    /**
     * True only when an active network exists and reports itself connected. Any exception, such as
     * a null ConnectivityManager, shows the red bar and returns false.
     */
    private boolean isInternetOn(Context mContext) {
        boolean isConnected = false;

        try {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            isConnected = activeNetwork != null && activeNetwork.isConnected();

        } catch (Exception ex) {
            ex.printStackTrace();
            ChocoBar.builder().setActivity((Activity) mContext)
                    .setActionText(" \u062e\u0637\u0627 \u062f\u0631 \u0628\u0631\u0642\u0631\u0627\u0631\u06cc \u0627\u0631\u062a\u0628\u0627\u0637 ")
                    .setDuration(3000)
                    .red()
                    .show();
        }
        return isConnected;
    }


}
