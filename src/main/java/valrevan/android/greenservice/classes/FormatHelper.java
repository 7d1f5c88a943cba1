/*
 * Static display helpers: they convert digits between ASCII and Persian forms, group amounts by
 * thousands, build a titled dialog from a layout and check whether a named process is running. The
 * only shared data is the fixed Persian digit table.
 */
package valrevan.android.greenservice.classes;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Objects;

import valrevan.android.greenservice.R;

public class FormatHelper {

    /**
     * Indexed by digit value, so entry 3 holds the Persian form of '3'.
     */
    private static String persianNumbers [] = new String[]{"۰", "۱", "۲", "۳", "۴", "۵", "۶", "۷", "۸", "۹"};
    public static String toPersianNumber(String input) {

        // An empty string returns at once; a null input throws NullPointerException here.
        if (input.isEmpty()) return "";

        StringBuilder builder = new StringBuilder();

        int length = input.length();
        char currentCharachter;
        for (int i = 0; i < length; i++) {
            currentCharachter = input.charAt(i);
            // Only ASCII digits go through the table; for example, "A12" becomes A followed by the
            // Persian 1 and 2. Other characters pass through unchanged, except code 1643, which
            // becomes the comma below.
            if('0' <= currentCharachter && currentCharachter <= '9') {
                int cellIndex = Integer.parseInt(String.valueOf(currentCharachter));
                builder.append(FormatHelper.persianNumbers[cellIndex]);
            } else if (currentCharachter == 1643) {
                builder.append('،');
            } else {
                builder.append(currentCharachter);
            }
        }

        return builder.toString();
    }

    // convert a arabic numeric string to english
    public static String toEnglishNumber(String input)
    {
        char[] chars = new char[input.length()];
        for(int i=0;i<input.length();i++)
        {
            char ch = input.charAt(i);

            // Subtracting the start of its range and adding '0' turns a digit from either the
            // Arabic-Indic or the Persian digit range into ASCII; for example, 0x06F3 gives '3'.
            // The output has the same length as the input.
            if(ch >= 0x0660 && ch <= 0x0669)
                ch -= 0x0660 - '0';
            else if(ch >= 0x06f0 && ch <= 0x06F9)
                ch -= 0x06f0 - '0';

            chars[i] = ch;
        }
        return new String(chars);
    }

    public static String formatAmount(long Amount) {
        // The pattern groups by thousands, so 1234567 prints as 1,234,567 where the default
        // locale's grouping separator is a comma.
        DecimalFormat decimalFormat = new DecimalFormat("###,###");
        return  decimalFormat.format(Amount);
    }



    public static MaterialDialog makeDialog(Context context, int layoutID, String title) {
        // The context is cast to Activity, and the layout must contain tv_title or the setText
        // call throws on null.
        View customView = ((Activity)context).getLayoutInflater().inflate(layoutID, null);
        TextView tvtitle = customView.findViewById(R.id.tv_title);
        tvtitle.setText(title);
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .customView(customView, false)
                .build();

        // A transparent window background leaves the custom layout to draw its own background;
        // requireNonNull throws if the dialog has no window.
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    public  static  boolean  isAppRunning(final Context context,final String packageName) {
        final ActivityManager activityManager = (ActivityManager)context. getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningAppProcessInfo> procInfos = Objects.requireNonNull(activityManager).getRunningAppProcesses();
        // Returns true on the first process whose name equals packageName exactly; a null list or
        // no match gives false.
        if (procInfos !=  null ) {
            for (final ActivityManager.RunningAppProcessInfo processInfo : procInfos) {
                if (processInfo.processName.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }
}
