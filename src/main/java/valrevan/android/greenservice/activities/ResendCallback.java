/*
 * Handles the reply to the resend-code request that SmsCodeActivity starts. On any reply it first
 * dismisses the activity's progress dialog, which the resend tap created before enqueueing. A
 * non-empty user list goes to generateDataList; anything else re-enables the resend button and
 * shows a red error bar. A network failure prints the error, re-enables the button and shows a
 * short toast.
 */
package valrevan.android.greenservice.activities;

import android.widget.Toast;

import com.pd.chocobar.ChocoBar;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import valrevan.android.greenservice.classes.Users;

class ResendCallback implements Callback<List<Users>> {

    /**
     * Read for progressDoalog and btnResend, both package-visible fields that the resend click
     * sets before the call is sent.
     */
    final SmsCodeActivity activity;

    ResendCallback(SmsCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<List<Users>> call, Response<List<Users>> response) {
        activity.progressDoalog.dismiss();
        // An empty list carries no new code either, so it is told like an empty reply.
        if (response.body() != null && !response.body().isEmpty()) {
            activity.generateDataList(response.body());
        } else {
            activity.btnResend.setEnabled(true);
            ChocoBar.builder().setActivity(activity).setActionText(" خطا در برقراری ارتباط ").setDuration(3000).red().show();
        }
    }

    @Override
    public void onFailure(Call<List<Users>> call, Throwable t) {
        activity.progressDoalog.dismiss();
        activity.btnResend.setEnabled(true);
        t.printStackTrace();
        Toast.makeText(activity, "لطفاً مجددا تلاش نمایید", Toast.LENGTH_SHORT).show();
    }
}
