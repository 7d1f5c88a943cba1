/*
 * Builds the terms screen in code: a ScrollView around a vertical LinearLayout, a bold title, then
 * one TextView per entry of terms_rules. Each rule gets its 1-based number, converted by
 * FormatHelper.toPersianNumber, as a prefix. The package-private helpers newTextView and dp set
 * the text style and dp-to-pixel conversion, and ConditionsFragment uses them too, so changing
 * them changes both tabs.
 */
package valrevan.android.greenservice.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import valrevan.android.greenservice.R;
import valrevan.android.greenservice.classes.FormatHelper;

/**
 * The terms tab of TermsConditionActivity: a title and the numbered rules, built in code inside a
 * ScrollView.
 */
public class TermsFragment extends Fragment {

    /**
     * Both arguments are ignored and no Bundle is set, so the fragment looks the same for any
     * caller.
     */
    public static TermsFragment newInstance(Context context, Intent intent) {
        TermsFragment fragment = new TermsFragment();
        return fragment;
    }

    public TermsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        int padding = dp(context, 16);

        ScrollView scrollView = new ScrollView(context);
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(padding, padding, padding, padding);
        // A ScrollView takes only one direct child, so all text goes into this layout.
        scrollView.addView(linearLayout);

        TextView tvTitle = newTextView(context, getString(R.string.terms_title), 16);
        tvTitle.setTypeface(tvTitle.getTypeface(), Typeface.BOLD);
        linearLayout.addView(tvTitle);

        String[] rules = getResources().getStringArray(R.array.terms_rules);
        for (int i = 0; i < rules.length; i++) {
            // Only the number and ". " are converted, so digits inside the rule text stay as
            // written; i = 0 gives the converted "1. " before rules[0].
            TextView tvRule = newTextView(context, FormatHelper.toPersianNumber((i + 1) + ". ") + rules[i], 14);
            tvRule.setPadding(0, dp(context, 10), 0, 0);
            linearLayout.addView(tvRule);
        }
        return scrollView;
    }

    /** A text of the terms or FAQ tab (ConditionsFragment builds its views with these too). */
    static TextView newTextView(Context context, String text, int textSizeSp) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        textView.setTextColor(ContextCompat.getColor(context, R.color.colorText));
        textView.setTypeface(ResourcesCompat.getFont(context, R.font.yekan_bakh_regular));
        // Adds no fixed extra spacing but multiplies the line height by 1.3.
        textView.setLineSpacing(0, 1.3f);
        return textView;
    }

    /**
     * Converts dp to pixels for the current density, truncating toward zero; for example, 16 dp at
     * density 2.625 is 42 px.
     */
    static int dp(Context context, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }
}
