package valrevan.android.greenservice.activities;

import android.view.View;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

/**
 * Forwards a click to onTechnicianDataClick5 with three text views and three scroll views, and no
 * list. The clicked view is passed last.
 */
public final class TechnicianDataClickListener5 implements View.OnClickListener {
    private final TechnicianOrderDetailActivity activity;
    private final TextView textView1;
    private final TextView textView2;
    private final TextView textView3;
    private final NestedScrollView scrollView1;
    private final NestedScrollView scrollView2;
    private final NestedScrollView scrollView3;

    public TechnicianDataClickListener5(TechnicianOrderDetailActivity activity, TextView textView1, TextView textView2, TextView textView3, NestedScrollView scrollView1, NestedScrollView scrollView2, NestedScrollView scrollView3) {
        this.activity = activity;
        this.textView1 = textView1;
        this.textView2 = textView2;
        this.textView3 = textView3;
        this.scrollView1 = scrollView1;
        this.scrollView2 = scrollView2;
        this.scrollView3 = scrollView3;
    }

    @Override
    public final void onClick(View view) {
        this.activity.onTechnicianDataClick5(this.textView1, this.textView2, this.textView3, this.scrollView1, this.scrollView2, this.scrollView3, view);
    }
}
