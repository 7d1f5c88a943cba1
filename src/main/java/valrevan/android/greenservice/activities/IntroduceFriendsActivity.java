/*
 * Shows a fixed invite-friends text. onCreate sets the screen background, loads the
 * invite_friends_specialists string, converts its digits to Persian with FormatHelper and shows
 * the result in a JustifiedTextView using the yekan_bakh_regular font.
 */
package valrevan.android.greenservice.activities;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.res.ResourcesCompat;

import com.uncopt.android.widget.text.justify.JustifiedTextView;

import valrevan.android.greenservice.R;
import valrevan.android.greenservice.classes.FormatHelper;

public class IntroduceFriendsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduce_friends);

        findViewById(R.id.main_layout).setBackground(AppCompatResources.getDrawable(this,R.drawable.ic_ft_menu));
        // The window pans rather than resizes when the keyboard opens, and the keyboard starts
        // hidden.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN |
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);



        JustifiedTextView tvInvitFriends = findViewById(R.id.tv_detail_desc);
        // The font is loaded from resources and set on the view in code before the text is
        // applied.
        tvInvitFriends.setTypeface(ResourcesCompat.getFont(this, R.font.yekan_bakh_regular));
        // The string's digits are converted before display, so any numbers in it appear in Persian
        // digits.
        tvInvitFriends.setText(
                FormatHelper.toPersianNumber(
                        getResources().getString(R.string.invite_friends_specialists)
                )
        );
    }

    @SuppressWarnings("deprecation")
    private void hideSystemUI() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION); // hide navigation bar
    }
}
