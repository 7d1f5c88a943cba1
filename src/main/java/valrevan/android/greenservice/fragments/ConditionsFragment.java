package valrevan.android.greenservice.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import valrevan.android.greenservice.R;

/**
 * The FAQ tab of TermsConditionActivity: each question in bold with its answer below, built in
 * code inside a ScrollView. Questions and answers are paired by index in two string arrays.
 */
public class ConditionsFragment extends Fragment {

    /**
     * context and intent are not read; the fragment takes no arguments.
     */
    public static ConditionsFragment newInstance(Context context, Intent intent) {
        ConditionsFragment fragment = new ConditionsFragment();
        return fragment;
    }

    public ConditionsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are built with the inflater's context so they get its theme.
        Context context = inflater.getContext();
        // 16dp in pixels for the outer padding, via TermsFragment.dp.
        int padding = TermsFragment.dp(context, 16);

        ScrollView scrollView = new ScrollView(context);
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(padding, padding, padding, padding);
        // A ScrollView holds a single child, so every row goes into this LinearLayout.
        scrollView.addView(linearLayout);

        String[] questions = getResources().getStringArray(R.array.faq_questions);
        String[] answers = getResources().getStringArray(R.array.faq_answers);
        // Pairs by index. If one array is longer, its extra entries are not shown.
        for (int i = 0; i < Math.min(questions.length, answers.length); i++) {
            TextView tvQuestion = TermsFragment.newTextView(context, questions[i], 15);
            tvQuestion.setTypeface(tvQuestion.getTypeface(), Typeface.BOLD);
            // Every question but the first is set apart from the answer above it.
            tvQuestion.setPadding(0, i == 0 ? 0 : TermsFragment.dp(context, 16), 0, TermsFragment.dp(context, 4));
            linearLayout.addView(tvQuestion);
            // The answer has no padding of its own; the next question's top padding spaces it.
            linearLayout.addView(TermsFragment.newTextView(context, answers[i], 14));
        }
        return scrollView;
    }
}
