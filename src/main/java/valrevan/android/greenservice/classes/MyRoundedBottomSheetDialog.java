/*
 * Extends the library's RoundedBottomSheetDialog and adjusts it after the base dialog is created.
 * On Android 5.0 or later, with a window present, its coordinator and container views stop fitting
 * system windows and the navigation bar becomes translucent.
 */
package valrevan.android.greenservice.classes;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import com.deishelon.roundedbottomsheet.RoundedBottomSheetDialog;

import valrevan.android.greenservice.R;

public class MyRoundedBottomSheetDialog extends RoundedBottomSheetDialog
{

    public MyRoundedBottomSheetDialog(Context context)
    {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getWindow() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // With fitsSystemWindows off, these views no longer pad themselves by the system bar
            // insets.
            findViewById(R.id.coordinator).setFitsSystemWindows(false);
            (findViewById(R.id.container)).setFitsSystemWindows(false);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }
}
