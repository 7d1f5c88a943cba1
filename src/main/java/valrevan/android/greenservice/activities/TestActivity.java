/*
 * On creation, asks Firebase for the instance ID token, then logs it at verbose level and shows it
 * in a toast; on failure only the exception is logged.
 */
package valrevan.android.greenservice.activities;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import valrevan.android.greenservice.R;

public class TestActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);


        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            // Inside the anonymous listener, getClass() names the listener class
                            // rather than TestActivity, so that name is the log tag.
                            Log.v(getClass().getName(), "getInstanceId failed", task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        String token = task.getResult().getToken();

                        // Log and toast
                        String msg = getString(R.string.msg_token_fmt, token);
                        // The logged and toasted text comes from the msg_token_fmt string resource
                        // with the token filled in.
                        Log.v(getClass().getName(), msg);
                        Toast.makeText(TestActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                });

    }
}
